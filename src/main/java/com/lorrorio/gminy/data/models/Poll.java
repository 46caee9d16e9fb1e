/*
 * Holds one poll with terms, an active flag and an end time, its questions and results, and
 * whether it was filled; it shares only its name, and equality is by id.
 */
package com.lorrorio.gminy.data.models;

public class Poll extends SocialContent {

    public long id;
    public String name;
    public String terms;
    public boolean active;
    /**
     * active and activeTill are separate fields, and neither is computed from the other in this
     * class.
     */
    public long activeTill;
    public boolean isDeleted;
    public PollQuestion[] questions;
    public PollResult[] results;
    public boolean filled;

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareDescription() {
        // Polls share no description, so share text comes only from the title.
        return null;
    }

    @Override
    public String getShareImage() {
        // No image is ever offered for a poll.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Poll)) return false;
        Poll poll = (Poll) obj;
        return this.id == poll.id;
    }

    public static final String TABLE = "polls";
    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_ACTIVE = "active";
    public static final String COL_ACTIVE_TILL = "active_till";
    public static final String COL_FILLED = "filled";
    public static final String COL_VISITED = "visited";
    public static final String COL_NAME = "name";
    public static final String COL_TERMS = "terms";
    /**
     * Questions and results each map to one column constant, so a poll's nested arrays go into two
     * columns.
     */
    public static final String COL_QUESTIONS_JSON = "questions_json";
    public static final String COL_RESULTS_JSON = "results_json";
}
