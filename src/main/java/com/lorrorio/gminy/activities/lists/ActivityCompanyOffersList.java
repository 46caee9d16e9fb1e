/*
 * Shows the offers of one company, or of a module when no company id is given, in a ListView
 * backed by a cursor from mDb.getOffers. In module mode each resume shows the progress bar and
 * queues a category-contents download through ConnectionService. The broadcast receiver,
 * registered between onResume and onPause, then refreshes the list or shows an error. The activity
 * owns its one cursor: it is replaced on every refresh and closed in onDestroy. Tapping an offer
 * reports the view and opens ActivityOfferDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.adapters.OffersListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompanyOffersList extends ActivityBase {

    /**
     * Intent extra keys callers use to choose between company mode and module mode.
     */
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_MODULE_ID = "module_id";

    /**
     * A value of 0 means the id was not supplied. mModuleId is only filled when no company id is
     * present.
     */
    private long mCompanyId;
    private long mModuleId;
    private Cursor mCursor;
    private ListView mListView;
    private OffersListAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        initToolbar();
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);

        if(mModuleId>0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);
        }else{
            titleTV.setText(R.string.offers);
        }

        // The module id is read only when no company id came in, so a company launch keeps
        // mModuleId at 0 even if a module extra is also present.
        mCompanyId = this.getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        if(mCompanyId==0) {
            mModuleId = this.getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        }

        // With neither id there is nothing to query. The activity finishes, and the return skips
        // wiring up the list.
        if(mCompanyId==0 && mModuleId==0){
            Log.e("gminylog", "ActivityCompanyOffersList params missing");
            this.finish();
            return;
        }

        // Once the module id is known, its name replaces whatever title was set above.
        if(mModuleId>0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);
        }

        mListView = (ListView) findViewById(R.id.listView);
        // For a cursor adapter the id given to onItemClick is the row's _id value, which goToOffer
        // uses directly as the offer id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToOffer(id);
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

        // Downloads only in module mode. The list is still filled at once from stored rows and
        // filled again when the receiver reports completion.
        if(mCompanyId==0 && mModuleId>0) {
            downloadAllOffers();
        }
        populateListView();
        setHighContrast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Unregisters the receiver that onResume registered, so download results only reach this
        // screen while it is in the foreground.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mCursor!=null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * A null mCursor marks the first call, which builds the adapter. Later calls close the old
     * cursor and hand the new one to changeCursor, so the ListView keeps the same adapter.
     */
    private void populateListView() {
        boolean createAdapter;
        if(mCursor==null){
            createAdapter = true;
        }else{
            mCursor.close();
            createAdapter = false;
        }

        this.mCursor = mDb.getOffers(mCompanyId);

        if(createAdapter){
            mAdapter = new OffersListAdapter(this, R.layout.list_item_offer, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.changeCursor(mCursor);
        }
    }

    private void goToOffer(long id) {
        // Reports the view as an OFFER with its id through ConnectionService, then opens the
        // details screen with the "offer_id" extra.
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", id);
        intent.putExtra("param_type", "OFFER");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        Intent offerIntent = new Intent(this, ActivityOfferDetails.class);
        offerIntent.putExtra("offer_id", id);
        this.startActivity(offerIntent);
    }

    private void downloadAllOffers(){
        // The progress bar shown here is hidden only by dataDownloaded or dataDownloadError, one
        // of which the receiver calls.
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
        hideProgressBar();
        // A null or empty server message falls back to the generic loading-error string.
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
            // Only failures of the category-contents request are shown on this screen. Every
            // failure is still passed to the superclass handler, and its return value is returned
            // unchanged.
            if(action.equals("com.lorrorio.gminy.get_category_contents_result")){
                dataDownloadError(errorMessage);
            }
            return super.onOperationFailed(action, actionId, resultCode, errorMessage);
        }
    };
}
