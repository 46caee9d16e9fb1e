/*
 * Lists polls and decides on each tap whether to open the fill form or the results. The title is
 * first set to the polls string, then replaced by the module or category name when one is set. A
 * tap queues a POLL view report, loads the poll from mDb, and checks both its active flag and its
 * deadline. An open poll needs a signed-in user who has not filled it yet, while a closed one goes
 * to ActivityPollResults. Colours change only in applyHighContrast, because setHighContrast here
 * has an empty body.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.adapters.PollsListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.Calendar;

public class ActivityPollsList extends ActivitySocialList {
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV = findViewById(R.id.toolbar_TV_title);
        titleTV.setText(R.string.polls);
        // Re-reads the contrast preference after the base setup, defaulting to false, before the
        // adapter flag and colours use it.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // A positive module id wins over the category. With both ids at 0 or below, the polls
        // string set above stays.
        if (mModuleId > 0) {
            String name = mDb.getModuleName(mModuleId);
            titleTV.setText(name);
        } else if (mParentCategoryId > 0) {
            String name = mDb.getCategoryName(mParentCategoryId);
            titleTV.setText(name);
        } else {
            titleTV.setText(R.string.polls);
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
        return mDb.getPolls(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PollsListAdapter(this, R.layout.list_item_poll, cursor, false, this, contrastStatus);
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
    protected boolean autoMoveToDetails() {
        return false;
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as read
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.view_module");
        intent.putExtra("param_id", itemId);
        intent.putExtra("param_type", "POLL");
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);

        //fill the poll or show results
        Poll poll = mDb.getPollWithId(itemId, false);
        // activeTill is scaled from seconds to milliseconds, and the l suffix makes the product a
        // long. An int value of 2,000,000,000 gives 2,000,000,000,000 ms without overflow. The
        // comparison is inclusive, so a poll is still open at the exact deadline millisecond, and
        // a false active flag closes it whatever the deadline.
        boolean active = poll.active && poll.activeTill*1000l >= Calendar.getInstance().getTimeInMillis();
        if (active) {
            // Sign-in is checked first, so a signed-out user gets the sign-in message even for a
            // poll already filled. Only a signed-in user with an unfilled poll reaches
            // ActivityPollFill.
            if (!isSignedIn()) showSignInMessage();
            else if (poll.filled) showMessage(R.string.poll_filled_already);
            else {
                Intent i = new Intent(this, ActivityPollFill.class);
                i.putExtra("poll_id", itemId);
                startActivity(i);
            }
        } else {
            // Closed or expired polls show results with no sign-in check.
            showPollResults(itemId);
        }
    }

    /**
     * Opens ActivityPollResults for the given poll id. showDetails routes here for any poll that
     * is inactive or past its deadline.
     */
    public void showPollResults(long itemId) {
        Intent i = new Intent(this, ActivityPollResults.class);
        i.putExtra("poll_id", itemId);
        startActivity(i);
    }
}
