/*
 * Lists radio entries for a module or category and opens ActivityRadioDetails for the chosen one.
 * The title prefers the module name, then the category name, then a fixed radio string. A tap
 * queues a RADIO view report with ConnectionService before starting the detail screen. Colours
 * change only through applyHighContrast, because setHighContrast here has an empty body, even
 * though onCreate and onResume call it.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.adapters.RadioListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRadioList extends ActivitySocialList {
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the stored contrast flag after the base setup, defaulting to false, so the adapter
        // built later sees the preference.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        titleTV = findViewById(R.id.toolbar_TV_title);


        // The module name takes precedence. With mModuleId 4 and mParentCategoryId 9, the category
        // is ignored.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.radio);
        }
        setHighContrast();
    }

    private void setHighContrast() {}

    @Override
    public void onResume() {
        super.onResume();
        setHighContrast();
    }
    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getRadio(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // Unlike the other adapters here, RadioListAdapter receives no activity reference, only
        // the layout, cursor and contrast flag.
        return new RadioListAdapter(this, R.layout.list_item_radio, cursor, false, contrastStatus);
    }

    @Override
    void applyHighContrast() {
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
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as read
        Intent intent = new Intent();
        // Queued with the application context before the detail screen opens, tagged RADIO so the
        // service can tell which kind param_id names.
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "RADIO");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //open a detail screen
        Intent i = new Intent(this, ActivityRadioDetails.class);
        // ActivityRadioDetails receives only the radio_id extra.
        i.putExtra("radio_id", itemId);
        startActivity(i);
    }
}
