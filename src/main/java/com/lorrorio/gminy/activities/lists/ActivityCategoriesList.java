/*
 * Lists the categories of a module or of a parent category, read from the local database, and
 * opens a tapped category's contents. Each resume enqueues a ConnectionService download for the
 * same module and category, rebuilds the list from the current database rows and registers a
 * receiver. A finished download hides the progress bar and queries again, while a failed one shows
 * the server message or a generic error. Colours follow the high-contrast preference read in
 * onCreate.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

public class ActivityCategoriesList extends ActivityBase {

    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected long mModuleId;
    protected long mParentCategoryId;
    protected Cursor mCursor;
    protected ResourceCursorAdapter mAdapter;
    protected ListView mListView;
    private  TextView titleTV;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        Intent intent = getIntent();
        // Both ids default to 0 when the extra is absent, and 0 counts as unset in the title
        // checks below.
        mModuleId = intent.getLongExtra(EXTRA_MODULE_ID, 0);
        mParentCategoryId = intent.getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        initToolbar();
        titleTV = findViewById(R.id.toolbar_TV_title);
        // A parent category takes precedence over the module for the title; with neither, a fixed
        // text is shown.
        if(mParentCategoryId > 0) {
            String categoryName = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(categoryName);
        }else if(mModuleId > 0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);
        }else {
            titleTV.setText("Example Town");
        }

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the category row id from the adapter's cursor.
                goToCategoryContents(id);
            }
        });
    }

    private void setHighContrast(){
        // Both branches set both colours, so each resume puts the screen fully into the chosen
        // scheme.
        if(contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        }else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        setContrastBackButtonToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download is enqueued before the list is built, so the list first shows whatever the
        // database already holds.
        downloadCategories();
        populateListView();
        // A new adapter over the current cursor replaces the one populateListView may have set, on
        // every resume.
        mAdapter = new CategoriesListAdapter(this, R.layout.list_item_category, mCursor, false, contrastStatus);
        mListView.setAdapter(mAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
        setHighContrast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor still held by the adapter.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * With no cursor yet, the adapter is created here; otherwise the old cursor is closed and the
     * new one is swapped in with changeCursor.
     */
    protected void populateListView() {
        boolean adapterIsNull = false;
        if (mCursor == null) {
            adapterIsNull = true;
        } else {
            mCursor.close();
        }
        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);
        if (adapterIsNull) {
            mAdapter = new CategoriesListAdapter(this, R.layout.list_item_category, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    protected void downloadCategories() {
        showProgressBar();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra(EXTRA_MODULE_ID, mModuleId);
        intent.putExtra("category_id", mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long categoryId) {
            super.onModuleOrCategoryContentsDownloaded(categoryId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String errorMessage) {
            // Only failures of the category contents download are reported on screen; other
            // actions pass straight to the base handler, whose result is returned in every case.
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorMessage);
            }
            return super.onOperationFailed(action, actionId, resultCode, errorMessage);
        }
    };

    protected void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    protected void dataDownloadError(String errorMessage) {
        hideProgressBar();
        // A null or empty server message falls back to the generic loading error text.
        if (errorMessage != null && errorMessage.length() > 0) {
            showMessage(errorMessage);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }

    protected void goToCategoryContents(long categoryId) {

        // The contents type is read before the request is enqueued; the view_category request and
        // ModuleOpen.open both get the same category and module ids.
        String type = mDb.getCategoryContentsType(categoryId);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_category");
        intent.putExtra(EXTRA_MODULE_ID, mModuleId);
        intent.putExtra("category_id", categoryId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
        ModuleOpen.open(this, null, type, categoryId, mModuleId);
    }
}
