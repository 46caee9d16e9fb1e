/*
 * Holds council texts and a list of councils, and can wrap another CouncilData in data; equality
 * compares names.
 */
package com.lorrorio.gminy.data.models;

public class CouncilData {

    public String name;
    public long id;
    public String rules;
    public String privacy;
    public String verificationDetails;
    public Council[] councils;

    public CouncilData data;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof CouncilData)) return false;
        CouncilData data = (CouncilData) obj;
        // Compares by name, not id; this.name must be non-null or the call throws
        // NullPointerException, while a null name on the other object gives false.
        return this.name.equals(data.name);
    }

    public static final String TABLE = "councilResponse";
    public static final String COL_ID = "id";
    public static final String COL_RULES = "rules";
    public static final String COL_PRIVACY = "privacy";
    public static final String COL_VERIFICATION_DETAILS = "verificationDetails";
}
