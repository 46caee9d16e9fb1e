/*
 * Shows every stored favourite in one list and sends a tap to the matching details screen, file
 * viewer or poll screen. The list is queried again from mDb.getFavourites on each resume, after a
 * like result and after any favourite toggle. populateListView swaps in the new cursor and closes
 * the old one. showDetails first queues a viewed mark and then picks the screen and extras from
 * the type string. A poll goes through showPoll, which picks the results, the sign-in message, the
 * already-filled message or the fill form.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.adapters.FavouritesListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DocumentOpen;

import java.util.Calendar;

/**
 * The user's favourites of every type in one list. A tap opens the item as its own list does.
 */
public class ActivityFavouritesList extends ActivityAbstractSocial {

    private FavouritesListAdapter mAdapter;
    /**
     * The cursor now in the adapter. It is closed when replaced and in onDestroy.
     */
    private Cursor mCursor;
    private ListView mListView;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold coordinator_layout, toolbar, toolbar_TV_title and listView, all
        // looked up below.
        setContentView(R.layout.activity_list);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();
        titleTV = findViewById(R.id.toolbar_TV_title);
        titleTV.setText(R.string.menu_favourites);
        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queried on every resume, so items removed or liked on other screens show up here.
        populateListView();
        // Runs after super.onResume, so contrastStatus has already been read again.
        setHighContrast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isClosed check covers a cursor that was already closed.
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
    }

    @Override
    protected void onLikesChanged() {
        // A like changes the counts shown in the rows, so the whole list is read again.
        populateListView();
    }

    @Override
    protected void changeFavouritesIcon(boolean isFavourite) {
        // A row taken out of the favourites must leave the list, so the query runs again.
        populateListView();
    }

    private void populateListView() {
        // getFavourites returns null when there are none; the adapter then shows an empty list.
        Cursor old = mCursor;
        mCursor = mDb.getFavourites();
        if (mAdapter == null) {
            // Built on the first call only, with this activity as both context and row listener;
            // later calls only swap the cursor.
            mAdapter = new FavouritesListAdapter(this, mCursor, false, this, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
        // changeCursor may already have closed the old cursor, and the isClosed check keeps it
        // from being closed twice.
        if (old != null && !old.isClosed()) old.close();
    }

    private void setHighContrast() {
        if (contrastStatus) {
            // Both branches set the background and title colours, so a contrast change made on
            // another screen shows when the user returns.
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        setContrastBackButtonToolbar();
    }

    /**
     * Opens the item with the same extras as the list of its type, after the same viewed mark
     * (the budget projects list sends none).
     */
    public void showDetails(String type, long id, long moduleId, long parentCategoryId) {
        // Every type except BUDGETPROJECT queues a view_module request first, FILE and POLL
        // included.
        if (!type.equals("BUDGETPROJECT")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.view_module");
            intent.putExtra("param_id", id);
            intent.putExtra("param_type", type);
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }

        Intent i;
        switch (type) {
            case "PLACE":
                i = new Intent(this, ActivityPlaceDetails.class).putExtra("place_id", id);
                break;
            case "EVENT":
                i = new Intent(this, ActivityEventDetails.class).putExtra("event_id", id);
                break;
            case "NEWS":
                i = new Intent(this, ActivityNewsDetails.class).putExtra("news_id", id);
                break;
            case "TEXT":
                i = new Intent(this, ActivityTextDetails.class).putExtra("text_id", id);
                break;
            case "FILE":
                // A FILE has no details screen; the stored pair goes to DocumentOpen, and an id
                // with no stored file (null) opens nothing.
                Pair<String, String> urlAndType = mDb.getFileUrlAndType(id);
                if (urlAndType != null) DocumentOpen.open(this, urlAndType.second, urlAndType.first);
                return;
            case "COMPANY":
                // Companies and persons also carry the module and parent category ids, under
                // different keys: category_id here, parent_cat_id for persons.
                i = new Intent(this, ActivityCompanyDetails.class).putExtra("id", id)
                        .putExtra("module_id", moduleId).putExtra("category_id", parentCategoryId);
                break;
            case "POLL":
                showPoll(id);
                return;
            case "BUDGETPROJECT":
                i = new Intent(this, ActivityBudgetProjectDetails.class).putExtra("budget_project_id", id);
                break;
            case "REPORT":
                i = new Intent(this, ActivityReportDetails.class).putExtra("report_id", id);
                break;
            case "RADIO":
                i = new Intent(this, ActivityRadioDetails.class).putExtra("radio_id", id);
                break;
            case "PERSON":
                i = new Intent(this, ActivityPersonDetails.class).putExtra("person_id", id)
                        .putExtra("module_id", moduleId).putExtra("parent_cat_id", parentCategoryId);
                break;
            default:
                // An unknown type opens nothing, although the viewed mark above was already
                // queued.
                return;
        }
        startActivity(i);
    }

    /**
     * The polls list rules: an active poll is filled when signed in and not filled yet, any other
     * poll shows its results.
     */
    private void showPoll(long pollId) {
        Poll poll = mDb.getPollWithId(pollId, false);
        if (poll == null) return;
        // activeTill is in seconds, so it is multiplied by 1000 to compare with the clock in
        // milliseconds; the long literal keeps the product in long range. For activeTill 90 the
        // poll counts as active up to and including 90,000 ms.
        boolean active = poll.active && poll.activeTill * 1000l >= Calendar.getInstance().getTimeInMillis();
        // A cleared active flag or a passed deadline both lead to the results, whether the user is
        // signed in or not.
        if (!active) {
            startActivity(new Intent(this, ActivityPollResults.class).putExtra("poll_id", pollId));
        } else if (!isSignedIn()) {
            showSignInMessage();
        } else if (poll.filled) {
            showMessage(R.string.poll_filled_already);
        } else {
            startActivity(new Intent(this, ActivityPollFill.class).putExtra("poll_id", pollId));
        }
    }
}
