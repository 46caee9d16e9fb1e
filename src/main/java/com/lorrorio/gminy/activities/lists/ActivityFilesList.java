/*
 * Lists files for a module or category and opens the chosen file's document directly instead of
 * showing a detail screen. It overrides the ActivitySocialList hooks: loadCursorData queries
 * mDb.getFiles, createAdapter wraps a cursor in a FilesListAdapter, and showDetails handles a tap.
 * A tap first queues a FILE view report with ConnectionService, then looks up the file's document
 * and opens it. The background, title colour and back button follow contrastStatus, and they are
 * applied in onCreate and again on every resume.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FilesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFilesList extends ActivitySocialList {
    /**
     * Both views are looked up in onCreate and recoloured by setHighContrast and
     * applyHighContrast, so they stay null until onCreate has run.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV = findViewById(R.id.toolbar_TV_title);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // Only the category id is checked here, not mModuleId. A category id of 0 or below falls
        // back to the generic files title.
        if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.files);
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
        // Reapplies the colours for the current contrastStatus each time the screen returns to the
        // foreground.
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getFiles(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The activity and the contrast flag go to the adapter as they stand when it is built.
        return new FilesListAdapter(this, R.layout.list_item_file, cursor, false, this, contrastStatus);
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
        // The work is queued with the application context so it holds no reference to this
        // activity. The FILE tag in param_type sets this item kind apart from the NEWS, PERSON,
        // PLACE, POLL and RADIO tags the other lists send.
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "FILE");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //open the document
        Pair<String, String> urlAndType = mDb.getFileUrlAndType(itemId);
        // When the lookup returns null nothing is opened, but the view report above has already
        // been queued. The pair's second element is passed to DocumentOpen.open before its first.
        if (urlAndType != null) {
            DocumentOpen.open(this, urlAndType.second, urlAndType.first);
        }
    }

    @Override
    protected boolean autoMoveToDetails() {
        // Answers false to the base class's autoMoveToDetails query.
        return false;
    }
}
