/*
 * Lists texts of a module or category by supplying the text query, the text adapter and the
 * details navigation to the social list base. It keeps the base default for autoMoveToDetails, so
 * a category holding a single text opens that text directly and closes the list. Tapping a text
 * queues a view-count request with the background service and then opens the text details.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.adapters.TextsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityTextsList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read here so the adapter the base builds in onResume uses the current
        // preference.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        TextView tvTitle = findViewById(R.id.toolbar_TV_title);
        // With a positive category id the category name is the title. Otherwise the generic texts
        // label is shown.
        if (mParentCategoryId > 0) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            tvTitle.setText(catName);
        } else {
            tvTitle.setText(R.string.texts);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long  parentCategoryId) {
        return mDb.getTexts(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new TextsListAdapter(this, R.layout.list_item_text, cursor, false, this, contrastStatus);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long textId) {
        //update views count
        Intent servIntent = new Intent();

        // This queues a request to record a view of this text. The details screen opens without
        // waiting for it.
        servIntent.setClass(getApplicationContext(), ConnectionService.class);
        servIntent.setAction("com.lorrorio.gminy.view_module");
        servIntent.putExtra("param_id", textId);
        servIntent.putExtra("param_type", "TEXT");

        ConnectionService.enqueueWork(getApplicationContext(), servIntent);

        Intent detailsIntent = new Intent(this, ActivityTextDetails.class);
        // Only the text id is passed to the details screen.
        detailsIntent.putExtra("text_id", textId);
        startActivity(detailsIntent);
    }

    @Override
    void applyHighContrast() {

    }
}
