/*
 * Models a plain text entry with a title and a body under SocialContent's sharing contract: title
 * and text become the share title and description, and no image is ever offered.
 */
package com.lorrorio.gminy.data.models;

public class Text extends SocialContent {
    /* BEGIN DB ATTRIBUTES */

    public static final String TABLE = "texts";

    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_TITLE = "title";
    public static final String COL_TEXT = "text";
    public static final String COL_VISITED = "visited";

    /* BEGIN GET POST ATTRIBUTES */

    public long id;

    public String title;
    public String text;
    public boolean isDeleted;

    /* END GET POST ATTRIBUTES */

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof Text))
            return false;
        Text one = (Text) obj;
        // Two Text objects are equal when their ids match, whatever their title or body.
        return (one.id == this.id);
    }

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareImage() {
        // Text items have no image field, so the share image is always null.
        return null;
    }
    
    @Override
    public String getShareDescription() {
        return text;
    }
}
