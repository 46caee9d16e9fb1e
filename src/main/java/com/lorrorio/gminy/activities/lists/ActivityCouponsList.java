/*
 * Shows coupons either of one company or of one coupon category, chosen from the launch extras, in
 * a cursor-backed ListView. Unlike the offer and category screens, it starts no download and
 * registers no receiver: each onResume simply re-queries mDb. Tapping a coupon queues a view
 * report and opens ActivityCouponDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.adapters.CouponsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsList extends ActivityBase {

    /**
     * Both keys are optional, but at least one must carry a non-zero id or onCreate finishes the
     * activity.
     */
    public static final String EXTRA_COUPON_CATEGORY_ID = "category_id";
    public static final String EXTRA_COMPANY_ID = "company_id";

    private long mCategoryId;
    private long mCompanyId;
    private Cursor mCursor;
    private ListView mListView;
    private CouponsListAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_list );
        // Loads the saved contrast flag (default false) before the colours and the adapter use it.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        initToolbar();
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);

        titleTV.setText(getString(R.string.coupons));

        mCategoryId = this.getIntent().getLongExtra( EXTRA_COUPON_CATEGORY_ID, 0 );
        mCompanyId = this.getIntent().getLongExtra( EXTRA_COMPANY_ID, 0 );
        // With no company and no category there is nothing to list, so the user sees a
        // data-missing toast and the activity closes.
        if(mCompanyId==0 && mCategoryId==0){
            Toast.makeText(getApplicationContext(), R.string.data_missing, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        String categoryName = mDb.getCouponCategoryName(mCategoryId);
        // A company id takes precedence over a category id for the title: company mode shows fixed
        // text, while category mode shows the category name.
        if(mCompanyId!=0){
            mDb.getCompanyName(mCompanyId);
            titleTV.setText("KUPONY RABATOWE");
        }else {
            titleTV.setText(categoryName);
        }

        mListView = (ListView) findViewById( R.id.listView );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's _id is used directly as the coupon id.
                goToCoupon(id);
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

        // Re-querying on every resume picks up rows that changed while another screen was in
        // front.
        populateListView();
        setHighContrast();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mCursor!=null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * A null mCursor marks the first call, which creates the adapter; later calls close the old
     * cursor before the swap.
     */
    private void populateListView(){
        boolean createAdapter;
        if(mCursor==null){
            createAdapter = true;
        }else{
            mCursor.close();
            createAdapter = false;
        }

        // Company beats category. For example, company 5 with category 2 lists company 5's
        // coupons, and company 0 with category 2 lists category 2's.
        if(mCompanyId>0){
            mCursor = mDb.getCouponsOfCompany(mCompanyId);
        }else if(mCategoryId>0){
            mCursor = mDb.getCouponsByCategory(mCategoryId);
        }

        if(createAdapter){
            mAdapter = new CouponsListAdapter(this, R.layout.list_item_coupon, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.changeCursor(mCursor);
        }
    }

    private void goToCoupon(long couponId) {

        // Reports the view as a COUPON through ConnectionService, then opens the details screen
        // with the "coupon_id" extra.
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", couponId);
        intent.putExtra("param_type", "COUPON");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        Intent couponIntent = new Intent(this, ActivityCouponDetails.class);
        couponIntent.putExtra("coupon_id", couponId);
        this.startActivity(couponIntent);
    }
}
