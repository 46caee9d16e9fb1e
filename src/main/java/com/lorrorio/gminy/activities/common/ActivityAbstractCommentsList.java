/*
 * Keeps the comment list of one object in step with the local database and the server. onCreate
 * reads the object id and type once. Each onResume registers mCommentsReceiver, puts in an adapter
 * over a fresh mDb.getComments cursor and queues a fetch, and onPause unregisters the receiver.
 * Every request is built by createCommentIntent, so each one carries the same object id and type.
 * Results return as broadcasts that reload the cursor and then branch on the result action.
 * Subclasses supply the row adapter and the removed and reported messages.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Comments of one object, given by the EXTRA_OBJECT_ID and EXTRA_OBJECT_TYPE extras. Shows the stored
 * comments at once, asks the server for newer ones on every resume, and sends, likes, reports and
 * removes comments through ConnectionService.
 */
public abstract class ActivityAbstractCommentsList extends ActivityBase {

    /**
     * Keys of the extras the caller must send; ActivityBase.openComments fills both. Their values
     * match the extra names createCommentIntent passes to ConnectionService.
     */
    public static final String EXTRA_OBJECT_ID = "param_object_id";
    public static final String EXTRA_OBJECT_TYPE = "param_object_type";

    /**
     * Read once in onCreate. A missing id extra gives 0 and a missing type gives null, and both
     * are passed unchanged to the database query and to every request.
     */
    private long mObjectId;
    private String mObjectType;
    private ListView mListView;
    /**
     * Holds the current comments cursor, which is closed when the adapter is replaced in onResume
     * and in onDestroy.
     */
    private ResourceCursorAdapter mAdapter;

    /**
     * Registered only between onResume and onPause, so a result that arrives while paused is not
     * handled here; the next resume reloads from the database anyway.
     */
    private ConnectionBroadcastReceiver mCommentsReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onCommentsChanged(String action, long actionId) {
            super.onCommentsChanged(action, actionId);
            hideProgressWheel();
            // Every change reloads the whole list from the database, and changeCursor closes the
            // previous cursor. hideProgressWheel does nothing when no wheel is up, as after a like
            // or the first fetch.
            mAdapter.changeCursor(mDb.getComments(mObjectId, mObjectType));
            // The reload comes first, so commentAddSuccess scrolls over a count that already
            // includes the new comment.
            if (action.equals("com.lorrorio.gminy.create_comment_result")) {
                commentAddSuccess();
            } else if (action.equals("com.lorrorio.gminy.remove_comment_result")) {
                showCommentRemovedMessage();
            } else if (action.equals("com.lorrorio.gminy.report_comment_result")) {
                showCommentReportedMessage();
            }
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Load failures and send failures differ only in the fallback text used when the
            // server gives no message. Any other action goes straight to the superclass.
            if (action.equals("com.lorrorio.gminy.get_comments_result")) {
                showError(error, R.string.error_loading_data);
            } else if (action.equals("com.lorrorio.gminy.create_comment_result")
                    || action.equals("com.lorrorio.gminy.remove_comment_result")
                    || action.equals("com.lorrorio.gminy.like_dislike_comment_result")
                    || action.equals("com.lorrorio.gminy.report_comment_result")) {
                showError(error, R.string.error_sending_data);
            }
            // The superclass result is returned for every action, so this override only adds
            // messages.
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObjectId = getIntent().getLongExtra(EXTRA_OBJECT_ID, 0);
        mObjectType = getIntent().getStringExtra(EXTRA_OBJECT_TYPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime must state whether other apps may send
            // to it; RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
            registerReceiver(mCommentsReceiver, mCommentsReceiver.getCommentsChangedIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCommentsReceiver, mCommentsReceiver.getCommentsChangedIntentFilter());
        }
        // A new adapter on every resume, so a user who signed in meanwhile can vote and remove.
        if (mAdapter != null) {
            // The old adapter is dropped without changeCursor, so its cursor is closed here by
            // hand.
            mAdapter.getCursor().close();
        }
        mListView = findViewById(R.id.listView);
        // The list is filled from local data before the server answers, and the fetch below
        // refreshes it through mCommentsReceiver.
        mAdapter = getCursorAdapter(mDb.getComments(mObjectId, mObjectType));
        mListView.setAdapter(mAdapter);

        Intent intent = createCommentIntent("com.lorrorio.gminy.get_comments_action");
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration made on every onResume.
        unregisterReceiver(mCommentsReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mAdapter is still null if the activity is destroyed before its first resume.
        if (mAdapter != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    protected abstract ResourceCursorAdapter getCursorAdapter(Cursor cursor);

    protected abstract void showCommentRemovedMessage();

    protected abstract void showCommentReportedMessage();

    /**
     * author is optional; the server then takes the signed-in user's name.
     */
    protected void sendComment(String body, String author) {
        // The wheel cannot be cancelled, so it stays until the create result or a failure hides
        // it.
        showProgressWheel();
        Intent intent = createCommentIntent("com.lorrorio.gminy.create_comment_action");
        intent.putExtra("param_comment", body);
        intent.putExtra("param_author", author);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * The list is already refreshed; comments are sorted by creation time, so the new one is last.
     */
    protected void commentAddSuccess() {
        // The last row is count minus one. With five comments, setSelection(4) scrolls to the new
        // comment.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    /**
     * No progress wheel is shown here. A failure shows the sending error through
     * mCommentsReceiver.
     */
    public void likeDislikeComment(long commentId, boolean like) {
        Intent intent = createCommentIntent("com.lorrorio.gminy.like_dislike_comment_action");
        intent.putExtra("param_comment_id", commentId);
        intent.putExtra("param_like", like);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void reportComment(long commentId) {
        Intent intent = createCommentIntent("com.lorrorio.gminy.report_comment_action");
        intent.putExtra("param_comment_id", commentId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * The request is queued only after the user confirms; confirmMsgRes is the question text. The
     * wheel stays from the confirmation until the remove result or a failure.
     */
    public void removeComment(final long commentId, int confirmMsgRes) {
        new AlertDialog.Builder(this)
                .setMessage(confirmMsgRes)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    showProgressWheel();
                    Intent intent = createCommentIntent("com.lorrorio.gminy.remove_comment_action");
                    intent.putExtra("param_comment_id", commentId);
                    ConnectionService.enqueueWork(getApplicationContext(), intent);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Every comment request is built here, so the service gets the object id and type with each
     * action.
     */
    private Intent createCommentIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        intent.putExtra("param_object_id", mObjectId);
        intent.putExtra("param_object_type", mObjectType);
        return intent;
    }

    /**
     * A non-empty server message wins; a null or empty one falls back to the resource text.
     */
    private void showError(String error, int defaultMessageRes) {
        hideProgressWheel();
        if (error != null && error.length() > 0) {
            showMessage(error);
        } else {
            showMessage(defaultMessageRes);
        }
    }
}
