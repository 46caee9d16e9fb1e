/*
 * Reply carrying an item's like and dislike counts alongside the fields every reply shares.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseSocialData extends ResponseBase {

    public int likes;
    public int dislikes;
}
