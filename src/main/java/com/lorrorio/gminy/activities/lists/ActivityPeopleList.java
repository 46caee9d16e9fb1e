/*
 * Lists people for a module or category and opens ActivityPersonDetails for the chosen one. The
 * title prefers the module name, then the category name, then a fixed people string. Tapping an
 * item queues a PERSON view report with ConnectionService before the detail screen starts. The
 * detail screen also receives the module and category ids, which the news, place and radio detail
 * screens do not. contrastStatus is re-read from preferences in onCreate and drives the
 * background, title and back button colours, applied at creation and on each resume.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.adapters.PeoplesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPeopleList extends ActivitySocialList {
    /**
     * Found in onCreate and recoloured by both contrast methods, so they must not be used before
     * onCreate sets them.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads the flag after the base setup, defaulting to false when unset, so the colours
        // below use the stored preference.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        titleTV = findViewById(R.id.toolbar_TV_title);
        // With mModuleId 7 and mParentCategoryId 2, the module name is shown. The category name is
        // used only when the module id is 0 or below.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.peoples);
        }
        setHighContrast();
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
        // Reapplies colours on every return to the foreground, using the contrastStatus value held
        // at that moment.
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getPeoples(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The adapter gets this activity and the contrast flag current at construction.
        return new PeoplesListAdapter(this, R.layout.list_item_person, cursor, false, this, contrastStatus);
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
        // Queued through the application context so the work outlives this activity without
        // referencing it. The item id goes in param_id and the PERSON kind in param_type.
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "PERSON");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //open a detail screen
        Intent i = new Intent(this, ActivityPersonDetails.class);
        // Besides person_id, the detail screen receives the moduleId and parentCategoryId passed
        // into showDetails, under module_id and parent_cat_id.
        i.putExtra("person_id", itemId);
        i.putExtra("module_id", moduleId);
        i.putExtra("parent_cat_id", parentCategoryId);
        startActivity(i);
    }
}
