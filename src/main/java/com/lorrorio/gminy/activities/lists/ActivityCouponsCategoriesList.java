/*
 * Lists coupon categories from the local database and, on each resume, queues a download of the
 * module's category contents through ConnectionService. The list is shown at once from stored
 * rows. The broadcast receiver, registered from onResume to onPause, re-queries it when the
 * download completes or shows an error if it fails. Picking a category opens ActivityCouponsList
 * for that category id. The single cursor is replaced on each refresh and closed in onDestroy.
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
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CouponCategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsCategoriesList extends ActivityBase {

    public static final String EXTRA_MODULE_ID = "module_id";

    /**
     * Fields are protected, so subclasses can reach the module id, cursor, list and adapter.
     */
    protected long mModuleId;
    protected Cursor mCursor;
    protected ListView mListView;
    protected CouponCategoriesListAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_list );
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        // A missing extra gives 0, which is still passed to getModuleName here and to the download
        // request later.
        mModuleId = this.getIntent().getLongExtra( EXTRA_MODULE_ID, 0 );
        String moduleName = mDb.getModuleName(mModuleId);
        initToolbar();
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);
        // When the database returns no name for the module, a fixed placeholder title is shown.
        if(moduleName != null)
            titleTV.setText(moduleName);
        else
            titleTV.setText("Sample Town");

        mListView = (ListView) findViewById( R.id.listView );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's _id is used as the coupon category id.
                categoryClicked(id);
            }
        });
        setHighContrast();
    }

    private void setHighContrast(){
        if(contrastStatus){
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        }else{
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        setContrastBackButtonToolbar();
    }


    @Override
    public void onResume(){
        super.onResume();
        // The download is queued before the local query, and both run on every resume, including
        // on return from a coupon list.
        downloadCategories();
        populateListView();
        setHighContrast();

        // On API 33 and above the receiver is registered as not exported, and older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mCursor!=null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * The first call creates the adapter, and later calls close the previous cursor and swap in a
     * fresh one with changeCursor.
     */
    private void populateListView(){
        boolean createAdapter;
        if(mCursor==null){
            createAdapter = true;
        }else{
            mCursor.close();
            createAdapter = false;
        }

        // The category query takes no module id, so the list shows every stored coupon category.
        this.mCursor = mDb.getCouponCategories();

        if(createAdapter){
            mAdapter = new CouponCategoriesListAdapter(this, R.layout.list_item_category , mCursor, false);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.changeCursor(mCursor);
        }
    }

    private void categoryClicked(long categoryId) {
        // Only the category id is passed, so ActivityCouponsList runs in category mode and titles
        // itself with that category's name.
        Intent intent = new Intent(this, ActivityCouponsList.class);
        intent.putExtra(ActivityCouponsList.EXTRA_COUPON_CATEGORY_ID, categoryId);
        this.startActivity(intent);
    }

    private void downloadCategories(){
        showProgressBar();

        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", mModuleId);
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);
    }

    private void dataDownloaded(){
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String error){
        // Hides the progress bar first, then shows the server message, or the generic error string
        // when that message is null or empty.
        hideProgressBar();
        if(error!=null && error.length()>0) {
            showMessage(error);
        }else{
            showMessage(R.string.error_loading_data);
        }
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long id) {
            super.onModuleOrCategoryContentsDownloaded(id);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String errorMessage) {
            // Reacts only to the category-contents result action, and always defers to the
            // superclass for the return value.
            if(action.equals("com.lorrorio.gminy.get_category_contents_result")){
                dataDownloadError(errorMessage);
            }
            return super.onOperationFailed(action, actionId, resultCode, errorMessage);
        }
    };
}
