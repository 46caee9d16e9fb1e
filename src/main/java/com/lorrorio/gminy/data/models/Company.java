/*
 * Extends Place with a logo, a premium flag, nested coupons and offers, and three nullable display
 * values; it shares its logo as the image.
 */
package com.lorrorio.gminy.data.models;

public class Company extends Place {

    public String logo;
    public boolean premium;
    public Coupon[] coupons;
    public Offer[] offers;
    public Integer couponsDisplayAppValue;
    public Integer offersDisplayAppValue;
    public Integer docsDisplayAppValue;

    @Override
    public String getShareImage() {
        // Overrides Place, which returns the first gallery image, so a company shares its logo
        // even when imgs is filled; a null logo gives a null image.
        return logo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Company)) return false;
        Company company = (Company) obj;
        return this.id == company.id;
    }

    public static final String TABLE = "companies";
    public static final String COL_LOGO = "logo";
    public static final String COL_PREMIUM = "premium";
    public static final String COL_UNREAD_COUPONS = "unread_coupons";
    public static final String COL_UNREAD_OFFERS = "unread_offers";
    public static final String COL_UNREAD_DOCS = "unread_docs";
}
