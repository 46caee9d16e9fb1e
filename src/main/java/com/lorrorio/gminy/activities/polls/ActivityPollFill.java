/*
 * Shows a poll stored in the local database so the user can answer it, then passes the answers to
 * a background service and waits for a broadcast with the outcome. onCreate binds the views and
 * loads the poll by the id extra, and the list adapter holds the answers and turns them into a
 * string when the send button is tapped. sendResults checks the answers and the terms checkbox,
 * shows a progress wheel and enqueues the work. The receiver, registered in onResume and
 * unregistered in onPause, hides the wheel and either closes the screen with a thank-you toast or
 * shows an error, so outcomes broadcast while the screen is paused are not seen here.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.adapters.PollFillListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;

public class ActivityPollFill extends ActivityBase {

    /**
     * Key of the intent extra that carries the poll id; a missing extra is read as 0 everywhere in
     * this class.
     */
    public static final String EXTRA_POLL_ID = "poll_id";

    private ListView mListView;
    private CheckBox mCheckBoxTerms;

    /**
     * Stays null when no poll is stored for the id, and sendResults relies on that null to report
     * that nothing was answered.
     */
    private PollFillListAdapter mAdapter;



    // *********************
    // region broadcast receiver
    // *********************

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        // On success the activity finishes, so the user goes back to the previous screen after the
        // toast.
        @Override
        protected void onPollAnswersSend(long pollId) {
            super.onPollAnswersSend(pollId);
            hideProgressWheel();

            Toast.makeText(getApplicationContext(), R.string.poll_filled_thanks, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only failures of the send-answers action are reported to the user here; every action
            // still reaches the base handler.
            if (action.equals("com.lorrorio.gminy.send_poll_answers_result")) {
                dataSendError(error);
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
        setContentView(R.layout.activity_poll_fill);
        initToolbar();

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.poll);
        mListView = (ListView) findViewById(R.id.listView);
        mCheckBoxTerms = (CheckBox) findViewById(R.id.activity_poll_fill_CB_terms_accept);

        findViewById(R.id.activity_poll_fill_BTN_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResults();
            }
        });

        initializeContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a progress wheel that may still be showing when the activity comes back to the
        // front.
        hideProgressWheel();

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getSendPollAnswersIntentFilter(),RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getSendPollAnswersIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is registered exactly while the
        // activity is resumed.
        unregisterReceiver(mReceiver);
    }

    // *********************
    // end region activity overrides
    // *********************



    // *********************
    // region main methods
    // *********************

    private void initializeContent() {
        final long pollId = getIntent().getLongExtra(EXTRA_POLL_ID, 0);

        // get from db
        final Poll poll = mDb.getPollWithId(pollId, true);
        // With no stored poll the screen keeps its empty layout, the terms link stays unwired and
        // mAdapter stays null.
        if (poll == null) return;

        ((TextView) findViewById(R.id.activity_poll_fill_TV_name)).setText(poll.name);
        ((TextView) findViewById(R.id.activity_poll_fill_TV_date)).setText(getString(R.string.poll_active_till, DateHelper.tsToDate(poll.activeTill)));

        // Only the first call creates the adapter; a later call would keep the existing adapter
        // and the answers it holds.
        if (mAdapter == null) {
            mAdapter = new PollFillListAdapter(this, poll.questions);
            mListView.setAdapter(mAdapter);
        }

        // The terms label gets a click action only when the poll has terms text; otherwise tapping
        // it does nothing.
        if (!TextUtils.isEmpty(poll.terms)) {
            findViewById(R.id.activity_poll_fill_TV_terms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToTerms(poll.terms);
                }
            });
        }
    }

    private void goToTerms(String terms) {
        Intent intent = new Intent(this, ActivityTerms.class);
        // The terms text travels to the next screen under the extra key "terms".
        intent.putExtra("terms", terms);
        startActivity(intent);
    }

    /**
     * Checks run in order, answers first and then the terms checkbox, and the first failing check
     * shows its message and stops, so one tap gives at most one message.
     */
    private void sendResults() {
        // Without a stored poll there is no adapter and nothing answered.
        String jsonAnswers = mAdapter != null ? mAdapter.buildAnswers() : null;
        // A null or empty answer string is treated as an incomplete poll and reported with the
        // answer-all-questions message.
        if (TextUtils.isEmpty(jsonAnswers)) {
            showMessage(R.string.poll_fill_answer_all_questions);
            return;
        }

        if (!mCheckBoxTerms.isChecked()) {
            showMessage(R.string.terms_accept_error);
            return;
        }

        // The wheel stays up until the receiver reports success or failure.
        showProgressWheel();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.send_poll_answers_action");
        intent.putExtra("poll_id", getIntent().getLongExtra(EXTRA_POLL_ID, 0));
        intent.putExtra("answers", jsonAnswers);

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * The server's message is shown when it has text; null or empty falls back to a generic
     * sending error.
     */
    private void dataSendError(String message) {
        hideProgressWheel();

        if (message != null && message.length() > 0) {
            showMessage(message);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }
}
