/*
 * Settings screen with one switch that stores the high-contrast preference other screens read, and
 * recolors this screen at once. onCreate sets the switch from the stored value before attaching
 * the listener, so that initial setChecked writes nothing back. Each later change stores the value
 * and reruns setContrast, which onResume also calls.
 */
package com.lorrorio.gminy.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;

public class SettingsActivity extends ActivityBase {
    boolean contrastStatus;
    private Toolbar toolbar;
    private TextView tvContrast;
    private TextView titleTV;
    private RelativeLayout relativeLayout;
    private Switch highContrastSwitch;
    private Window window;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();

        highContrastSwitch = (Switch) findViewById(R.id.switchHighContrast);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        tvContrast = (TextView) findViewById(R.id.tvHighContrast);
        window = this.getWindow();

        final SharedPreferences prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        highContrastSwitch.setChecked(contrastStatus);

        titleTV = (TextView)findViewById(R.id.toolbar_TV_title);
        titleTV.setText("Ustawienia");

        highContrastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("high_contrast_status", isChecked).apply();
                // Reading back right after apply yields isChecked, because apply updates the
                // in-memory preferences immediately and writes to disk later.
                contrastStatus = prefs.getBoolean("high_contrast_status", false);
                setContrast();
            }
        });
    }

    /**
     * Colors the toolbar, title, background, label and status bar for the current contrastStatus,
     * then calls setContrastBackButtonToolbar from the base class.
     */
    private void setContrast(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(colorInt);
        }

        if(!contrastStatus){
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvContrast.setTextColor(getResources().getColor(R.color.colorText));
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        } else {
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            relativeLayout.setBackgroundColor(0xFF000000);
            tvContrast.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            window.setStatusBarColor(getResources().getColor(R.color.colorContrast));
        }

        setContrastBackButtonToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call also covers the first display, since onCreate only sets the switch and never
        // calls setContrast itself.
        setContrast();
    }

}
