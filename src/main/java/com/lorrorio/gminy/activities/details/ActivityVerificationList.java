/*
 * Lists stored verifications from a database cursor and refreshes them whenever category contents
 * finish downloading. onResume registers mReceiver and calls populateListView, which swaps in a
 * fresh cursor and may enqueue a download through ConnectionService. The download broadcast hides
 * the wheel and repopulates the list. Tapping a row opens ActivityVerificationStatus for that
 * position, and onDestroy closes the last cursor.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.VerificationListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityVerificationList extends ActivityBase {
    private ListView mListView;
    private VerificationListAdapter mAdapter;
    private Cursor mCursor;

    /**
     * On success the wheel is hidden and the list rebuilt from the database; a failure also hides
     * the wheel, then returns whatever the base class returns.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long moduleId) {
            super.onModuleOrCategoryContentsDownloaded(moduleId);
            hideProgressWheel();

            downloadDataSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            hideProgressWheel();
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToVerification(position);
                }
        });
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter());
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter());
        }
        registerContentReceiver();
        populateListView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * The first call creates the adapter; later calls close the previous cursor, query again and
     * give the new cursor to the existing adapter. A download is enqueued only while
     * contentRequestsCount is zero or less; downloadCategoryContent raises it, so repeated calls
     * queue no more downloads while it stays above zero.
     */
    private void populateListView() {
        // Store a flag showing if this is the first populating or update of adapter
        boolean isFirstPopulation = mCursor == null;

        if (mCursor != null) {
            mCursor.close();
        }

        // A fresh query each time, so rows written by a finished download appear in the list.
        mCursor = mDb.getVerifications();

        if (contentRequestsCount <= 0) {
            downloadCategoryContent();
        }
        if (isFirstPopulation) {
            mAdapter = new VerificationListAdapter(this, R.layout.list_item_offer, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    /**
     * Passes the zero-based list position, not the cursor's row id, under the id extra.
     */
    private void goToVerification(int position) {
        Intent intent = new Intent(this, ActivityVerificationStatus.class);
        intent.putExtra("module_id", getModuleId());
        intent.putExtra("id", position);
        startActivity(intent);
    }

    protected void downloadDataSuccess() {
        populateListView();
    }

    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        this.contentRequestsCount++;

        Intent intent = new Intent();

        mAccessToken = mPrefs.getString("access_token", null);

        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", getModuleId());
        intent.putExtra("token", mAccessToken);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * On API 33 and above the receiver is registered as not exported, so only this app's
     * broadcasts reach it.
     */
    protected void registerContentReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
    }

    protected void unregisterContentReceiver() {
        unregisterReceiver(mReceiver);
    }
}
