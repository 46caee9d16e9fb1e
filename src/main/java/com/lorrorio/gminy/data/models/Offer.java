/*
 * Holds one company offer with texts, a call-to-action label, links, and a copy of the company
 * name, logo and address, plus display and leadGenerate flags and constants labelled as its table
 * and column names; equality is by id.
 */
package com.lorrorio.gminy.data.models;

public class Offer {

    public boolean display;

    public long id;
    public long companyId;
    public String title;
    public String abstr;
    public String descr;
    public String terms;
    /**
     * The field is cta, but its column constant is COL_BUTTON_TEXT with the string "button_text",
     * so the two names do not match.
     */
    public String cta;
    public String url;
    public String photo;
    public String rules;
    public String file;
    public String companyName;
    public String companyLogo;
    public String companyAddr;

    public boolean leadGenerate;

    public boolean isDeleted;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Offer)) return false;
        Offer offer = (Offer) obj;
        // Offers with id 3 compare equal whatever their titles or flags.
        return this.id == offer.id;
    }

    public static final String TABLE = "company_offers";
    public static final String COL_ID = "_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_COMPANY_ADDR = "company_addr";
    public static final String COL_COMPANY_ID = "company_id";
    public static final String COL_COMPANY_NAME = "company_name";
    public static final String COL_COMPANY_LOGO = "company_logo";
    public static final String COL_TITLE = "title";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_DESCR = "descr";
    public static final String COL_RULES = "rules";
    public static final String COL_FILE = "file";
    public static final String COL_URL = "url";
    public static final String COL_PHOTO = "photo";
    public static final String COL_TERMS = "terms";
    public static final String COL_BUTTON_TEXT = "button_text";
    public static final String COL_VISITED = "visited";
    public static final String COL_DISPLAY = "display";
    public static final String COL_LEAD_GENERATE = "lead_generate";
}
