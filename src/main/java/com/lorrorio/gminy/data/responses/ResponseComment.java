package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

/**
 * Reply to creating or liking a comment, holding that comment.
 */
public class ResponseComment extends ResponseBase {

    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
