/*
 * Holds one person with name, surname, photo, contacts, a quote, a function string, a sort order,
 * attached documents and social media links, and builds the share data from those fields; equality
 * is by id.
 */
package com.lorrorio.gminy.data.models;

public class Person extends SocialContent {

    public long id;
    public String name;
    public String surname;
    public String img;
    public String phone;
    public String email;
    public String descr;
    public String quote;
    public String function;
    public int sortOrder;
    public boolean isDeleted;
    public Document[] docs;
    public SocialMedia[] socialMedia;

    @Override
    public String getShareTitle() {
        // Joins name and surname with one space; string concatenation turns a null part into the
        // text "null", so a missing surname gives "X null" for a name X.
        return this.name + " " + this.surname;
    }

    @Override
    public String getShareImage() {
        // Returns img as stored, so a person without a photo shares a null image.
        return this.img;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Person)) return false;
        Person person = (Person) obj;
        return this.id == person.id;
    }

    /**
     * The table string is "peoples", which differs from Content.CONTENTS_PERSONS, "people".
     */
    public static final String TABLE = "peoples";
    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_NAME = "name";
    public static final String COL_SURNAME = "surname";
    public static final String COL_DESCR = "descr";
    public static final String COL_IMG = "img";
    public static final String COL_PHONE = "phone";
    public static final String COL_EMAIL = "email";
    public static final String COL_QUOTE = "quote";
    /**
     * "function" is the only column string here with a name that is also a common SQL keyword.
     */
    public static final String COL_FUNCTION = "function";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_VISITED = "visited";
    public static final String COL_DOCS_JSON = "docs_json";
    public static final String COL_SOCIAL_MEDIA_JSON = "social_media_json";
}
