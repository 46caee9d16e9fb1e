/*
 * Lists obituaries for a module or category and opens ActivityObitDetails with the chosen id under
 * obit_id. Unlike the other lists here it has no contrast handling: applyHighContrast is empty,
 * the adapter gets no contrast flag, and a tap queues no view report.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.adapters.ObitsListAdapter;

public class ActivityObitsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleTV = findViewById(R.id.toolbar_TV_title);

        // The module name wins over the category name. With both ids at 0 or below, the fixed
        // obituaries title is used.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.obits);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getObits(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new ObitsListAdapter(this, R.layout.list_item_obit, cursor, false);
    }

    /**
     * Left empty, so obituary screens keep their layout colours whatever contrastStatus holds.
     */
    @Override
    void applyHighContrast() {}

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        Intent i = new Intent(this, ActivityObitDetails.class);
        i.putExtra("obit_id", itemId);
        startActivity(i);
    }
}
