/*
 * Shows the state of one stored verification request, choosing its status text and which views are
 * visible from the verification's status string. Each resume registers one receiver for
 * card-sending and content-download broadcasts, reads all verifications from the local database
 * and, on the first pass, enqueues a ConnectionService request for the module's contents. When
 * that download finishes, the receiver runs the same rendering again from the database. For
 * terminated or rejected requests a button opens ActivityVerificationDetails so the form can be
 * sent again.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Verification;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.ArrayList;

public class ActivityVerificationStatus extends ActivityBase {


    private TextView userNameText;
    private TextView cardStatusText;
    private TextView cardDateText;
    private TextView cardNumberText;
    private LinearLayout adminMessageLayout;
    private Button sendAgainButton;
    private TextView adminCommentText;
    private String comment;
    private ArrayList<Verification> verificationList;
    private String name;
    private String author;
    private String cardStatus;
    private String cardDate;
    private String id;
    private Verification verification;
    private LinearLayout dateCardNumberLayout;
    private TextView additionalInfo;
    /**
     * Each constant is compared by exact, case-sensitive equals with verification.status;
     * newStatus, verifiedStatus, terminatedStatus and renewStatus pick the status text, and
     * rejectedStatus is handled separately after the texts are set.
     */
    private final String newStatus = "Nowe Zgłoszenie";
    private final String verifiedStatus = "Zweryfikowano";
    private final String terminatedStatus = "Po terminie";
    private final String rejectedStatus = "Odrzucono";
    private final String renewStatus = "Wniosek o przedłużenie";
    /**
     * Text put into cardStatusText, rebuilt on each initializeContent run.
     */
    String verificationStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_werification_status);

        userNameText = (TextView) findViewById(R.id.verification_status_user_name);
        cardStatusText = (TextView) findViewById(R.id.verification_status_card_active);
        cardDateText = (TextView) findViewById(R.id.verification_status_date);
        cardNumberText = (TextView) findViewById(R.id.verification_status_card_number);
        adminMessageLayout = (LinearLayout) findViewById(R.id.verification_message_layout);
        sendAgainButton = (Button) findViewById(R.id.verification_status_send_again);
        adminCommentText = (TextView) findViewById(R.id.verification_admin_message);
        dateCardNumberLayout = (LinearLayout) findViewById(R.id.date_card_numer_layout);
        additionalInfo = (TextView) findViewById(R.id.verification_additional_message_text);

        // navigateToForm reads verification, which is only set when the list is non-empty; the
        // button is made visible only for terminated or rejected statuses, and both of those need
        // a loaded verification.
        sendAgainButton.setOnClickListener(view -> navigateToForm());
    }

    @Override
    protected void onResume() {
        // Receivers are registered before initializeContent so that the broadcast from the
        // download it may start is caught; on API 33 and newer they are registered as not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter());
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter());
        }
        registerContentReceiver();
        initializeContent();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // One unregisterReceiver call removes every filter registered for mReceiver, including the
        // content filter added by registerContentReceiver.
        unregisterReceiver(mReceiver);
    }

    void navigateToForm() {
        Intent intent = new Intent(this, ActivityVerificationDetails.class);
        intent.putExtra("ignoreVerifications", true);
        // The next screen gets the raw status string, not the translated text.
        intent.putExtra("verificationStatus", verification.status);
        intent.putExtra("module_id", getModuleId());
        startActivity(intent);
    }

    private void initializeContent() {
        verificationList = mDb.getAllVerifications();
        // downloadCategoryContent raises contentRequestsCount before enqueueing, so a request is
        // sent here only while the counter is zero or less; the run triggered by the finished
        // download then reads the database without asking again.
        if (contentRequestsCount <= 0) {
            downloadCategoryContent();
        }
        // With an empty list, the progress wheel shown by the request stays up and no views are
        // filled until a later run finds data.
        if (!verificationList.isEmpty()) {
            hideProgressWheel();
            if (verificationList.size() > 1) {
                // the caller passes the index of the selected verification
                int index = getIntent().getIntExtra("id", 0);
                verification = verificationList.get(index);

            } else
                verification = verificationList.get(0);


            // Known statuses map to resource texts; any other status is shown as received. Each
            // run starts from the layout's visibilities, so a changed status shows its own views.
            dateCardNumberLayout.setVisibility(View.VISIBLE);
            additionalInfo.setVisibility(View.GONE);
            adminMessageLayout.setVisibility(View.GONE);
            sendAgainButton.setVisibility(View.GONE);
            // Example: status "Odrzucono" matches none of these branches and is shown as received;
            // the rejected block below then reveals the send-again button and hides the date and
            // number layout.
            if (verification.status.equals(newStatus)) {
                verificationStatus = getResources().getString(R.string.status_is_werificated_on_card);
                dateCardNumberLayout.setVisibility(View.GONE);
                additionalInfo.setVisibility(View.VISIBLE);
            } else if (verification.status.equals(verifiedStatus)) {
                verificationStatus = getResources().getString(R.string.status_card_active);
            } else if (verification.status.equals(terminatedStatus)) {
                verificationStatus = getResources().getString(R.string.card_terminated);
                sendAgainButton.setVisibility(View.VISIBLE);
                sendAgainButton.setText(getResources().getString(R.string.send_new_form));
            } else if (verification.status.equals(renewStatus)) {
                verificationStatus = "Złożono wniosek o przedłużenie Karty Mieszkańca";
                dateCardNumberLayout.setVisibility(View.GONE);
                additionalInfo.setVisibility(View.VISIBLE);
                sendAgainButton.setVisibility(View.GONE);
            } else
                verificationStatus = verification.status;

            userNameText.setText(verification.author);
            cardStatusText.setText(verificationStatus);
            cardDateText.setText(verification.valid_till);
            cardNumberText.setText(verification.name);
            comment = verification.admin_comment;
            // The admin comment is shown only for rejected requests and only when non-empty, and
            // it is parsed as HTML; the send-again button keeps its current text here, whereas the
            // terminated branch sets it.
            if (verification.status.equals(rejectedStatus)) {
                if (comment != null && !comment.isEmpty()) {
                    adminMessageLayout.setVisibility(View.VISIBLE);
                    adminCommentText.setText(Html.fromHtml(comment));
                }
                sendAgainButton.setVisibility(View.VISIBLE);
                dateCardNumberLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each finished module or category download runs initializeContent again through
     * downloadDataSuccess, reading the verifications from the database anew.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long categoryId) {
            super.onModuleOrCategoryContentsDownloaded(categoryId);
            downloadDataSuccess();
        }
    };

    protected void downloadDataSuccess() {
        initializeContent();
    }

    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        contentRequestsCount++;
        Intent intent = new Intent();
        // The token is read from preferences again on each request and is null if none is stored.
        mAccessToken = mPrefs.getString("access_token", null);

        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");

        intent.putExtra("module_id", getModuleId());
        intent.putExtra("token", mAccessToken);

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Adds the content-download filter to the same mReceiver that handles the card broadcasts.
     */
    protected void registerContentReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
    }

    protected void unregisterContentReceiver() {
        unregisterReceiver(mReceiver);
    }
}
