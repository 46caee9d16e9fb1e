/*
 * A sign-in screen that validates an email and password form and hands sign-in or password-reset
 * requests to ConnectionService as queued work. It then reacts to the result broadcasts. The
 * receiver is registered in onResume and unregistered in onPause, so result broadcasts sent while
 * the screen is paused never reach it. On success the progress wheel is hidden, and a sign-in
 * closes the screen while a reset shows a dialog. On failure the server's error text, or a generic
 * message, is shown. High-contrast colors are reapplied from the stored preference on create and
 * on every resume.
 */
package com.lorrorio.gminy.activities.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.airbnb.paris.Paris;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivitySignIn extends ActivityBase {
    private EditText etSignInEmail;
    private EditText etSignInPassword;
    private CoordinatorLayout rootLayout;
    private Button btnRegister;
    private Button btnSignIn;
    private TextView tvTitle;
    private TextView tvResetPassword;
    private ImageView ivLogo;


    /**
     * Each success override calls super before updating the UI. Failures are handled here only for
     * the sign-in and reset-password result actions, and every action still reaches super, whose
     * return value is passed back unchanged.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onSignedIn(long requestId) {
            super.onSignedIn(requestId);
            signInSuccess();
        }

        @Override
        protected void onPasswordReset(long requestId) {
            super.onPasswordReset(requestId);
            resetPasswordSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long requestId, String error, String errorMessage) {
            if (action.equals("com.lorrorio.gminy.sign_in_result") || action.equals("com.lorrorio.gminy.reset_password_result")) {
                dataSendError(errorMessage);
            }
            return super.onOperationFailed(action, requestId, error, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initToolbar();
        tvTitle = findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.signin_in);
        rootLayout = findViewById(R.id.coordinator_layout);

        etSignInEmail = findViewById(R.id.activity_login_ET_email);
        etSignInPassword = findViewById(R.id.activity_login_ET_password);
        btnRegister = findViewById(R.id.activity_login_BTN_register);
        btnSignIn = findViewById(R.id.activity_login_BTN_sign_in);
        ivLogo = findViewById(R.id.ivLogo);
        tvResetPassword = findViewById(R.id.activity_login_TV_reset_password);
        tvResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
        setupHighContrast();
    }

    @Override
    public void finish() {
        // When isSignedIn reports a signed-in user, a caller that started this screen for a result
        // gets RESULT_OK. Otherwise the result is left as set, which is RESULT_CANCELED by default
        // on Android.
        if (isSignedIn()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void setupHighContrast() {
        // The preference is re-read on every call (default false) and stored in the inherited
        // contrastStatus field.
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        // Both branches set the same set of views, so switching the preference between resumes
        // fully restores either look.
        if (contrastStatus) {
            ivLogo.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ColorStateList contrastColors = ColorStateList.valueOf(getResources().getColor(R.color.colorContrastYellow));
            ViewCompat.setBackgroundTintList(etSignInEmail, contrastColors);
            ViewCompat.setBackgroundTintList(etSignInPassword, contrastColors);
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvResetPassword.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etSignInEmail.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etSignInPassword.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etSignInPassword.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etSignInEmail.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            Paris.style(btnRegister).apply(R.style.Button_Constrast);
            Paris.style(btnSignIn).apply(R.style.Button_Constrast);

        } else {
            Paris.style(btnRegister).apply(R.style.AppTheme_Button);
            Paris.style(btnSignIn).apply(R.style.AppTheme_Button);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            ivLogo.clearColorFilter();
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            tvResetPassword.setTextColor(getResources().getColor(R.color.colorText));
            etSignInEmail.setTextColor(getResources().getColor(R.color.colorText));
            etSignInPassword.setTextColor(getResources().getColor(R.color.colorText));
            etSignInPassword.setHintTextColor(getResources().getColor(R.color.colorText));
            etSignInEmail.setHintTextColor(getResources().getColor(R.color.colorText));
            ViewCompat.setBackgroundTintList(etSignInEmail, colorStateList);
            ViewCompat.setBackgroundTintList(etSignInPassword, colorStateList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupHighContrast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
            // cannot deliver these actions to it.
            registerReceiver(mReceiver, mReceiver.getSignInIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            // The same receiver is registered under two filters. The single unregisterReceiver in
            // onPause removes both registrations.
            registerReceiver(mReceiver, mReceiver.getResetPasswordIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getSignInIntentFilter());
            registerReceiver(mReceiver, mReceiver.getResetPasswordIntentFilter());
        }
        // This hides any wheel left showing from a request whose result broadcast arrived while
        // the receiver was unregistered.
        hideProgressWheel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Takes a View argument, the signature that XML onClick handlers use. No click listener is set
     * on the buttons in this class.
     */
    public void onSignInClicked(View v) {
        signIn();
    }

    public void onRegisterClicked(View v) {
        goToRegistration();
    }

    /**
     * The empty-field check runs first, so an empty email reports missing fields rather than a bad
     * format. Both checks use the value returned by getTrimmedString.
     */
    private boolean isFormValid() {
        if (TextUtils.isEmpty(getTrimmedString(etSignInEmail)) || TextUtils.isEmpty(getTrimmedString(etSignInPassword))) {
            showMessage(R.string.fill_all_fields_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getTrimmedString(etSignInEmail)).matches()) {
            showMessage(R.string.wrong_email_format);
            return false;
        }
        return true;
    }

    /**
     * The email typed into the dialog is checked with the same email pattern as the form. Only a
     * match enqueues the reset request; otherwise a format message is shown.
     */
    private void resetPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.password_reset_title);
        // The EditText is wrapped in a FrameLayout so its margin layout params take effect inside
        // the dialog's custom view.
        FrameLayout container = new FrameLayout(this);
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_padding);
        final EditText etMail = new EditText(this);
        etMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etMail.setHint(R.string.hint_email);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        etMail.setLayoutParams(params);
        container.addView(etMail);
        alert.setView(container);

        alert.setPositiveButton(R.string.reset_password, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (Patterns.EMAIL_ADDRESS.matcher(getTrimmedString(etMail)).matches()) {
                    sendResetPasswordRequest(getTrimmedString(etMail));
                    dialog.dismiss();
                } else {
                    showMessage(R.string.wrong_email_format);
                }
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
    }

    private void goToRegistration() {
        Intent toRegistration = new Intent(this, ActivityRegister.class);
        startActivity(toRegistration);
    }

    /**
     * The wheel stays visible until resetPasswordSuccess or dataSendError runs from a broadcast,
     * or until the next onResume.
     */
    private void sendResetPasswordRequest(String email) {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.reset_password_action");
        intent.putExtra("email", email);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * An invalid form sends nothing and shows no wheel. Both email and password are sent as
     * returned by getTrimmedString.
     */
    private void signIn() {
        if (isFormValid()) {
            showProgressWheel();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.sign_in_action");
            intent.putExtra("email", getTrimmedString(etSignInEmail));
            intent.putExtra("password", getTrimmedString(etSignInPassword));
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    private void resetPasswordSuccess() {
        hideProgressWheel();
        messageDialog(R.string.new_password_sent);
    }

    /**
     * finish goes through the override above, so the caller receives RESULT_OK if isSignedIn is
     * true at that point.
     */
    private void signInSuccess() {
        hideProgressWheel();
        checkSendFCMToken();
        Toast.makeText(this, R.string.sign_in_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A null or empty message falls back to the generic send-error string; any other text is shown
     * as received.
     */
    private void dataSendError(String errorMessage) {
        hideProgressWheel();
        if (errorMessage == null || errorMessage.length() <= 0)
            showMessage(R.string.error_sending_data);
        else
            showMessage(errorMessage);
    }


}
