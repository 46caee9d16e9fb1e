/*
 * Reply carrying RSS news items in rssnews alongside the fields every reply shares.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.RssNews;

public class ResponseNewsroomContents extends ResponseBase {

    public RssNews[] rssnews;
}
