/*
 * Holds one top-level module: display name, colour and icon, a type code, item and unread
 * counters, the type of its children, council links and a last download time. It inherits the
 * content codes from Content and defines its own TYPE_ codes and constants labelled as its table
 * and column names. Equality is by id.
 */
package com.lorrorio.gminy.data.models;

public class Module extends Content {

    public long id;
    public String name;
    public String color;
    public String icon;
    public String type;
    public int items;
    public int sortOrder;
    public int readItems;
    public int unread;
    public String childrenType;
    /**
     * Held as an int, not a boolean, so checks on it compare numbers.
     */
    public int verifiedOnly;
    public String councilId;
    public boolean isDeleted;
    public int councilModule;
    public long lastContentsDownloadTimestamp;

    /**
     * Leaves out verifiedOnly, councilId and councilModule, so the printed text does not show
     * council settings.
     */
    @Override
    public String toString() {
        return "Module{" +
                "isDeleted=" + isDeleted +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", items=" + items +
                ", sortOrder=" + sortOrder +
                ", readItems=" + readItems +
                ", unread=" + unread +
                ", childrenType='" + childrenType + '\'' +
                ", lastContentsDownloadTimestamp=" + lastContentsDownloadTimestamp +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Module)) return false;
        Module module = (Module) obj;
        return this.id == module.id;
    }

    /**
     * TYPE_ codes partly overlap Content codes: TYPE_COMPANIES and CONTENTS_COMPANIES are both
     * "company", TYPE_RADIO and CONTENTS_RADIO are both "radio", and TYPE_VERIFICATION and
     * CONTENTS_VERIFICATION are both "verifications", but TYPE_OBITUARY is "obit" while
     * CONTENTS_OBITS is "obits".
     */
    public static final String TYPE_STANDARD = "standard";
    public static final String TYPE_POLL = "poll";
    public static final String TYPE_COMPANIES = "company";
    public static final String TYPE_PARTNERS = "partner";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_VERIFICATION = "verifications";
    public static final String TYPE_OBITUARY = "obit";

    public static final String TABLE = "modules";
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_COLOR = "color";
    public static final String COL_ICON = "icon";
    public static final String COL_TYPE = "type";
    public static final String COL_ITEMS = "items";
    /**
     * These column strings are camelCase (verifiedOnly, councilId, councilModule) while the rest
     * are snake_case, so column names cannot be derived from field names by one rule.
     */
    public static final String COL_VERIFIED_ONLY = "verifiedOnly";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_READ_ITEMS = "read_items";
    public static final String COL_UNREAD = "unread";
    public static final String COL_CONTENTS_TYPE = "contents_type";
    public static final String COL_COUNCIL_ID = "councilId";
    public static final String COL_COUNCIL_MODULE = "councilModule";
    public static final String COL_CONTENTS_LAST_DOWNLOAD_TS = "contents_last_download_ts";
}
