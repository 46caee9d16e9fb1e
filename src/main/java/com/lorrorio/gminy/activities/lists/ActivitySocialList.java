/*
 * Forms the abstract base for list screens of items that support likes and favourites. Subclasses
 * supply the cursor query, the adapter, the details navigation and the contrast styling. onCreate
 * reads the module and category ids and wires item taps. Each onResume may request a download,
 * reloads the cursor, rebuilds the adapter, applies the contrast styling and registers the
 * download receiver, which onPause unregisters. A finished download or a change in likes reloads
 * the rows, while a change in favourites only redraws them. This class owns the cursor and closes
 * it when it is replaced or the screen is destroyed.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public abstract class ActivitySocialList extends ActivityAbstractSocial {

    protected long mModuleId;
    protected long mParentCategoryId;
    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long moduleId) {
            super.onModuleOrCategoryContentsDownloaded(moduleId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only failed category-content downloads end the progress bar and show an error here.
            // All failures still reach the parent handler.
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(error);
            }
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initToolbar();

        Intent info = getIntent();
        // Both ids default to 0 when the extra is absent. Subclasses read them after
        // super.onCreate returns.
        mModuleId = info.getLongExtra("module_id", 0);
        mParentCategoryId = info.getLongExtra("parent_cat_id", 0);

        mListView = findViewById(R.id.listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, final int position, final long id) {
                // The id is the tapped row's _id from the cursor.
                showDetails(mModuleId, mParentCategoryId, id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A download is requested only while the base request counter is at most 2.
        if (contentRequestsCount <= 2) {
            downloadCategoryContent();
        }

        populateListView();

        // The adapter is rebuilt on every resume, so subclass adapters built with contrastStatus
        // pick up the current flag.
        mAdapter = createAdapter(mCursor);
        mListView.setAdapter(mAdapter);
        // This is called after the adapter is set, so subclass styling can rely on the views found
        // in onCreate.
        applyHighContrast();

        // From API 33 the export flag is passed explicitly. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            if (!mCursor.isClosed()) mCursor.close();
        }
    }

    @Override
    protected void changeFavouritesIcon(boolean isFavourite) {
        // A favourite change does not requery. It only redraws the rows already shown, and it is
        // skipped when no adapter exists yet.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void populateListView() {
        boolean isFirstLoad;

        if(mCursor == null) {
            isFirstLoad = true;
        } else {
            mCursor.close();
            isFirstLoad = false;
        }

        //Get the items from the Database
        mCursor = loadCursorData(mModuleId, mParentCategoryId);
        // With exactly one row and autoMoveToDetails returning true, the screen is already
        // finishing, so the adapter is left untouched. For example, a query returning one text
        // opens its details directly, while a subclass returning false keeps the one-row list.
        if (mCursor.getCount() == 1 && autoMoveToDetails()) return;

        if(isFirstLoad) {
            mAdapter = createAdapter(mCursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    @Override
    protected void onLikesChanged() {
        // Like counts come from the database, so a change requeries and swaps the cursor.
        populateListView();
    }

    protected abstract void showDetails(long moduleId, long parentCategoryId, long id);

    abstract ResourceCursorAdapter createAdapter(Cursor cursor);

    abstract Cursor loadCursorData(long moduleId, long categoryId);

    protected boolean autoMoveToDetails() {
        // An empty cursor fails moveToFirst. A missing _id column gives -1. In both cases nothing
        // is opened and the list stays.
        if (mCursor.moveToFirst()) {
            int idIndex = mCursor.getColumnIndex("_id");
            if (idIndex >= 0) {
                long id = mCursor.getLong(idIndex);
                showDetails(mModuleId, mParentCategoryId, id);
                // Finishing means Back from the details screen skips this single-item list.
                finish();
                return true;
            }
        }
        return false;
    }

    abstract void applyHighContrast();

    @Override
    protected void downloadCategoryContent() {
        // Request service for data download
        showProgressBar();
        Intent servIntent = new Intent();

        servIntent.setClass(getApplicationContext(), ConnectionService.class);
        servIntent.setAction("com.lorrorio.gminy.get_category_contents_action");
        // The module and category ids are both sent, each 0 when it was absent from the launch
        // intent.
        servIntent.putExtra("module_id", mModuleId);
        servIntent.putExtra("category_id", mParentCategoryId);

        ConnectionService.enqueueWork(getApplicationContext(), servIntent);
    }

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String error) {
        hideProgressBar();
        // A null or empty error falls back to the generic loading-error message.
        if (error != null && error.length() > 0) {
            showMessage(error);
        } else showMessage(R.string.error_loading_data);
    }
}
