/*
 * Lists the projects of one budget, taken from the EXTRA_BUDGET_ID extra, with the budget's name
 * as the toolbar title. The list is queried again on every resume and whenever likes change, and
 * tapping a row opens ActivityBudgetProjectDetails with that row's id.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.adapters.BudgetProjectsListAdapter;
import com.lorrorio.gminy.data.models.Budget;

public class ActivityBudgetProjectsList extends ActivityAbstractSocial {

    public static final String EXTRA_BUDGET_ID = "budget_id";

    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;
    private ListView mListView;
    private long mBudgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        initToolbar();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id that the cursor adapter reports for the tapped row, passed on
                // as the budget project id.
                showDetails(id);
            }
        });

        Intent intent = getIntent();
        // A missing extra gives 0; the value is read once here and reused by every
        // populateListView call.
        mBudgetId = intent.getLongExtra(EXTRA_BUDGET_ID, 0);
        Budget budget = mDb.getBudgetWithId(mBudgetId);

        ((TextView)findViewById(R.id.toolbar_TV_title)).setText(budget.name);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor the adapter still holds, unless it is already closed.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    @Override
    protected void onLikesChanged() {
        populateListView();
    }

    @Override
    protected void changeFavouritesIcon(boolean isFavourite) {
        // Only redraws rows from the current cursor; no new query is made.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * The first call, with no cursor yet, creates the adapter and attaches it; later calls close
     * the old cursor and hand the new one to changeCursor, keeping the same adapter.
     */
    private void populateListView() {
        boolean adapterIsNull = false;
        if (mCursor == null) {
            adapterIsNull = true;
        } else {
            mCursor.close();
        }
        mCursor = mDb.getBudgetProjects(mBudgetId);
        if (adapterIsNull) {
            mAdapter = new BudgetProjectsListAdapter(this, R.layout.list_item_budget_project, mCursor, false,this, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    protected void showDetails(long budgetProjectId) {
        Intent intent = new Intent(this, ActivityBudgetProjectDetails.class);
        intent.putExtra("budget_project_id", budgetProjectId);
        startActivity(intent);
    }
}
