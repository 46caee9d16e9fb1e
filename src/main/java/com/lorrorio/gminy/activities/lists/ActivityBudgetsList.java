/*
 * Budget list screen on top of ActivitySocialList: it supplies the budgets cursor and adapter,
 * sets the toolbar title, and sends a tapped budget to ActivityBudgetProjectsList instead of
 * opening details automatically.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.BudgetsListAdapter;

public class ActivityBudgetsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.toolbar_TV_title);
        // Title preference: the module name when a module id is set, otherwise the parent category
        // name, otherwise the generic budgets text.
        if (mModuleId > 0) {
            title.setText(mDb.getModuleName(mModuleId));
        } else if (mParentCategoryId > 0) {
            title.setText(mDb.getCategoryName(mParentCategoryId));
        } else {
            title.setText(R.string.budgets);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long categoryId) {
        return mDb.getBudgets(moduleId, categoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new BudgetsListAdapter(this, R.layout.list_item_budget, cursor, false);
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

    @Override
    protected void showDetails(long moduleId, long categoryId, long budgetId) {
        // Only budgetId is passed on; moduleId and categoryId are not used here.
        Intent intent = new Intent(this, ActivityBudgetProjectsList.class);
        intent.putExtra(ActivityBudgetProjectsList.EXTRA_BUDGET_ID, budgetId);
        startActivity(intent);
    }

    @Override
    void applyHighContrast() {
        // Leaves the screen's colours as they are for this list.
        return;
    }
}
