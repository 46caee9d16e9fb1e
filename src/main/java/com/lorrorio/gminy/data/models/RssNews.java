/*
 * Stores one RSS news item with the names of the rss_news table and its columns. Two items are
 * equal when their ids match.
 */
package com.lorrorio.gminy.data.models;

public class RssNews {

    public long id;
    public String title;
    public String descr;
    /**
     * The numeric publication time, stored in publ_ts next to its text form in publ_ts_string.
     */
    public long publTs;
    /**
     * Made from publTs on the device when stored; not part of the reply.
     */
    public String publTsString;
    public String editorial;
    public String url;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof RssNews)) return false;
        RssNews news = (RssNews) obj;
        // Identity is the id alone.
        return this.id == news.id;
    }

    public static final String TABLE = "rss_news";
    public static final String COL_ID = "_id";
    /**
     * module_id, parent_cat_id and visited have no matching field in this class.
     */
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_TITLE = "title";
    public static final String COL_DESCR = "descr";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_URL = "url";
    public static final String COL_VISITED = "visited";
    public static final String COL_PUBL_TS_STRING = "publ_ts_string";
    public static final String COL_PUBL_TS = "publ_ts";
}
