/*
 * Shows the results of a poll together with the social actions of its base class, fetching from
 * the server whatever the database lacks. initializeContent reads the poll and picks one path:
 * with no poll or no questions it asks the base class for the content, after such a request a
 * still-missing poll brings an error dialog, with missing results it enqueues a results download,
 * and otherwise it fills the list and the social section. The results broadcast reruns
 * initializeContent, so the screen is always rebuilt from the database. downloadResultsCounter
 * keeps an empty results array from starting a second download.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivitySocialDetails;
import com.lorrorio.gminy.adapters.PollResultsListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPollResults extends ActivitySocialDetails {

    public static final String EXTRA_POLL_ID = "poll_id";

    private ListView mListView;

    private PollResultsListAdapter mAdapter;
    /**
     * Poll last read from the database; it is also returned as the share content and is null until
     * a poll is found.
     */
    private Poll mPoll;



    // *********************
    // region broadcast receiver
    // *********************

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        // After the results are stored, the screen is rebuilt from the database by running
        // initializeContent again.
        @Override
        protected void onPollResultsDownloaded(long pollId) {
            super.onPollResultsDownloaded(pollId);
            hideProgressWheel();

            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only failures of the results download lead to the error dialog; every action still
            // reaches the base handler.
            if (action.equals("com.lorrorio.gminy.get_poll_results_result")) {
                dataDownloadError(error);
            }

            return super.onOperationFailed(action, actionId, resultCode, error);
        }

    };



    // *********************
    // region activity overrides
    // *********************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_results);
        initToolbar();

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        toolbarTitle.setText(R.string.poll_results);
        mListView = (ListView) findViewById(R.id.listView);

        initializeContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadPollResultsIntentFilter(),RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getDownloadPollResultsIntentFilter());
        }

        registerContentReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mReceiver);
    }

    // *********************
    // end region activity overrides
    // *********************



    // *********************
    // region abstract methods
    // *********************

    @Override
    protected long getObjectId() {
        // Defaults to 0 when the extra is missing; downloadResults reads the same extra directly.
        return getIntent().getLongExtra(EXTRA_POLL_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // get from db
        mPoll = mDb.getPollWithId(getObjectId(), true);


        // A missing poll or a poll without questions starts a content download, but only while
        // contentRequestsCount, held by the base class, is zero or less.
        if ((mPoll == null || mPoll.questions.length == 0)
                && contentRequestsCount <= 0) { // only when not from server
            downloadCategoryContent();
            return;
        }

        // After a content request a poll that is still missing shows the download error; a poll
        // that exists but has no questions goes on to the results check.
        if (contentRequestsCount > 0 && mPoll == null) { // server error
            offlineMessageDialog(R.string.download_data_error);
            return;
        }

        ((TextView) findViewById(R.id.activity_poll_results_TV_name)).setText(mPoll.name);

        // Worked cases: results null always downloads; results empty with the counter at 0
        // downloads once; results empty with the counter at 1 skips the list and shows only the
        // social section; non-empty results fill the list.
        if (mPoll.results == null
                || (mPoll.results.length == 0
                && downloadResultsCounter <= 0)) {
            downloadResults();
        } else {
            // Only a non-empty results array fills the list, so an empty one after a download
            // leaves it blank.
            if (mPoll.results != null
                    && mPoll.results.length > 0) {
                populateListView(mPoll);
            }

            initializeSocialContent(mPoll);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // The poll serves as the shared content and is null until initializeContent has loaded it.
        return mPoll;
    }

    @Override
    protected void changeFavouritesIcon(boolean fav) {
        ImageView imgFavourites = (ImageView) findViewById(R.id.social_IMG_favourite);
        // A favourite shows the filled heart drawable, otherwise the outline one.
        if (fav) {
            imgFavourites.setImageResource(R.drawable.love_full);
        } else {
            imgFavourites.setImageResource(R.drawable.love);
        }
    }

    // *********************
    // end region abstract methods
    // *********************



    // *********************
    // region main methods
    // *********************

    private void populateListView(Poll poll) {
        // The adapter is bound once, so later reloads keep the poll instance passed in on the
        // first call.
        if (mAdapter == null) {
            mAdapter = new PollResultsListAdapter(this, poll);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Incremented before the request is enqueued, so the rerun after the download sees 1 and an
     * empty result does not start another download.
     */
    private int downloadResultsCounter = 0;

    private void downloadResults() {
        showProgressWheel();
        downloadResultsCounter++;

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_poll_results_action");
        intent.putExtra("poll_id", getIntent().getLongExtra(EXTRA_POLL_ID, 0));

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    protected void dataDownloadError(String errorBody) {
        // Every failure shows the same dialog; the error body is not shown.
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    @Override
    protected String getObjectType() {
        // Fixed object type that this screen reports to its base class.
        return "POLL";
    }

}
