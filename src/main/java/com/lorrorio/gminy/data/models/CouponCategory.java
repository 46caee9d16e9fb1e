/*
 * Groups coupons under one titled category with a thumbnail and an item count; equality is by id,
 * and toString includes each nested coupon.
 */
package com.lorrorio.gminy.data.models;

import java.util.Arrays;

public class CouponCategory extends BaseCategory {

    public long id;
    public String title;
    public String thumb;
    public int items;
    public Coupon[] coupons;
    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof CouponCategory)) return false;
        CouponCategory category = (CouponCategory) obj;
        return this.id == category.id;
    }

    @Override
    public String toString() {
        return "CouponCategory{" +
                "isDeleted=" + isDeleted +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", thumb='" + thumb + '\'' +
                ", items=" + items +
                ", coupons=" + Arrays.toString(coupons) +
                '}';
    }

    public static final String TABLE = "coupon_categories";
    public static final String COL_TITLE = "title";
    public static final String COL_THUMB = "thumb";
}
