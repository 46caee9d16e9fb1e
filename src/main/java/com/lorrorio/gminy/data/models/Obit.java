/*
 * Holds one obituary and names the columns of the obits table that stores it. Two obits are equal
 * when their ids match, whatever their other fields hold. The module_id, parent_cat_id and visited
 * columns have no matching field here.
 */
package com.lorrorio.gminy.data.models;

/**
 * Not a SocialContent: obituaries take comments (condolences) but have no likes or dislikes.
 */
public class Obit {

    public long id;
    public String name;
    public String surname;
    /**
     * Date of death in seconds since the epoch.
     */
    public long date;
    public String descr;
    public String photo;
    public int age;
    public int comments;
    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Obit)) return false;
        Obit obit = (Obit) obj;
        // Only the id is compared, so a downloaded copy whose other fields differ still equals the
        // stored obit with that id.
        return this.id == obit.id;
    }

    public static final String TABLE = "obits";
    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_NAME = "name";
    public static final String COL_SURNAME = "surname";
    public static final String COL_DATE = "date";
    public static final String COL_DESCR = "descr";
    public static final String COL_PHOTO = "photo";
    public static final String COL_AGE = "age";
    public static final String COL_VISITED = "visited";
    public static final String COL_COMMENTS = "comments";
}
