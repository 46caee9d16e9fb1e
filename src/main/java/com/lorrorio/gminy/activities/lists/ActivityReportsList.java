/*
 * Shows the reports of one module or category as a list with an add button, built on the shared
 * social list base. The base onResume loads rows through loadCursorData and wraps them with
 * createAdapter, then styles the screen through applyHighContrast. onCreate sets the title,
 * prefering the module name, then the category name, then a generic label. It also wires the add
 * button. Tapping a report queues a view-count request with the background service and then opens
 * the report details.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.adapters.ReportsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityReportsList extends ActivitySocialList {
    private LinearLayout linearLayout;
    private TextView titleTV;
    private FloatingActionButton fabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that createAdapter and applyHighContrast, which run later from the base
        // onResume, use the current preference.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        // These views exist only because the setContentView override below swaps in the layout
        // that has the add button.
        linearLayout = findViewById(R.id.linearLayout);
        titleTV = findViewById(R.id.toolbar_TV_title);

        // Both ids default to 0 in the base when the extra is absent. A positive module id wins
        // over the category id, and with neither the generic reports title is shown.
        if (mModuleId > 0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);

        } else if (mParentCategoryId > 0) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(catName);
        } else {
            titleTV.setText(R.string.reports);
        }

        fabButton = findViewById(R.id.list_fab_add);
        fabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only signed-in users reach the create screen. Everyone else gets the sign-in
                // prompt instead.
                if (isSignedIn()) {
                    Intent requestIntent = new Intent(ActivityReportsList.this, ActivityCreateReport.class);
                    // This passes 0 when the list was opened without a module id.
                    requestIntent.putExtra("module_id", mModuleId);
                    startActivity(requestIntent);
                } else showSignInMessage();
            }
        });

        setHighContrast();

    }

    @Override
    public void setContentView(int id) {
        // The requested layout id is ignored. The base onCreate asks for the plain list layout,
        // but this always inflates the list layout with the add button, which the view lookups
        // above depend on.
        super.setContentView(R.layout.activity_list_fab);
    }

    @Override
    protected boolean autoMoveToDetails() {
        // The list stays open even when it holds exactly one report. The base default would open
        // that report and finish this screen.
        return false;
    }

    @Override
    Cursor loadCursorData(long moduleId, long  parentCategoryId) {
        return mDb.getReports(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new ReportsListAdapter(this, R.layout.list_item_report, cursor, false, this, contrastStatus);
    }

    @Override
    void applyHighContrast() {
        // This runs from the base onResume, after onCreate has found the views, so the fields are
        // set by then. The flag chooses between the high-contrast palette and the normal one for
        // the background, title, button tint and icon.
        if (contrastStatus) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            fabButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorContrastYellow)));
            fabButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_add_18));
        } else {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
            fabButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            fabButton.setImageDrawable(getResources().getDrawable(R.drawable.baseline_add_white_18));
        }

        setContrastBackButtonToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        setHighContrast();
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long reportId) {
        //update views count
        Intent servIntent = new Intent();

        // This asks the service to record a view for this report. The request is queued and not
        // awaited, so the details screen opens whatever its outcome.
        servIntent.setClass(getApplicationContext(), ConnectionService.class);
        servIntent.setAction("com.lorrorio.gminy.view_module");
        servIntent.putExtra("param_id", reportId);
        servIntent.putExtra("param_type", "REPORT");

        ConnectionService.enqueueWork(getApplicationContext(), servIntent);

        Intent detailsIntent = new Intent(this, ActivityReportDetails.class);
        // Only the report id is passed on. The module and category ids are not used here.
        detailsIntent.putExtra("report_id", reportId);
        startActivity(detailsIntent);
    }

    private void setHighContrast() {
    }
}
