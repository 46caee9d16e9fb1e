/*
 * Shows the app's modules as a three-column grid, opens a module when it is tapped, and hosts a
 * radio player bar taken from the radio base activity. Module rows come from the local database.
 * onResume reloads them, and every resume after the first asks ConnectionService to download fresh
 * ones; the result comes back through the receiver registered between onResume and onPause. Login
 * and verification flags are recomputed from shared preferences and the database and passed to the
 * module query and the adapter. While resumed, a background thread requests a new download every
 * ten minutes.
 */
package com.lorrorio.gminy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.activities.common.ActivityBaseRadio;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Verification;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;
import com.lorrorio.gminy.utils.OnTouchHoldListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityMainMenuModulesGrid extends ActivityBaseRadio {
    protected static final String TAG = "gminylogRadioM";
    /**
     * Span count of the GridLayoutManager; with 3, a list of 7 modules fills rows of 3, 3 and 1.
     */
    private static final int ITEM_COUNT_PER_ROW = 3;
    private ModulesGridAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mScrollBarControl;
    private TextView tvTitle;
    /**
     * Adapter positions index into this list, so it is replaced together with each setDataSource
     * call, as in onResume and modulesDownloaded.
     */
    private ArrayList<com.lorrorio.gminy.data.models.Module> mModules = new ArrayList<>();
    /**
     * Set by moduleClicked just before goToModuleContents reads it.
     */
    private long mSelectedModuleId;
    private boolean isLoggedIn;
    private boolean isUserVerified;
    private ArrayList<Verification> verificationList;
    SharedPreferences preferences;
    /**
     * True only between onCreate and the first onResume, so the first resume restores the radio
     * bar instead of starting a download.
     */
    boolean mJustStarted;
    /**
     * Only the most recently started thread is held; onPause interrupts that one.
     */
    private Thread mRefreshThread;
    /**
     * Registered in onResume and unregistered in onPause, so download results are handled only
     * while the activity is resumed.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModulesDownloaded(long sequenceNo) {
            super.onModulesDownloaded(sequenceNo);
            modulesDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String operation, long sequenceNo, String data, String errorMessage) {
            if (operation.equals("com.lorrorio.gminy.get_modules_result"))
                modulesDownloadError(errorMessage);
            return super.onOperationFailed(operation, sequenceNo, data, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_modules_grid);
        initToolbar();
        tvTitle = findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.app_name);
        initNavigationDrawer();
        mRecyclerView = findViewById(R.id.main_grid_recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, ITEM_COUNT_PER_ROW));
        mScrollBarControl = findViewById(R.id.main_grid_RL_scroll);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = preferences.getString("access_token", null);
        verificationList = mDb.getAllVerifications();
        // The user counts as verified if any stored verification has the status value matched
        // here; an empty list yields null and so false.
        Verification verifiedEntry = verificationList.stream()
                .filter(p -> p.status.equals("Zweryfikowano"))
                .findAny()
                .orElse(null);
        isUserVerified = verifiedEntry != null;
        // Login is judged only by whether an access token is stored in default shared preferences,
        // not by its content.
        isLoggedIn = token != null;
        // When the token is written or removed, the adapter gets the same module list with the new
        // login flag, so items that need sign-in update without a reload.
        preferences.registerOnSharedPreferenceChangeListener((prefs, key) -> {
            if ("access_token".equals(key)) {
                String dToken = prefs.getString("access_token", null);
                isLoggedIn = dToken != null;
                mAdapter.setDataSource(mModules, isLoggedIn, isUserVerified);
            }
        });
        mAdapter = new ModulesGridAdapter(this, contrastStatus);
        initRecyclerScroll();
        ModulesGridAdapter.ItemClickListener clickListener = (view, position) -> moduleClicked(position);
        mAdapter.setClickListener(clickListener);
        mRecyclerView.setAdapter(mAdapter);
        mJustStarted = true;
        // Each subscription has its own try block, so a failure for the app-wide topic does not
        // stop the council topics, and one failing council does not stop the rest.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.push_topic_subscr));
            Log.i("___FCM", getString(R.string.push_topic_subscr));
        } catch (Exception e) {
            Log.e("___FCM", e.getMessage());
        }
        List<Council> councils = mDb.getAllSelectedCouncils();
        for (Council item : councils) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(item.fcmAndroid);
                Log.i("___FCM", item.fcmAndroid);
            } catch (Exception e) {
                Log.e("___FCM", e.getMessage());
            }
        }

        // setupContrast replaces the adapter built above with one made for the stored contrast
        // preference.
        setupContrast();

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 onward, so older
        // versions skip the request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter());
        
        setupContrast();

        verificationList = mDb.getAllVerifications();
        Verification verifiedEntry = verificationList.stream()
                .filter(p -> p.status.equals("Zweryfikowano"))
                .findAny()
                .orElse(null);
        isUserVerified = verifiedEntry != null;
        // The verified flag is computed first because the module query takes it as its argument.
        mModules = mDb.getAllModules(isUserVerified);
        String token = preferences.getString("access_token", null);
        // Recomputed here as well: the preference listener is held only weakly and may be gone.
        isLoggedIn = token != null;
        // This also gives data to the adapter that setupContrast has just recreated.
        mAdapter.setDataSource(mModules, isLoggedIn, isUserVerified);
        mAdapter.notifyDataSetChanged();
        // The first resume skips the network download and only restores the radio bar; later
        // resumes download modules again.
        if (!mJustStarted)
            refreshModules();
        else {
            mJustStarted = false;
            initializeRadio();
        }
        inflateNavigationMenu();
        try {
            // A new periodic thread is started on every resume, paired with the interrupt in
            // onPause.
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        // onResume starts the refresh again.
        if (mRefreshThread != null) mRefreshThread.interrupt();
    }

    /**
     * Hides the player bar, pauses playback if it is running, and stores a flag that keeps
     * initializeRadio from showing the bar again.
     */
    public void onCloseRadioClicked(View view) {
        ((RelativeLayout) findViewById(R.id.main_radio_lay)).setVisibility(View.GONE);
        if (mRadioIsPlaying) {
            mService.pausePlayback();
            mRadioIsPlaying = false;
        }
        mPrefs.edit().putBoolean("should_show_radio_player", false).apply();
    }

    @Override
    protected String generateSongInfo(String artist, String song) {
        StringBuilder builder = new StringBuilder();
        if (mRadioStationId > 0) {
            String name = mDb.getRadioName(mRadioStationId);
            if (name != null && name.length() > 0)
                builder.append(name);
            if (!TextUtils.isEmpty(artist)) {
                builder.append(" - ");
                builder.append(artist);
                builder.append(": ");
            }
            if (!TextUtils.isEmpty(song))
                builder.append(song);
        }
        return builder.toString();
    }

    /**
     * Reads the contrast preference and builds a new adapter so items are styled to match, then
     * reattaches scroll handling and the click listener and recolors the scroll control and title.
     */
    private void setupContrast() {
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        mAdapter = new ModulesGridAdapter(this, contrastStatus);
        initRecyclerScroll();
        ModulesGridAdapter.ItemClickListener clickListener = new ModulesGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                moduleClicked(position);
            }
        };
        mAdapter.setClickListener(clickListener);
        mRecyclerView.setAdapter(mAdapter);
        // colorInt is provided by the base activity.
        mScrollBarControl.setBackgroundColor(colorInt);

        if (contrastStatus) {
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        setContrastMenuButtonToolbar();
    }

    private void moduleClicked(int position) {
        try {
            // Indexes by grid position; an out-of-range position throws, is caught below, and the
            // tap does nothing.
            com.lorrorio.gminy.data.models.Module module = new ArrayList<>(mModules).get(position);
            module.unread = 0; //TODO do poprawy - to się nie powinno nigdy zdarzyć że module to null
            if (module != null){
                mSelectedModuleId = module.id;
                String token = preferences.getString("access_token", null);
                // Modules whose children are verifications open only with an access token; without
                // one a sign-in message is shown. All other modules open regardless of login.
                if (module.childrenType.equals("verifications")) {
                    if (token != null) {
                        goToModuleContents(module.type, module.childrenType);
                    } else {
                        showMessage(R.string.sign_in_required);
                    }
                } else {
                    goToModuleContents(module.type, module.childrenType);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToModuleContents(String type, String childrenType) {
        // ModuleOpen receives the module's type and child type, 0L, and the id stored by
        // moduleClicked.
        ModuleOpen.open(this, type, childrenType, 0L, mSelectedModuleId);
    }

    private void invalidateBottomScrollVisibility() {
        // canScrollVertically(1) is false once the bottom is reached, so the scroll-down control
        // shows only while more content lies below.
        if (!mRecyclerView.canScrollVertically(1)) {
            mScrollBarControl.setVisibility(View.GONE);
        } else {
            mScrollBarControl.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerScroll() {
        // Runs on every setupContrast, so the listener of the previous run goes first.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                invalidateBottomScrollVisibility();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means the list moved up, so content now lies below and the control
                // is shown at once rather than at the next state change.
                if (dy < 0) {
                    mScrollBarControl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each click delivered by the hold listener scrolls the list down by 100 pixels.
        mScrollBarControl.setOnTouchListener(new OnTouchHoldListener(50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollBy(0, 100);
            }
        }));

        // Visibility is checked again after 200 ms so that items laid out after the adapter was
        // set are taken into account.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateBottomScrollVisibility();
            }
        }, 200);
    }

    /**
     * Shows the player bar unless the user closed it. It uses the last played station from
     * preferences, else any station in the database, and hides the bar when neither gives a URL.
     */
    private void initializeRadio() {
        if (mPrefs.getBoolean("should_show_radio_player", true)) {
            String url = mPrefs.getString("last_played_radio_url", null);
            // -1 is the id used when no station was stored; generateSongInfo adds no station name
            // for ids not above zero.
            int radioId = mPrefs.getInt("last_played_radio_id", -1);
            if (url == null) {
                Radio station = mDb.getAnyRadio();
                if (station != null) {
                    url = station.url;
                    radioId = station.stationId;
                }
            }
            if (url != null) {
                setRadioStation(url, radioId);
                findViewById(R.id.main_radio_lay).setVisibility(View.VISIBLE);
                mTVSongName.setText(generateSongInfo(null, null));
            } else findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
        } else findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
    }

    private void refreshModules() {
        // Offline calls do nothing and show no progress wheel.
        if (isOnline()) {
            showProgressWheel();
            // When a verification module exists, its contents are requested first with the current
            // token, then the module list is requested; only the module result reaches mReceiver's
            // handlers here.
            if (mDb.getVerificationModule() != null){
                Intent intent = new Intent();
                mAccessToken = mPrefs.getString("access_token", null);
                intent.setClass(getApplicationContext(), ConnectionService.class);
                intent.setAction("com.lorrorio.gminy.get_category_contents_action");
                intent.putExtra("module_id", mDb.getVerificationModule().id);
                intent.putExtra("token", mAccessToken);
                ConnectionService.enqueueWork(getApplicationContext(), intent);
            }

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.get_modules_action");
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * Hides the wheel, recomputes the verified flag from the database, reloads modules with that
     * flag into the adapter, and restores the radio bar.
     */
    private void modulesDownloaded() {
        hideProgressWheel();
        if (mAdapter != null) {
            verificationList = mDb.getAllVerifications();
            Verification verifiedEntry = verificationList.stream()
                    .filter(p -> p.status.equals("Zweryfikowano"))
                    .findAny()
                    .orElse(null);
            isUserVerified = verifiedEntry != null;
            ArrayList<com.lorrorio.gminy.data.models.Module> list = mModules = mDb.getAllModules(isUserVerified);
            mAdapter.setDataSource(list, isLoggedIn, isUserVerified);
        }
        initializeRadio();
    }

    private void modulesDownloadError(String errorMessage) {
        hideProgressWheel();
        // The server's message is preferred; a null or empty one falls back to the generic loading
        // error.
        if (errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else showMessage(R.string.error_loading_data);
    }

    private void refreshData() {
        Log.i("refreshData", "start...");
        // Sleeps 600000 ms (ten minutes), then posts refreshModules to the UI thread because it
        // shows the progress wheel; an interrupt during the sleep ends the loop.
        mRefreshThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(600000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshModules();
                                Log.i("refreshData", "refresh");
                            }
                        });
                    } catch (InterruptedException e) {
                        // Sleep cleared the flag; setting it again ends the loop.
                        interrupt();
                    }
                }
            }
        };
        mRefreshThread.start();

    }
}
