/*
 * Holds one place with contacts, a web address, images, documents and social media links, and
 * supplies its share data; Company extends it, and equality is by id.
 */
package com.lorrorio.gminy.data.models;

public class Place extends SocialContent {

    public long id;
    public String name;
    public String addr;
    public String descr;
    public String abstr;
    public String phone;
    public String email;
    public String web;
    public Image[] imgs;
    public Document[] docs;
    public SocialMedia[] socialMedia;
    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareImage() {
        // Returns the first image's url, or null when imgs is null or empty; Company overrides
        // this to use its logo.
        if (imgs != null && imgs.length > 0) return imgs[0].url;
        return null;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // instanceof also accepts subclasses, so a Place compared with a Company of the same id
        // returns true here, while Company.equals returns false for a plain Place.
        if (!(obj instanceof Place)) return false;
        Place place = (Place) obj;
        return this.id == place.id;
    }

    public static final String TABLE = "places";
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_ADDR = "addr";
    public static final String COL_DESCR = "descr";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_PHONE = "phone";
    public static final String COL_EMAIL = "email";
    public static final String COL_WEB = "web";
    /**
     * Each of the three arrays, imgs, docs and socialMedia, maps to a single column constant
     * rather than to its own table constant.
     */
    public static final String COL_IMGS_JSON = "imgs_json";
    public static final String COL_DOCS_JSON = "docs_json";
    public static final String COL_SOCIAL_MEDIA_JSON  = "social_media_json";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_VISITED = "visited";
}
