/*
 * Shows a verification form (name, email, phone, PESEL, card photo and three consent checkboxes)
 * and either submits it to ConnectionService or forwards to another screen. onCreate wires the
 * views and keeps the form hidden behind a progress wheel. onResume registers mReceiver and calls
 * initializeContent, which either reveals the form at once or enqueues a category-content
 * download. When that download's broadcast arrives, downloadDataSuccess reads the stored
 * verifications and, by their count, shows the form or hands over to ActivityVerificationStatus or
 * ActivityVerificationList. Pressing send validates the form and enqueues a create or renew
 * request; the send broadcast then triggers cardSendSuccess, which shows a dialog and navigates
 * away after three seconds.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Verification;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.ImagePicker;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ImagePicker.FilesChooser so the picker can call back showProgress, hideProgress and
 * parseNewFile while the user picks the card photo.
 */
public class ActivityVerificationDetails extends ActivityBase implements ImagePicker.FilesChooser {
    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_COMPANY_ID = "company_id";
    /**
     * When the launching intent's verificationStatus extra equals this value, the send button
     * renews instead of creating.
     */
    private final String terminatedStatus = "Po terminie";
    private EditText nameText;
    private EditText emailText;
    private EditText phoneText;
    private EditText peselText;
    private long mModuleId;
    private long mCompanyId;
    private Button buttonSend;
    private File imageFile;
    private TextView cardAcceptTextView;
    private TextView policyAcceptTextView;
    private TextView documentListTextView;
    private ImageView cardPhoto;
    private AppCompatCheckBox termsAcceptCheckbox;
    private AppCompatCheckBox policyAcceptCheckbox;
    private AppCompatCheckBox dataAcceptCheckbox;
    private TextView titleTV;
    private String documentsList;
    private ArrayList<Verification> verificationList;
    private String rules;
    private String privacy;
    private boolean isOpened;
    private ImageView logo;
    private TextView appTitle;
    /**
     * Static, and assigned the application context rather than the activity on each onCreate.
     */
    public static Context ctx;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Read from the launching intent; when true the stored verifications are not consulted and the
     * form is shown as soon as content is initialised.
     */
    private boolean ignoreVerifications;
    /**
     * May be null when the extra is absent, which selects createVerification on send.
     */
    private String verificationStatus;

    /**
     * One receiver object handles three broadcast kinds: card sent, renewed card sent and module
     * or category contents downloaded; onResume registers it once for each of those filters.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onCardSend(long moduleId) {
            super.onCardSend(moduleId);
            cardSendSuccess();
        }

        @Override
        protected void onRenewCardSend(long moduleId) {
            super.onRenewCardSend(moduleId);
            cardSendSuccess();
        }

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long moduleId) {
            super.onModuleOrCategoryContentsDownloaded(moduleId);
            downloadDataSuccess();
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Hands the permission outcome to imagePicker before the base class handles it.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Built at field initialisation with this activity as both host and FilesChooser callback, so
     * it exists before onCreate attaches the cardPhoto click listener.
     */
    private final ImagePicker imagePicker = new ImagePicker(this, this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are routed to imagePicker first; a chosen file comes back through
        // parseNewFile.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_verification);
        this.ignoreVerifications = this.getIntent().getBooleanExtra("ignoreVerifications", false);
        this.verificationStatus = this.getIntent().getStringExtra("verificationStatus");
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        // Hidden until downloadDataSuccess decides this screen should show the form; without this
        // a user who already has verifications would briefly see a form that is then replaced by
        // another activity.
        coordinatorLayout.setVisibility(View.GONE);
        logo = findViewById(R.id.activity_details_verification_logo);
        appTitle = findViewById(R.id.activity_details_verification_title);
        logo.setImageResource(R.drawable.herb);
        String str = getResources().getString(R.string.app_name);
        // Title is the app name with every "!go" removed and outer spaces trimmed.
        str = str.replace("!go", "").trim();
        appTitle.setText(str);

        ctx = getApplicationContext();
        termsAcceptCheckbox = findViewById(R.id.activity_details_verification_terms_accept_checkbox);
        policyAcceptCheckbox = findViewById(R.id.activity_details_verification_policy_accept_checkbox);
        dataAcceptCheckbox = findViewById(R.id.activity_details_verification_data_accept_checkbox);

        termsAcceptCheckbox.setButtonTintList(ColorStateList.valueOf(getBaseContext().getColor(R.color.colorWhite)));
        policyAcceptCheckbox.setButtonTintList(ColorStateList.valueOf(getBaseContext().getColor(R.color.colorWhite)));
        dataAcceptCheckbox.setButtonTintList(ColorStateList.valueOf(getBaseContext().getColor(R.color.colorWhite)));

        buttonSend = findViewById(R.id.activity_details_verification_send_button);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null-safe comparison: a missing status falls through to createVerification.
                if (verificationStatus != null && verificationStatus.equals(terminatedStatus)) {
                    renewVerification();
                }
                else {
                    createVerification();
                }
            }
        });
        nameText = findViewById(R.id.activity_details_verification_name);
        emailText = findViewById(R.id.activity_details_verification_email);
        phoneText = findViewById(R.id.activity_details_verification_phone);
        peselText = findViewById(R.id.activity_details_verification_pesel);
        cardPhoto = findViewById(R.id.activity_details_verification_cardPhoto);
        cardAcceptTextView = findViewById(R.id.activity_details_verification_terms_accept_text);
        policyAcceptTextView = findViewById(R.id.activity_details_verification_policy_text);
        documentListTextView = findViewById(R.id.activity_details_verification_documents_list);
        // Tapping the photo starts the picker; the chosen file arrives later in parseNewFile.
        cardPhoto.setOnClickListener(view -> imagePicker.tryOpenFiles());

        fillUserData();
        verificationList = mDb.getAllVerifications();

        documentListTextView.setOnClickListener(v -> showTerms("documentsList"));

        String acceptText = cardAcceptTextView.getText().toString();
        cardAcceptTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text as SPANNABLE makes getText return a Spannable, which the cast below
        // relies on; LinkMovementMethod is what makes a ClickableSpan react to taps.
        cardAcceptTextView.setText(acceptText, TextView.BufferType.SPANNABLE);
        cardAcceptTextView.setLinkTextColor(Color.parseColor("#FFFFFF"));
        Spannable mySpannable = (Spannable) cardAcceptTextView.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                showTerms("rules");
            }
        };
        // The link runs from character offset 26 to the end of the layout text, so only that tail
        // opens the rules; the text must be at least 26 characters long or setSpan throws.
        mySpannable.setSpan(myClickableSpan, 26, acceptText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String policyText = policyAcceptTextView.getText().toString();
        policyAcceptTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyAcceptTextView.setText(policyText, TextView.BufferType.SPANNABLE);
        policyAcceptTextView.setLinkTextColor(Color.parseColor("#FFFFFF"));
        Spannable policySpannable = (Spannable) policyAcceptTextView.getText();
        ClickableSpan policyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showTerms("privacy");
            }
        };

        // Same pattern for the privacy link, starting at offset 20 of its layout text.
        policySpannable.setSpan(policyClickableSpan, 20, policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The wheel stays until downloadDataSuccess hides it on a path that reveals the form.
        showProgressWheel();
        this.isOpened = false;
    }

    @Override
    public void onResume() {
        // On API 33 and above a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getSendCardIntentFilter());
            registerReceiver(mReceiver, mReceiver.getSendRenewCardIntentFilter());
        }
        // The content filter is registered before initializeContent may enqueue a download, so the
        // download's broadcast has a listener when it is sent.
        registerContentReceiver();
        initializeContent();
        // The sync task starts on every resume, and again from each showTerms call.
        new SyncDataCouncilsRules().execute();
        super.onResume();
    }

    /**
     * Routes by the number of stored verifications: zero shows the form, one opens
     * ActivityVerificationStatus, more opens ActivityVerificationList, and the last two finish
     * this activity. With ignoreVerifications the count is ignored and the form shows. A null list
     * matches no branch, so nothing changes.
     */
    protected void downloadDataSuccess() {
        verificationList = mDb.getAllVerifications();
        if (this.ignoreVerifications) {
            hideProgressWheel();
            coordinatorLayout.setVisibility(View.VISIBLE);
        } else {
            if (verificationList != null && verificationList.size() == 0) {
                hideProgressWheel();
                coordinatorLayout.setVisibility(View.VISIBLE);
            }

            if (verificationList != null && verificationList.size() == 1) {
                // Only the single-verification route also passes category_id.
                Intent intent = new Intent(this, ActivityVerificationStatus.class);
                intent.putExtra("module_id", getModuleId());
                intent.putExtra("category_id", getParentCategoryId());
                startActivity(intent);
                finish();
            } else {
                if (verificationList != null && verificationList.size() > 1) {
                    Intent intent = new Intent(this, ActivityVerificationList.class);
                    intent.putExtra("module_id", getModuleId());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: required fields, terms
     * and privacy boxes, data box, photo, then PESEL length. Fields are trimmed first, so
     * whitespace-only input counts as empty.
     */
    boolean isFormValid() {
        if (
                TextUtils.isEmpty(getTrimmedString(nameText)) ||
                        TextUtils.isEmpty(getTrimmedString(emailText)) ||
                        TextUtils.isEmpty(getTrimmedString(phoneText)) ||
                        TextUtils.isEmpty(getTrimmedString(peselText))
        ) {
            showMessage(R.string.fill_all_required_fields);
            return false;
        }

        if (!termsAcceptCheckbox.isChecked() || !policyAcceptCheckbox.isChecked()) {
            showMessage(R.string.terms_policy_accept_error);
            return false;
        }

        if (!dataAcceptCheckbox.isChecked()) {
            showMessage(R.string.data_accept_error);
            return false;
        }

        if (imageFile == null) {
            showMessage(R.string.report_photo_error);
            return false;
        }

        // Only the trimmed length is checked, not the characters: "12345678901" passes,
        // "1234567890" fails.
        if (getTrimmedString(peselText).length() != 11) {
            showMessage(R.string.pesel_wrong_length);
            return false;
        }

        return true;
    }

    /**
     * Enqueues a send-card job for ConnectionService; the outcome comes back as the broadcast
     * handled by mReceiver.onCardSend. If validation fails nothing is sent and no wheel is shown.
     */
    private void createVerification() {
        if (isFormValid()) {
            showProgressWheel();
            Log.i("______CREATE", "CREATE VERIFICATION");

            String pesel = getTrimmedString(peselText);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.send_card_form_action");
            // The module id comes from the launching intent's module_id extra, defaulting to 0
            // when absent, not from getModuleId.
            intent.putExtra(EXTRA_MODULE_ID, getIntent().getLongExtra(EXTRA_MODULE_ID, 0));
            intent.putExtra("pesel", pesel);
            intent.putExtra("file_path", imageFile.getAbsolutePath());
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * Identical to createVerification except for the renew action, whose result arrives through
     * onRenewCardSend.
     */
    private void renewVerification() {
        if (isFormValid()) {
            showProgressWheel();
            Log.i("______RENEW", "RENEW VERIFICATION");
            String pesel = getTrimmedString(peselText);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.send_renew_card_form_action");
            intent.putExtra(EXTRA_MODULE_ID, getIntent().getLongExtra(EXTRA_MODULE_ID, 0));
            intent.putExtra("pesel", pesel);
            intent.putExtra("file_path", imageFile.getAbsolutePath());
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    @Override
    public void showProgress() {
        showProgressWheel();
    }

    @Override
    public void hideProgress() {
        hideProgressWheel();
    }

    @Override
    public void parseNewFile(final File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getApplication(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            if (file.exists()) {

                // Percent-escapes added by Uri.fromFile are decoded before the string is handed to
                // the image loader.
                ImageLoaderHelper.getImageLoaderInstance(getApplicationContext()).displayImage(Uri.decode(Uri.fromFile(file).toString()), cardPhoto);
                imageFile = file;
                cardPhoto.getLayoutParams().height = 600;
                cardPhoto.getLayoutParams().width = 600;
                cardPhoto.requestLayout();
            }
        }
    }

    /**
     * Prefills name, email and phone from the user_data_full JSON in preferences. The name is
     * name, a space, then surname, and all three fields are set only when that string is not
     * blank; for example, empty name and surname give " ", which trims to empty, so nothing is
     * filled. PESEL is never prefilled.
     */
    private void fillUserData() {
        String userDataJson = mPrefs.getString("user_data_full", null);
        if (!TextUtils.isEmpty(userDataJson)) {
            Gson g = new Gson();
            ResponseUserData userData = g.fromJson(userDataJson, ResponseUserData.class);
            if (userData != null) {
                String name = userData.name + " " + userData.surname;
                if (!TextUtils.isEmpty(name.trim())) {
                    nameText.setText(name);
                    emailText.setText(userData.email);
                    phoneText.setText(userData.phone);
                }
            }
        }
    }

    /**
     * item picks which council text ActivityVerificationRules shows: rules, privacy or
     * documentsList; the sync task is started again before the screen opens.
     */
    private void showTerms(String item) {
        new SyncDataCouncilsRules().execute();
        Intent intent = new Intent(this, ActivityVerificationRules.class);
        intent.putExtra("text", item);
        startActivity(intent);
    }

    /**
     * Shows a confirmation dialog, then after 3000 ms navigates by the count in verificationList,
     * which this method does not reload: zero or one opens ActivityVerificationStatus, more opens
     * ActivityVerificationList. The Handler uses the calling thread's looper, so the runnable runs
     * on that same thread.
     */
    private void cardSendSuccess() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_werification, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        Handler handler = new Handler();
        Runnable run = () -> {
            if (verificationList.isEmpty() || verificationList.size() == 1) {
                Intent intent = new Intent(this, ActivityVerificationStatus.class);
                intent.putExtra("module_id", getModuleId());
                startActivity(intent);
                finish();
            } else if (verificationList.size() > 1) {
                Intent intent = new Intent(this, ActivityVerificationList.class);
                intent.putExtra("module_id", getModuleId());
                startActivity(intent);
                finish();
            }
            dialog.cancel();
            // After finish is requested, the dialog is dismissed and the content replaced by
            // dialog_custom_layout while the activity closes.
            setContentView(R.layout.dialog_custom_layout);
        };
        handler.postDelayed(run, 3000);
    }

    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        this.contentRequestsCount++;

        Intent intent = new Intent();

        mAccessToken = mPrefs.getString("access_token", null);

        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra(EXTRA_MODULE_ID, getModuleId());
        intent.putExtra("token", mAccessToken);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * With ignoreVerifications no download is made and downloadDataSuccess is called directly to
     * show the form; otherwise a download starts only while contentRequestsCount is zero or less.
     */
    private void initializeContent() {
        if (!this.ignoreVerifications) {
            verificationList = mDb.getAllVerifications();

            if (this.contentRequestsCount <= 0) {
                downloadCategoryContent();
            }
        } else {
            this.downloadDataSuccess();
        }
    }

    /**
     * Adds the content-download filter to the same receiver object that already listens for card
     * broadcasts.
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
