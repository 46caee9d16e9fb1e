/*
 * Lists companies on top of ActivitySocialList, whose onCreate provides the inherited mModuleId,
 * mParentCategoryId, mDb and prefs used here. This class supplies the companies query, the
 * CompaniesListAdapter, the high-contrast colours and what happens when a company is opened.
 * Opening a company first queues a view report with ConnectionService and then starts
 * ActivityCompanyDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.adapters.CompaniesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompaniesList extends ActivitySocialList {
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-reads the stored "high_contrast_status" flag after super.onCreate (false when
        // absent), so the adapter and colours below use the saved setting.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);
        // Title priority is module name, then parent category name, then the generic string. For
        // example, module 0 with category 7 shows category 7's name.
        if(mModuleId>0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);
        }else{
            if(mParentCategoryId>0) {
                String catName = mDb.getCategoryName(mParentCategoryId);
                titleTV.setText(catName);
            }else{
                titleTV.setText(R.string.companies);
            }
        }

        setHighContrast();
    }

    @Override
    public void onResume(){
        super.onResume();
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long catId) {
        return mDb.getCompanies(moduleId, catId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // contrastStatus is a boolean passed by value, so this adapter keeps the flag it was built
        // with even if the field changes later.
        return new CompaniesListAdapter(this, R.layout.list_item_company, cursor, false, this, contrastStatus);
    }

    @Override
    void applyHighContrast() {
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
    protected void showDetails(long moduleId, long categoryId, long companyId){
        // Queues a "view_module" request tagged COMPANY with the company id before opening the
        // details screen, so each tap is reported through ConnectionService.
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", companyId);
        intent.putExtra("param_type", "COMPANY");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        Intent companyIntent = new Intent(this, ActivityCompanyDetails.class);
        companyIntent.putExtra("id", companyId);
        // Module and category ids come from this activity's own launch intent, not from the
        // showDetails parameters. The category is read from "parent_cat_id" but sent as
        // "category_id", and a missing extra becomes 0.
        companyIntent.putExtra("module_id", this.getIntent().getLongExtra("module_id",0));
        companyIntent.putExtra("category_id", this.getIntent().getLongExtra("parent_cat_id",0));
        this.startActivity(companyIntent);
    }

    private void setHighContrast(){
    }

}
