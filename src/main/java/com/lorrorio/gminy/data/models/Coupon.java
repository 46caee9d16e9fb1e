/*
 * Holds one coupon with a copy of its company's name and address, a validity time and a deletion
 * flag, plus constants labelled as its table and column names; equality is by id, and toString
 * prints every field.
 */
package com.lorrorio.gminy.data.models;

public class Coupon {

    public long id;
    public long catId;
    public long companyId;
    public String companyAddr;
    public String title;
    public String rules;
    public String descr;
    public String url;
    public String photo;
    public long validTill;
    public String companyName;
    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Coupon)) return false;
        Coupon coupon = (Coupon) obj;
        // Only id counts: a coupon with id 5 equals any other Coupon with id 5, even if title, url
        // or validTill differ.
        return this.id == coupon.id;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes, and numbers and the flag without them; a null title
        // prints as title='null'.
        return "Coupon{" +
                "companyId=" + companyId +
                ", id=" + id +
                ", catId=" + catId +
                ", isDeleted=" + isDeleted +
                ", title='" + title + '\'' +
                ", rules='" + rules + '\'' +
                ", descr='" + descr + '\'' +
                ", url='" + url + '\'' +
                ", validTill=" + validTill +
                ", photo='" + photo + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyAddr='" + companyAddr + '\'' +
                '}';
    }

    public static final String TABLE = "company_coupons";
    /**
     * The id column string is "_id", not "id", so it differs from the field name.
     */
    public static final String COL_ID = "_id";
    /**
     * COL_PARENT_CAT_ID, COL_MODULE_ID and COL_VISITED have no field of the same name in this
     * class, unlike the other column constants.
     */
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_COMPANY_ADDR = "company_addr";
    public static final String COL_COMPANY_ID = "company_id";
    public static final String COL_COMPANY_NAME = "company_name";
    public static final String COL_TITLE = "title";
    public static final String COL_RULES = "rules";
    public static final String COL_DESCR = "descr";
    public static final String COL_URL = "url";
    public static final String COL_VALID_TILL = "valid_till";
    public static final String COL_PHOTO = "photo";
    public static final String COL_VISITED = "visited";
}
