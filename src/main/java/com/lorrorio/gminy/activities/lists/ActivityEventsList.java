/*
 * Lists events on top of ActivitySocialList, whose onCreate provides mModuleId, mParentCategoryId,
 * mDb and prefs. This class supplies the events query, the EventsListAdapter, the contrast colours
 * and the action for opening an event. Opening an event queues a view report with
 * ConnectionService and then starts ActivityEventDetails with only the event id.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.adapters.EventsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityEventsList extends ActivitySocialList {
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved contrast flag after super.onCreate, defaulting to false, so the colours
        // and the adapter use it.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);
        // The title uses the module name if a module id is set, otherwise the parent category
        // name, otherwise the generic events string. For example, module 3 shows module 3's name
        // whatever the category is.
        if(mModuleId>0) {
            String moduleName = mDb.getModuleName(mModuleId);
            titleTV.setText(moduleName);
        }else{
            if(mParentCategoryId>0) {
                String catName = mDb.getCategoryName(mParentCategoryId);
                titleTV.setText(catName);
            }else{
                titleTV.setText(R.string.events);
            }
        }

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
        // Colours are reapplied on each resume as well as in onCreate.
        setHighContrast();
    }

    @Override
    Cursor loadCursorData(long moduleId, long catId) {
        // Passes both ids unchanged to mDb.getEvents, which does any filtering.
        return mDb.getEvents(moduleId, catId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // The contrast flag is copied into the adapter when it is built, so later changes to the
        // field do not reach it.
        return new EventsListAdapter(this, R.layout.list_item_event, cursor, false, this, contrastStatus);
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
    protected void showDetails(long moduleId, long categoryId, long eventId){
        // Unlike the companies list, only the event id reaches the details screen; the module and
        // category parameters are not forwarded.
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", eventId);
        intent.putExtra("param_type", "EVENT");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        Intent eventIntent = new Intent(this, ActivityEventDetails.class);
        eventIntent.putExtra("event_id", eventId);
        this.startActivity(eventIntent);
    }

}
