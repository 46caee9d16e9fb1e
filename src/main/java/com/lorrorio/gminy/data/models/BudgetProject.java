/*
 * Stores one project of a participatory budget, which is shared as social content through its
 * name, its first image and its description. The fields follow the server reply. The constants
 * name the budget_projects table and its columns, where the imgs array is kept as JSON in
 * imgs_json. Two projects are equal when their ids match.
 */
package com.lorrorio.gminy.data.models;

public class BudgetProject extends SocialContent {

    public long id;
    public String name;
    public String abstr;
    public String descr;
    /**
     * Holds the id of the Budget this project belongs to, stored in budget_id.
     */
    public long budgetId;
    public String author;
    public String email;
    public String phone;
    public boolean winner;
    public int votes;
    public String editorial;
    public String authorPhoto;
    /**
     * Only the first image is used for sharing.
     */
    public Image[] imgs;
    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        // The project name serves as the share title.
        return name;
    }

    @Override
    public String getShareImage() {
        // The first image's URL is shared. The result is null when imgs is null or empty.
        if (imgs != null && imgs.length > 0) return imgs[0].url;
        return null;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof BudgetProject)) return false;
        BudgetProject project = (BudgetProject) obj;
        // Identity is the id alone.
        return this.id == project.id;
    }

    /**
     * voted exists only on the device.
     */
    public static final String TABLE = "budget_projects";
    /**
     * The _id name is what Android cursor adapters expect for the row id.
     */
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_DESCR = "descr";
    public static final String COL_BUDGET_ID = "budget_id";
    public static final String COL_AUTHOR = "author";
    public static final String COL_PHONE = "phone";
    public static final String COL_EMAIL = "email";
    public static final String COL_WINNER = "winner";
    public static final String COL_VOTES = "votes";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_AUTHOR_PHOTO = "author_photo";
    /**
     * The whole imgs array is stored as one JSON text value in this column.
     */
    public static final String COL_IMGS_JSON = "imgs_json";
    public static final String COL_VOTED = "voted";
}
