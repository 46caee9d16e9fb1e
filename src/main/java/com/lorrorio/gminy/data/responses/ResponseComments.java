/*
 * Reply carrying an array of comments alongside the fields every reply shares.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

public class ResponseComments extends ResponseBase {

    public Comment[] comments;
}
