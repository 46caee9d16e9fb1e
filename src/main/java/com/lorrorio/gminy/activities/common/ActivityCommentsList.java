/*
 * Shows a comments screen on top of ActivityAbstractCommentsList, adding a toolbar title, a
 * comment input and a send button with normal or high-contrast styling. Each onResume switches the
 * input between a sign-in prompt, where a tap opens ActivitySignIn, and an editable field whose
 * send button passes the trimmed text to the superclass sendComment. The superclass calls the
 * overridden hooks to show messages after an add, remove or report. List rows come from
 * CommentsListAdapter, which gets the contrast flag.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.CommentsListAdapter;

public class ActivityCommentsList extends ActivityAbstractCommentsList {

    private TextView titleTV;
    private EditText mETComment;
    private FrameLayout mFLComment;
    private ImageView mIMGSendComment;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        initToolbar();
        titleTV = (TextView) findViewById(R.id.toolbar_TV_title);
        titleTV.setText(R.string.comments);

        this.coordinatorLayout = findViewById(R.id.coordinator_layout);
        this.relativeLayout = findViewById(R.id.relativeLayout);

        mETComment = (EditText) findViewById(R.id.activity_comments_ET_comment);
        mIMGSendComment = (ImageView) findViewById(R.id.activity_comments_IV_send);
        mFLComment = (FrameLayout) findViewById(R.id.activity_comments_FL_comment);

        // Runs after the views are looked up, since it styles them; onResume applies it again.
        setHighContrast();
    }

    private void setHighContrast() {
        if (contrastStatus) {
            setTheme(R.style.AppThemeHighContrast);

            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            mFLComment.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            mETComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            mETComment.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            mIMGSendComment.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
        } else {
            setTheme(R.style.AppTheme);

            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));

            mFLComment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.comment_text_background));
            mIMGSendComment.clearColorFilter();
        }
        setContrastBackButtonToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so coming back from ActivitySignIn after signing in turns on the
        // input.
        if (!isSignedIn()) { // user is not signed in
            // The send button is disabled and gets no click listener in this branch.
            mFLComment.setEnabled(false);
            mIMGSendComment.setEnabled(false);
            mETComment.setHint(R.string.comment_sign_in_required);
            mETComment.setClickable(true);
            // With focus turned off, a tap reaches the click listener and opens sign-in instead of
            // the keyboard.
            mETComment.setFocusable(false);
            mETComment.setFocusableInTouchMode(false);
            mETComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSignIn();
                }
            });
        } else {

            mFLComment.setEnabled(true);
            mIMGSendComment.setEnabled(true);
            mETComment.setHint(R.string.write_comment);
            mETComment.setFocusable(true);
            mETComment.setFocusableInTouchMode(true);
            // Replaces the sign-in listener set while signed out, so a tap now only focuses the
            // field.
            mETComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mETComment.requestFocus();
                }
            });
            mIMGSendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment();
                }
            });
        }

        // Styling is applied again on each resume so a contrast setting changed elsewhere shows
        // up.
        setHighContrast();
    }

    @Override
    protected void showCommentRemovedMessage() {
        showMessage(R.string.comment_delete_success);
    }

    @Override
    protected void showCommentReportedMessage() {
        showMessage("Komentarz zosta\u0142 zg\u0142oszony");
    }

    @Override
    protected ResourceCursorAdapter getCursorAdapter(Cursor cursor) {
        // The adapter gets contrastStatus so list rows match the screen's palette.
        return new CommentsListAdapter(this, R.layout.list_item_comment, cursor, false, contrastStatus);
    }

    private void sendComment() {
        // Text that is empty after trimming, such as "   ", shows a prompt and sends nothing.
        final String body = getTrimmedString(mETComment);
        if (TextUtils.isEmpty(body)) {
            showMessage(R.string.fill_comment_body);
            return;
        }

        super.sendComment(body, null);
    }

    @Override
    protected void commentAddSuccess() {
        super.commentAddSuccess();
        showMessage(R.string.comment_add_success);
        // The field is cleared only on success, so text that failed to send stays for another try.
        mETComment.setText("");
    }

    private void goToSignIn() {
        Intent intent = new Intent(ActivityCommentsList.this, ActivitySignIn.class);
        startActivity(intent);
    }
}
