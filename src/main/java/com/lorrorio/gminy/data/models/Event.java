/*
 * Holds one event with publication and event timestamps, an organizer, contact details and an
 * image list, and supplies the title, description and first image used when it is shared; equality
 * is by id.
 */
package com.lorrorio.gminy.data.models;

public class Event extends SocialContent {

    public long id;
    public long publTs;
    public long eventTs;
    public String author;
    public String authorPhoto;
    public String organizer;
    public String title;
    public String abstr;
    public String descr;
    public String editorial;
    public String addr;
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
        // Returns the first image's url, or null when imgs is null or empty; with three images
        // only imgs[0] is used.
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
        if (!(obj instanceof Event)) return false;
        Event event = (Event) obj;
        // Two events with the same id are equal even if their timestamps or texts differ.
        return this.id == event.id;
    }

    public static final String TABLE = "events";
    public static final String COL_ID = "_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PUBL_TS = "publ_ts";
    public static final String COL_EVENT_TS = "event_ts";
    /**
     * COL_EVENT_TS_STRING has no field in this class; only the numeric eventTs is held here.
     */
    public static final String COL_EVENT_TS_STRING = "event_ts_string";
    public static final String COL_AUTHOR = "author";
    public static final String COL_AUTHOR_PHOTO = "author_photo";
    public static final String COL_ORGANIZER = "organizer";
    public static final String COL_TITLE = "title";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_DESCR = "descr";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_ADDR = "addr";
    public static final String COL_PHONE = "phone";
    public static final String COL_EMAIL = "email";
    public static final String COL_VISITED = "visited";
    public static final String COL_IMGS_JSON = "imgs_json";
}
