/*
 * Stores one participatory budget as a record with public fields, next to the name of the budget
 * table and its columns. Two budgets are equal when their ids match.
 */
package com.lorrorio.gminy.data.models;

/**
 * Participatory budget with its projects. Only enabled budgets are listed; status 2 lists the
 * winning projects only.
 */
public class Budget {

    public long id;
    public String name;
    public String terms;
    public int maxVotes;
    public String rules;
    public boolean enabled;
    /**
     * lastsTill is the date text shown as it is in the budget list; lastsTillTs is a separate
     * number stored in its own column.
     */
    public String lastsTill;
    public long lastsTillTs;
    public String descr;
    public int status;
    public boolean isDeleted;
    /**
     * No column below holds the projects; BudgetProject rows point back to their budget through
     * budget_id.
     */
    public BudgetProject[] projects;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Budget)) return false;
        Budget budget = (Budget) obj;
        // Identity is the id alone. The projects are not compared.
        return this.id == budget.id;
    }

    public static final String TABLE = "budget";
    /**
     * The _id name is what Android cursor adapters expect for the row id.
     */
    public static final String COL_ID = "_id";
    /**
     * module_id and parent_cat_id have no matching field in this class.
     */
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_NAME = "name";
    public static final String COL_TERMS = "terms";
    public static final String COL_MAX_VOTES = "max_votes";
    public static final String COL_RULES = "rules";
    public static final String COL_ENABLED = "enabled";
    public static final String COL_LASTS_TILL = "lasts_till";
    public static final String COL_LASTS_TILL_TS = "lasts_till_ts";
    public static final String COL_DESCR = "descr";
    public static final String COL_STATUS = "status";
}
