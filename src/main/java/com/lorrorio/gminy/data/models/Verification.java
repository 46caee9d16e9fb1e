package com.lorrorio.gminy.data.models;

/**
 * Resident card verification of the signed-in user. valid_till and admin_comment keep the
 * snake_case names of the reply.
 */
public class Verification {

    public long id;
    public String name;
    public String author;
    public String valid_till;
    public String admin_comment;
    public String status;
    public String photo;
    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Verification)) return false;
        Verification verification = (Verification) obj;
        // Identity is the id alone, so a resynced verification is not pruned as gone.
        return this.id == verification.id;
    }

    public static final String TABLE = "verifications";
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_AUTHOR = "author";
    public static final String COL_VALID_TILL = "valid_till";
    public static final String COL_ADMIN_COMMENT = "admin_comment";
    public static final String COL_STATUS = "status";
    public static final String COL_PHOTO = "photo";
}
