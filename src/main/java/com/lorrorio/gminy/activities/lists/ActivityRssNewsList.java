/*
 * Shows the RSS news of one category from the local database and refreshes it after a background
 * download. onResume may ask the service to download, loads the cursor, builds the adapter and
 * registers a receiver. A completed download makes the receiver reload the list, and a failed RSS
 * request makes it show an error. The receiver is unregistered in onPause, so these callbacks only
 * arrive while the screen is resumed. The cursor is closed whenever it is replaced and when the
 * screen is destroyed.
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
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.adapters.RssNewsListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRssNewsList extends ActivityBase {

    /**
     * Callers use this key for the category id, as the RSS categories list does.
     */
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected long mParentCategoryId;
    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    /**
     * The receiver is registered in onResume and unregistered in onPause. These two calls must
     * stay paired.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onNewsroomDownloaded(long newsroomId) {
            super.onNewsroomDownloaded(newsroomId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only a failure of the RSS result action hides the progress bar and shows an error
            // here. Every failure is still passed to the parent handler, whose result is returned.
            if (action.equals("com.lorrorio.gminy.get_rss_result")) {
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
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        Intent info = getIntent();
        // The id is 0 when the extra is missing. Then the title falls back to the generic news
        // string, and 0 is also used for the query and the download.
        mParentCategoryId = info.getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        titleTV = findViewById(R.id.toolbar_TV_title);
        if (mParentCategoryId > 0) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(catName);
        } else {
            titleTV.setText(R.string.news);
        }

        // This needs coordinatorLayout and titleTV, so it must come after both are found.
        setHighContrast();
        mListView = findViewById(R.id.listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, final int position, final long id) {
                // The id is the row id the cursor adapter takes from the cursor's _id column.
                showDetails(id);
            }
        });
    }

    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        setContrastBackButtonToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The service is asked for fresh data only while the base request counter is at most 2.
        // Otherwise only the stored rows are shown.
        if (contentRequestsCount <= 2) {
            downloadCategoryContent();
        }

        populateListView();

        // Every resume wraps the current cursor in a new adapter built with the current contrast
        // flag.
        mAdapter = new RssNewsListAdapter(this, R.layout.list_item_news, mCursor, false, contrastStatus);
        mListView.setAdapter(mAdapter);
        setHighContrast();


        // From API 33 the export flag is passed explicitly. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getNewsroomDownloadIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getNewsroomDownloadIntentFilter());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onDestroy() {
        super.onDestroy();
        // The cursor is null if the screen never reached onResume. It is closed only if it is
        // still open.
        if (mCursor != null) {
            if (!mCursor.isClosed()) mCursor.close();
        }
    }

    private void populateListView() {
        boolean isFirstLoad;

        if(mCursor == null) {
            isFirstLoad = true;
        } else {
            // The previous cursor is closed before the new query replaces it, so each reload
            // leaves only one open cursor.
            mCursor.close();
            isFirstLoad = false;
        }

        //Get the news from the Database
        mCursor = mDb.getRssNews(mParentCategoryId);

        if(isFirstLoad) {
            mAdapter = new RssNewsListAdapter(this, R.layout.list_item_news, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            // Later fills hand the new cursor to the existing adapter instead of rebuilding it.
            mAdapter.changeCursor(mCursor);
        }
    }

    private void showDetails(long newsId) {
        Intent intent = new Intent(this, ActivityRssNewsDetails.class);
        intent.putExtra("news_id", newsId);
        startActivity(intent);
    }

    @Override
    protected void downloadCategoryContent() {
        // Request service for data download
        showProgressBar();
        Intent servIntent = new Intent();

        servIntent.setClass(getApplicationContext(), ConnectionService.class);
        servIntent.setAction("com.lorrorio.gminy.get_rss_action");
        // The category id is the only parameter. The result comes back as a broadcast to
        // mReceiver.
        servIntent.putExtra("category_id", mParentCategoryId);

        ConnectionService.enqueueWork(getApplicationContext(), servIntent);
    }

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String error) {
        hideProgressBar();
        // A null or empty error text falls back to the generic loading-error message.
        if (error != null && error.length() > 0) {
            showMessage(error);
        } else showMessage(R.string.error_loading_data);
    }
}
