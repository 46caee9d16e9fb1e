/*
 * Lists the councils stored by DBAdapter and lets the user toggle them. Each toggle keeps two
 * working lists in step: the selected council objects and their row positions. The direction of a
 * toggle comes from the row's checkmark visibility. Save reconciles Firebase topic subscriptions
 * against the stored selection, then writes both lists back. Close leaves the stored state
 * untouched.
 */
package com.lorrorio.gminy.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.CouncilListAdapter;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;

import java.util.ArrayList;

/**
 * Council picker. Unsubscribing, subscribing and storing the selection happen only on Save.
 */
public class CouncilsActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayout;
    SharedPreferences prefs;
    private boolean contrastStatus;

    private ImageButton btnClose;
    private ListView listView;
    private TextView tvTitle;
    private Button btnSave;

    private DBAdapter db;


    private ArrayList<Council> councils;
    private ArrayList<Council> selectedCouncils;
    /**
     * Row indexes of the selected councils, saved alongside selectedCouncils.
     */
    private ArrayList<Integer> selectedCouncilsPositions;
    private CouncilListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        contrastStatus = prefs.getBoolean("high_contrast_status", false);

        setContentView(R.layout.activity_councils);

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);

        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        btnClose = (ImageButton) findViewById(R.id.councils_btn_close);
        listView = (ListView) findViewById(R.id.list_view_councils);
        btnSave = (Button) findViewById(R.id.councils_btn_save);
        tvTitle = (TextView) findViewById(R.id.tv_councils_title);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        db = DBAdapter.getInstance(getApplicationContext());
        councils = db.getAllCouncils();
        selectedCouncils = db.getAllSelectedCouncils();
        selectedCouncilsPositions = db.getAllSelectedCouncilsPositions();
        // The adapter gets the contrast flag read at the top of onCreate, before the layout was
        // inflated.
        adapter = new CouncilListAdapter(this, councils, contrastStatus);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {



                // The checkmark in the tapped row decides the direction, so the lists follow what
                // the user sees. A row whose icon is GONE matches neither branch and is ignored.
                ImageView iconChecked = (ImageView) view.findViewById(R.id.council_select_icon);
                if (iconChecked.getVisibility() == View.VISIBLE) {
                    iconChecked.setVisibility(View.INVISIBLE);

                    // Its topic is dropped on Save, so closing without Save keeps it.
                    Council councilToUnselect = councils.get(i);
                    if (selectedCouncils.contains(councilToUnselect)) {
                        selectedCouncils.remove(councilToUnselect);
                    }
                    if (selectedCouncilsPositions.contains(i)) {
                        // The cast makes List.remove(Object) drop the value i; remove(int) would
                        // drop the element at index i instead.
                        selectedCouncilsPositions.remove((Integer)i);

                    }

                } else if (iconChecked.getVisibility() == View.INVISIBLE) {
                    iconChecked.setVisibility(View.VISIBLE);
                    // The contains guards keep each council and each position in the lists at most
                    // once, however often a row is tapped.
                    if (!selectedCouncils.contains(councils.get(i))) {
                        selectedCouncils.add(councils.get(i));


                    }
                    if (!selectedCouncilsPositions.contains(i)) {
                        selectedCouncilsPositions.add(i);
                    }

                }
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsubscribes the stored councils that are no longer selected.
                for (Council councilToUnselect : db.getAllSelectedCouncils()) {
                    if (!selectedCouncils.contains(councilToUnselect)) {
                        try {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(councilToUnselect.fcmAndroid);
                        }catch (Exception e){
                            Log.e ("FCM: ", e.getMessage());
                        }
                    }
                }
                // Every selected council is subscribed, including ones that were already
                // subscribed; a failure is logged and the loop continues.
                for (Council c : selectedCouncils){
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic(c.fcmAndroid);
                        Log.i("__fcmAndroid", "c.fcmAndroid");
                    }catch (Exception e){
                        Log.e ("FCM: ", e.getMessage());
                    }
                }

                db.storeSelectedCouncils(selectedCouncils);
                db.storeSelectedCouncilsPositions(selectedCouncilsPositions);

                finish();
            }
        });


        setupHighContrast();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs at the end of onCreate, after every view is found, because it recolors them directly:
     * yellow on black in high contrast, and white on the primary color otherwise, with the close
     * icon's filter cleared.
     */
    private void setupHighContrast() {

        contrastStatus = prefs.getBoolean("high_contrast_status", false);

        if (contrastStatus) {
            setTheme(R.style.AppThemeHighContrast);
            constraintLayout.setBackgroundColor(0xFF000000);
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            btnSave.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            btnClose.setColorFilter(getResources().getColor(R.color.colorContrastYellow));

        } else {
            setTheme(R.style.AppTheme);
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvTitle.setTextColor(0xFFFFFFFF);
            btnSave.setTextColor(0xFFFFFFFF);
            btnClose.clearColorFilter();

        }

    }
}
