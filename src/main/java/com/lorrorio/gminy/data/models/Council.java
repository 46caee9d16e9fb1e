package com.lorrorio.gminy.data.models;

public class Council {

    public long id;
    public String name;
    public String slug;
    public String unitSlug;
    public String fcmAndroid;
    public String fcmIos;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Council)) return false;
        Council council = (Council) obj;
        // Identity is the id alone, so a stored council equals its selected copy.
        return this.id == council.id;
    }

    /**
     * The same columns serve the council table and the selectedCouncil table. The slug field is
     * stored in the column "slugs".
     */
    public static final String TABLE = "council";
    public static final String TABLE_SELECTED = "selectedCouncil";
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_SLUGS = "slugs";
    public static final String COL_UNIT_SLUG = "unitSlug";
    public static final String COL_FCM_ANDROID = "fcmAndroid";
    public static final String COL_FCM_IOS = "fcmIos";
}
