/*
 * Holds one category record, linked to its module by moduleId and to a parent category by
 * parentCatId, with item and unread counters, plus constants labelled as its table and column
 * names; equality depends only on id.
 */
package com.lorrorio.gminy.data.models;

public class Category extends BaseCategory {

    public long id;
    public long parentCatId;
    public long moduleId;
    public String name;
    public String subtitle;
    public String thumb;
    public boolean isDeleted;
    public int items;
    public int readItems;
    public int sortOrder;
    public int unread;
    public String childrenType;
    public long lastContentsDownloadTimestamp;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Category)) return false;
        Category category = (Category) obj;
        // Only id decides equality, so two instances with id 7 but different names or counters
        // compare equal.
        return this.id == category.id;
    }

    public static final String TABLE = "categories";
    public static final String COL_NAME = "name";
    public static final String COL_SUBTITLE = "subtitle";
    public static final String COL_THUMB = "thumb";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_UNREAD = "unread";
    public static final String COL_CONTENTS_TYPE = "contents_type";
    public static final String COL_CONTENTS_LAST_DOWNLOAD_TS = "contents_last_download_ts";
}
