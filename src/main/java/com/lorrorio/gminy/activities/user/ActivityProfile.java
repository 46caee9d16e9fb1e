/*
 * Shows and edits the signed-in user's profile on top of the ActivityUserData form. onCreate asks
 * ConnectionService for the profile, and mReceiver's callbacks route each result: a download fills
 * the form from JSON cached in mPrefs, an update or delete closes the screen, and a failure shows
 * a message. Every request shows the progress wheel first, and each of those result paths hides
 * it. The receiver is registered in onResume and unregistered in onPause, so results are handled
 * only while the activity is resumed. setupHighContrast applies the colours on create and again on
 * every resume.
 */
package com.lorrorio.gminy.activities.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.airbnb.paris.Paris;
import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityProfile extends ActivityUserData
{
    private CoordinatorLayout coordinatorLayout;
    private TextView tvDeleteAccount, tvTitle;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();
        tvTitle = findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.user_profile);
        // Starts the download at once; the wheel stays up until onProfileDownload fills the form
        // or a get_profile failure reaches connectionError.
        downloadProfile();

        // The email field is filled from the profile but locked, so it cannot be edited on this
        // screen.
        etUserEmail.setEnabled(false);

        btnSave = findViewById(R.id.activity_profile_BTN_update);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateProfile();
            }
        });

        tvDeleteAccount = findViewById(R.id.activity_profile_TV_delete_account);
        tvDeleteAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteProfile();
            }
        });

        // Must run after every findViewById above, because setupHighContrast touches btnSave,
        // tvTitle and tvDeleteAccount directly; calling it earlier would throw
        // NullPointerException.
        setupHighContrast();
    }

    /**
     * Recolours the screen from the inherited contrastStatus flag. Both branches set the same
     * views, so switching modes in either direction fully overwrites the previous look.
     */
    private void setupHighContrast()
    {
        if (contrastStatus)
            setTheme(R.style.AppThemeHighContrast);
        else
            setTheme(R.style.AppTheme);

        if (contrastStatus)
        {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorContrastYellow));
            ViewCompat.setBackgroundTintList(mCBAllowCommunications,colorStateList);
            Paris.style(btnSave).apply(R.style.Button_Constrast);
            // Birth date and city get their text colour, while the remaining edit fields get only
            // their hint colour.
            etUserBirthDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserCity.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserDistrict.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserEmail.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserName.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserNick.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPassword.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPasswordRepeat.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPesel.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPhone.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserSurname.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDeleteAccount.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        }
        else
        {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
            ViewCompat.setBackgroundTintList(mCBAllowCommunications,colorStateList);
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            Paris.style(btnSave).apply(R.style.AppTheme_Button);
            etUserBirthDate.setTextColor(getResources().getColor(R.color.colorText));
            etUserCity.setTextColor(getResources().getColor(R.color.colorText));
            etUserDistrict.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserEmail.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserName.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserNick.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPassword.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPasswordRepeat.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPesel.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPhone.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserSurname.setHintTextColor(getResources().getColor(R.color.colorText));
            tvDeleteAccount.setTextColor(getResources().getColor(R.color.colorText));
        }

        setContrastBackButtonToolbar();
    }

    /**
     * Re-applies the colours on each return to the foreground, then registers mReceiver for the
     * profile get, update and delete results.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // high contrast mode
        setupHighContrast();

        // From API 33 the overload with RECEIVER_NOT_EXPORTED is used, so only broadcasts from
        // this app reach the receiver; earlier releases lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getGetUpdateDeleteProfileIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            registerReceiver(mReceiver, mReceiver.getGetUpdateDeleteProfileIntentFilter());
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Matches the registerReceiver call in onResume one to one; the lifecycle pairs them, and
        // unregistering a receiver that is not registered would throw IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    /**
     * Each callback first lets the base receiver do its own handling through super, then drives
     * this screen's UI.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver()
    {
        @Override
        protected void onProfileUpdated(long id)
        {
            super.onProfileUpdated(id);
            updateSuccess();
        }

        @Override
        protected void onProfileDeleted(long id)
        {
            super.onProfileDeleted(id);
            profileDeleted();
        }

        @Override
        protected void onProfileDownload(long id)
        {
            super.onProfileDownload(id);
            // The form is read back from preferences, not from the broadcast, and the id is not
            // used here.
            fillUserData();
        }

        @Override
        protected boolean onOperationFailed(String action, long requestId, String errorType, String errorMessage)
        {
            // Only download, update and delete failures reach the UI here. Every failure is still
            // passed to super, and its result is returned.
            if (action.equals("com.lorrorio.gminy.get_profile_result") || action.equals("com.lorrorio.gminy.update_profile_result") || action.equals("com.lorrorio.gminy.delete_profile_result"))
                connectionError(errorMessage, action);
            return super.onOperationFailed(action, requestId, errorType, errorMessage);
        }
    };

    @Override
    public int getLayoutResource()
    {
        return R.layout.activity_profile_update;
    }

    /**
     * Fills the form from the user JSON stored under user_data_full. A missing or empty value, or
     * JSON that Gson turns into null, leaves the fields unchanged, but the wheel is hidden in
     * every case.
     */
    private void fillUserData()
    {
        hideProgressWheel();
        final String responseData = mPrefs.getString("user_data_full", null);
        if (!TextUtils.isEmpty(responseData))
        {
            ResponseUserData responseUserData = new Gson().fromJson(responseData, ResponseUserData.class);
            if (responseUserData != null)
            {
                etUserNick.setText(responseUserData.username);
                etUserName.setText(responseUserData.name);
                etUserSurname.setText(responseUserData.surname);
                etUserEmail.setText(responseUserData.email);
                etUserPhone.setText(responseUserData.phone);
                etUserPesel.setText(responseUserData.pesel);
                etUserCity.setText(responseUserData.city);
                etUserDistrict.setText(responseUserData.district);
                etUserBirthDate.setText(responseUserData.birth);
                // The sex radio button is chosen by exact match against the buttons' labels. For
                // example, a stored value equal to the male button's text checks only that button,
                // and a value matching neither label checks nothing.
                if (!TextUtils.isEmpty(responseUserData.sex))
                {
                    if (responseUserData.sex.equals(rbUserSexMale.getText().toString()))
                        rbUserSexMale.setChecked(true);
                    else if (responseUserData.sex.equals(rbUserSexFemale.getText().toString()))
                        rbUserSexFemale.setChecked(true);
                }
            }
        }
    }

    /**
     * Enqueues the get-profile job; the answer arrives later through mReceiver as
     * onProfileDownload or as a failure.
     */
    private void downloadProfile()
    {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_profile_action");
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void updateProfile()
    {
        // Validates with passwordRequired set to false, unlike registration, which passes true.
        if (isFormValid(false))
        {
            showProgressWheel();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.update_profile_action");
            // The form values go into the Intent, and the returned Intent is the one that gets
            // enqueued.
            intent = fillIntentWithUserData(intent);
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * Asks for confirmation first. The dialog cannot be cancelled by back or an outside touch,
     * Cancel only closes it, and only OK shows the wheel and enqueues the delete job.
     */
    private void deleteProfile()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(ActivityProfile.this).setCancelable(false).setMessage(R.string.are_you_sure_to_delete_profile).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showProgressWheel();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ConnectionService.class);
                intent.setAction("com.lorrorio.gminy.delete_profile_action");
                ConnectionService.enqueueWork(getApplicationContext(), intent);
            }
        }).setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    /**
     * A successful update closes the screen without setting a result, so the caller receives
     * RESULT_CANCELED, unlike after profileDeleted.
     */
    private void updateSuccess()
    {
        hideProgressWheel();
        finish();
    }

    private void profileDeleted()
    {
        hideProgressWheel();
        // RESULT_OK lets the starting activity tell a deletion apart from every other way this
        // screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * onOperationFailed calls this only for the three profile actions, so every call shows either
     * the server text or one generic message.
     */
    private void connectionError(String errorMessage, String action)
    {
        hideProgressWheel();
        // A non-empty server message wins. Otherwise the action picks a generic message.
        if (errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else if ("com.lorrorio.gminy.update_profile_result".equals(action))
            showMessage(R.string.error_sending_data);
        else if ("com.lorrorio.gminy.delete_profile_result".equals(action))
            showMessage(R.string.error_delete_data);
        else if ("com.lorrorio.gminy.get_profile_result".equals(action))
            showMessage(R.string.error_loading_data);
    }
}
