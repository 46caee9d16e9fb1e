/*
 * Lists places for a module or category and opens ActivityPlaceDetails for the chosen one. The
 * toolbar title prefers the module name, then the category name, then a fixed places string. Each
 * tap queues a PLACE view report through ConnectionService before the detail screen starts, so the
 * report does not wait on the screen. The contrast flag is re-read from preferences in onCreate.
 * The background, title and back button colours are applied then and on each resume.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.adapters.PlacesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPlacesList extends ActivitySocialList {
    /**
     * Assigned in onCreate and reused by setHighContrast and applyHighContrast; null until then.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites contrastStatus with the stored preference after super.onCreate, defaulting to
        // false when nothing is stored.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        titleTV = findViewById(R.id.toolbar_TV_title);

        // The module id is checked first, so a positive module id hides any category name. Both at
        // 0 or below give the generic places title.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.places);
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
        // Keeps the colours in line with the current contrastStatus each time the activity
        // resumes.
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getPlaces(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The adapter is built with this activity and the contrast flag in effect at that moment.
        return new PlacesListAdapter(this, R.layout.list_item_place, cursor, false, this, contrastStatus);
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
        // The application context keeps the queued work from holding this activity. The PLACE tag
        // tells the service which kind of item param_id refers to.
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "PLACE");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //open a detail screen
        Intent i = new Intent(this, ActivityPlaceDetails.class);
        // Only the place id is passed; the detail screen gets no module or category id.
        i.putExtra("place_id", itemId);
        startActivity(i);
    }
}
