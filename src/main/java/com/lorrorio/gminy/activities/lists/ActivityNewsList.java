/*
 * Shows news items for a module or category and opens a detail screen for the chosen item. The
 * toolbar title prefers the module name, then the category name, then a fixed news string. Tapping
 * an item queues a NEWS view report through ConnectionService, then starts ActivityNewsDetails
 * with the item id. The contrast flag is re-read from preferences in onCreate. Background and
 * title colours are applied then and again on each resume, and setContrastBackButtonToolbar is
 * called every time.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.adapters.NewsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityNewsList extends ActivitySocialList {
    /**
     * Cached in onCreate so the contrast methods can recolour them later, and null before that.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the stored flag after super.onCreate, defaulting to false when the preference
        // was never written. The colour code below and on resume uses this value.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        titleTV = findViewById(R.id.toolbar_TV_title);

        // The module takes precedence: with mModuleId 5 and mParentCategoryId 3, the module name
        // is shown and the category is ignored.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.news);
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
        // Reapplies the colours for the current contrastStatus whenever the screen resumes.
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getNews(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The adapter receives this activity and the contrast flag as it stands at construction
        // time.
        return new NewsListAdapter(this, R.layout.list_item_news, cursor, false, this, contrastStatus);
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
        // The report is queued before the detail screen starts, so it goes out even if the user
        // leaves the details at once. The application context keeps the queued work from
        // referencing this activity.
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "NEWS");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //open a detail screen
        Intent i = new Intent(this, ActivityNewsDetails.class);
        // ActivityNewsDetails gets only the news_id extra.
        i.putExtra("news_id", itemId);
        startActivity(i);
    }
}
