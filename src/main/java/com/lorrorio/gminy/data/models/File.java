/*
 * Holds one file with a type and url, and shares it with its title, no description, and its url as
 * the image only when the type names a png or jpg.
 */
package com.lorrorio.gminy.data.models;

import android.text.TextUtils;

public class File extends SocialContent {

    public long id;
    public String title;
    public String type;
    public String url;
    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareDescription() {
        return null;
    }

    @Override
    public String getShareImage() {
        // TextUtils.isEmpty treats null and "" alike, so a missing type gives null; the test
        // ignores case, so "PNG" or "Jpg" return the url, but "jpeg" or "gif" return null.
        if (!TextUtils.isEmpty(type) &&
                (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg")))  return url;
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof File)) return false;
        File file = (File) obj;
        return this.id == file.id;
    }

    public static final String TABLE = "files";
    public static final String COL_ID = "_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_TITLE = "title";
    public static final String COL_TYPE = "type";
    public static final String COL_URL = "url";
    public static final String COL_VISITED = "visited";
}
