/*
 * Collects registration details on the shared ActivityUserData form and submits them to
 * ConnectionService as a register job. The outcome reaches the screen in one of two ways: live
 * through mReceiver while the activity is resumed, or on resume from RegistrationStatus JSON
 * stored under registration_status in default shared preferences. Both paths end in
 * registrationSuccess, whose non-cancelable dialog closes the screen on OK, or in
 * registrationError. The receiver removes that key on every broadcast, and checkRegistrationStatus
 * removes it before use, so a stored result is acted on at most once. Validation also requires the
 * terms checkbox, and setupHighContrast restyles the form on create and on resume.
 */
package com.lorrorio.gminy.activities.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.airbnb.paris.Paris;
import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRegister extends ActivityUserData
{
    private Button btnRegister;
    private CoordinatorLayout coordinatorLayout;
    private TextView tvPrivacyPolicy, tvTerms, tvTitle;
    private CheckBox mCBUserAcceptTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initToolbar();
        tvTitle = findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.registration_title);
        mCBUserAcceptTerms = findViewById(R.id.user_data_CB_terms_accept);
        btnRegister = findViewById(R.id.activity_register_BTN_register);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        tvPrivacyPolicy = findViewById(R.id.user_data_TV_privacy_policy);
        tvTerms = findViewById(R.id.user_data_TV_terms);
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                register();
            }
        });

        findViewById(R.id.user_data_TV_terms).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTerms();
            }
        });

        findViewById(R.id.user_data_TV_privacy_policy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPrivacyPolicy();
            }
        });

        // Must run after every findViewById above, because setupHighContrast styles those views
        // directly.
        setupHighContrast();
    }

    /**
     * Reads the contrast flag into contrastStatus and restyles each view. Paris swaps whole style
     * resources on the button, radio buttons, checkbox and edit texts, and both branches cover the
     * same views, so either mode fully replaces the other.
     */
    private void setupHighContrast()
    {
        // high contrast mode
        contrastStatus = prefs.getBoolean("high_contrast_status", false);

        if (contrastStatus)
            setTheme(R.style.AppThemeHighContrast);
        else
            setTheme(R.style.AppTheme);

        if (contrastStatus)
        {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPrivacyPolicy.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTerms.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            Paris.style(btnRegister).apply(R.style.Button_Constrast);
            Paris.style(rbUserSexMale).apply(R.style.RadioButtonContrast);
            Paris.style(rbUserSexFemale).apply(R.style.RadioButtonContrast);
            Paris.style(mCBUserAcceptTerms).apply(R.style.CheckBoxContrast);

            Paris.style(etUserCity).apply(R.style.EditTextContrast);
            Paris.style(etUserName).apply(R.style.EditTextContrast);
            Paris.style(etUserSurname).apply(R.style.EditTextContrast);
            Paris.style(etUserEmail).apply(R.style.EditTextContrast);
            Paris.style(etUserPassword).apply(R.style.EditTextContrast);
            Paris.style(etUserPasswordRepeat).apply(R.style.EditTextContrast);
            Paris.style(etUserNick).apply(R.style.EditTextContrast);
            Paris.style(etUserPhone).apply(R.style.EditTextContrast);
            Paris.style(etUserDistrict).apply(R.style.EditTextContrast);
            Paris.style(etUserBirthDate).apply(R.style.EditTextContrast);
        }
        else
        {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            tvTerms.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvPrivacyPolicy.setTextColor(getResources().getColor(R.color.colorPrimary));
            Paris.style(btnRegister).apply(R.style.AppTheme_Button);
            Paris.style(rbUserSexMale).apply(R.style.AppTheme_RadioButton);
            Paris.style(rbUserSexFemale).apply(R.style.AppTheme_RadioButton);
            Paris.style(mCBUserAcceptTerms).apply(R.style.AppTheme_CheckBox);

            Paris.style(etUserCity).apply(R.style.AppTheme_EditText);
            Paris.style(etUserName).apply(R.style.AppTheme_EditText);
            Paris.style(etUserSurname).apply(R.style.AppTheme_EditText);
            Paris.style(etUserEmail).apply(R.style.AppTheme_EditText);
            Paris.style(etUserPassword).apply(R.style.AppTheme_EditText);
            Paris.style(etUserPasswordRepeat).apply(R.style.AppTheme_EditText);
            Paris.style(etUserNick).apply(R.style.AppTheme_EditText);
            Paris.style(etUserPhone).apply(R.style.AppTheme_EditText);
            Paris.style(etUserDistrict).apply(R.style.AppTheme_EditText);
            Paris.style(etUserBirthDate).apply(R.style.AppTheme_EditText);
        }
        setContrastBackButtonToolbar();
    }

    /**
     * The terms check runs only when every inherited check has passed, so its message never
     * appears for a form that already failed.
     */
    @Override
    protected boolean isFormValid(boolean passwordRequired)
    {
        boolean isFormValid = super.isFormValid(passwordRequired);
        if (isFormValid)
        {
            if (!mCBUserAcceptTerms.isChecked())
            {
                showMessage(R.string.terms_accept_error);
                isFormValid = false;
            }
        }
        return isFormValid;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; older releases lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getRegisterIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            registerReceiver(mReceiver, mReceiver.getRegisterIntentFilter());
        }

        // The receiver is registered before the stored status is checked, so later results are
        // handled live, while an earlier stored one is read from preferences.
        setupHighContrast();
        checkRegistrationStatus();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Balances the registration made in onResume; while the activity is paused, register
        // results do not reach this receiver.
        unregisterReceiver(mReceiver);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            super.onReceive(context, intent);
            // remove registration status from the preferences after receiving any broadcast
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Clearing the key here keeps checkRegistrationStatus from replaying, on the next
            // resume, a result that was already delivered live.
            prefs.edit().remove("registration_status").apply();
        }

        @Override
        protected void onRegistered(final long requestId)
        {
            super.onRegistered(requestId);
            // requestId is not checked, so any successful register broadcast opens the success
            // dialog.
            registrationSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long requestId, String errorType, String errorMessage)
        {
            // Only register failures reach the UI; every failure still goes to super, and its
            // result is returned.
            if (action.equals("com.lorrorio.gminy.register_result"))
                registrationError(errorMessage);
            return super.onOperationFailed(action, requestId, errorType, errorMessage);
        }
    };

    /**
     * Replays a stored registration result. The key is removed before parsing, so a result is used
     * only once, and an empty stored string is dropped without a message.
     */
    private void checkRegistrationStatus()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // check if registration results have been saved to the preferences
        if (prefs.contains("registration_status"))
        {
            // get and remove the registration results from the preferences
            String responseData = prefs.getString("registration_status", null);
            prefs.edit().remove("registration_status").apply();
            if (!TextUtils.isEmpty(responseData))
            {
                // Gson fills the final fields by reflection. For example, {"success":false} leaves
                // error null, so registrationError shows the generic send error.
                RegistrationStatus registrationStatus = new Gson().fromJson(responseData, RegistrationStatus.class);
                if (registrationStatus.success)
                    registrationSuccess();
                else
                    registrationError(registrationStatus.error);
            }
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.activity_register;
    }

    /**
     * The shape of the JSON stored under registration_status: success picks the dialog or the
     * error path, and error carries the server message, which may be null or empty.
     */
    public static class RegistrationStatus
    {
        final boolean success;
        final String error;

        public RegistrationStatus(boolean success, String error)
        {
            this.success = success;
            this.error = error;
        }
    }

    /**
     * Opens the terms URL from resources in any app that handles ACTION_VIEW; if there is none,
     * startActivity throws ActivityNotFoundException and a message is shown instead.
     */
    private void showTerms()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_terms)));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }

    /**
     * Works the same way as showTerms, for the privacy policy URL.
     */
    private void showPrivacyPolicy()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }

    private void register()
    {
        // true makes the base class require the password.
        if (isFormValid(true))
        {
            showProgressWheel();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.register_action");
            // The base class copies the form values into the Intent, and the returned Intent is
            // enqueued; the result comes back through mReceiver or the stored status.
            intent = fillIntentWithUserData(intent);
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * The dialog cannot be cancelled, so the screen closes only through OK, after the user has
     * seen the success message.
     */
    private void registrationSuccess()
    {
        hideProgressWheel();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityRegister.this);
        alertDialogBuilder.setTitle(R.string.create_account_success_title);
        alertDialogBuilder.setMessage(R.string.create_account_success_message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * A non-empty server message is shown as is; null or empty falls back to the generic send
     * error, so every failure produces a message.
     */
    private void registrationError(String errorMessage)
    {
        hideProgressWheel();
        if (errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_sending_data);
    }
}
