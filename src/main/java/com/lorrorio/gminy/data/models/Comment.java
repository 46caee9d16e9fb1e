package com.lorrorio.gminy.data.models;

/**
 * Not a SocialContent: a comment has likes and dislikes but no comments of its own.
 */
public class Comment {

    public long id;
    public String text;
    public String author;
    /**
     * Seconds since the epoch.
     */
    public long createdAt;
    public long userId;
    public int likes;
    public int dislikes;
    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Comment)) return false;
        Comment comment = (Comment) obj;
        // Identity is the id alone.
        return this.id == comment.id;
    }

    /**
     * object_type and object_id name the commented item; created_at_string and
     * comment_download_ts are filled on the device.
     */
    public static final String TABLE = "comments";
    public static final String COL_ID = "_id";
    public static final String COL_TEXT = "text";
    public static final String COL_AUTHOR = "author";
    public static final String COL_CREATED_AT = "created_at";
    public static final String COL_CREATED_AT_STRING = "created_at_string";
    public static final String COL_OBJECT_TYPE = "object_type";
    public static final String COL_OBJECT_ID = "object_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_COMMENT_DOWNLOAD_TS = "comment_download_ts";
    public static final String COL_LIKES = "likes";
    public static final String COL_DISLIKES = "dislikes";
}
