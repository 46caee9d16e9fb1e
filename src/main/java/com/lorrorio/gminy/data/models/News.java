/*
 * Holds one news item with author, publication time, texts, contacts and images, and supplies the
 * share title, description and first image; equality is by id.
 */
package com.lorrorio.gminy.data.models;

public class News extends SocialContent {

    public long id;
    /**
     * No COL_ constant in this class carries the categoryId name.
     */
    public long categoryId;
    public long publTs;
    public String author;
    public String authorPhoto;
    public String title;
    public String abstr;
    public String descr;
    public String editorial;
    public String phone;
    public String email;
    public boolean isDeleted;
    public Image[] imgs;

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareImage() {
        // Returns the first image's url, or null when imgs is null or empty.
        if (imgs != null && imgs.length > 0) return imgs[0].url;
        return null;
    }

    @Override
    public String getShareDescription() {
        // Shares the full descr, not the abstr summary.
        return descr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof News)) return false;
        News news = (News) obj;
        // Items with id 12 compare equal even if one copy has newer text.
        return this.id == news.id;
    }

    public static final String TABLE = "news";
    public static final String COL_ID = "_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_MODULE_ID = "module_id";
    /**
     * COL_PUBL_TS_STRING has no field here; only the numeric publTs is held.
     */
    public static final String COL_PUBL_TS_STRING = "publ_ts_string";
    public static final String COL_PUBL_TS = "publ_ts";
    public static final String COL_AUTHOR = "author";
    public static final String COL_AUTHOR_PHOTO = "author_photo";
    public static final String COL_TITLE = "title";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_DESCR = "descr";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_PHONE = "phone";
    public static final String COL_EMAIL = "email";
    public static final String COL_VISITED = "visited";
    public static final String COL_IMGS_JSON = "imgs_json";
}
