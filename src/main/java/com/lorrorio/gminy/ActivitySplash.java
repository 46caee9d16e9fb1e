/*
 * Shows the splash screen, asks ConnectionService for the module list, and opens the module grid
 * only after two events: the minimum display time has passed, and the download has finished or has
 * failed while data is already stored. The service's answer arrives as a broadcast to mReceiver,
 * which routes success to modulesDownloaded and module-list failures to modulesDownloadError. Both
 * routes and the timer meet in tryExit through the mCanExit flag. On the first run the screen also
 * stores a device id, and once councils are synced it opens the council picker.
 */
package com.lorrorio.gminy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ActivitySplash extends ActivityBase {

    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Minimum time the splash stays up; timerDelayBeforeExit waits 2000 ms before its tryExit
     * call.
     */
    private static final int MIN_SHOW_SCREEN_MILLIS = 2000;
    /**
     * Kept statically because SyncDataModules reads it on its background thread, so onCreate must
     * set it before that task runs.
     */
    public static Context ctx;
    private RelativeLayout splashLayout;
    private TextView tvUnitName;
    private TextView tvSubtitle;
    private ImageView ivLogo;
    SharedPreferences prefs = null;
    private boolean contrastStatus;
    /**
     * Exit handshake: whichever of the timer and the download outcome reaches tryExit first sets
     * this flag, and the second one leaves the screen.
     */
    private boolean mCanExit;
    private Timer mTimer;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onModulesDownloaded(long timestamp) {
            super.onModulesDownloaded(timestamp);
            modulesDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String logId, String errorMessage) {

            // Only failures of the module-list request are handled here; other actions go straight
            // to the base handling.
            if(action.equals("com.lorrorio.gminy.get_modules_result"))
                modulesDownloadError(errorMessage);
            return super.onOperationFailed(action, id, logId, errorMessage);
        }

    };

    private DBAdapter mDb;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashLayout = (RelativeLayout)findViewById(R.id.splashRootLayout);
        ctx = getApplicationContext();
        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mDb = DBAdapter.getInstance(ctx);
        tvUnitName = (TextView)findViewById(R.id.splash_TV_unit_name);
        tvSubtitle = (TextView)findViewById(R.id.splash_TV_subtitle);

        tvUnitName.setText("Gmina Barlinek");


        ivLogo = (ImageView) findViewById(R.id.splash_IMG_logo);
        checkSendFCMToken();
        setupHighContrast();
        // Councils are synced each time the screen is created; checkFirstRun starts a separate run
        // so it can react when that run completes.
        new SyncDataCouncils().execute();

    }

    /**
     * Queues contents downloads at most once per install. The splash_download_data flag defaults
     * to true and is cleared before the task starts. This needs more than one stored module: with
     * 0 or 1 modules nothing happens and the flag stays set.
     */
    private void checkDownload() {

        ArrayList<Module> mArray = mDb.getAllModules(true);
        if (mArray.size() > 1) {
            if (prefs.getBoolean("splash_download_data", true)) {
                prefs.edit().putBoolean("splash_download_data", false).apply();
                new SyncDataModules().execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // From Android 13 on, the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter());

        }



        // Reapplied on each resume so a contrast change made elsewhere shows when the screen
        // returns.
        setupHighContrast();

        checkConnectionDownloadData();
        checkFirstRun();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Registered in onResume and unregistered here, so a download result broadcast while the
        // screen is paused is not received. The exit timer goes too; onResume starts a new one.
        unregisterReceiver(mReceiver);
        if (mTimer != null) mTimer.cancel();
    }

    private void setupHighContrast(){

        contrastStatus = prefs.getBoolean("high_contrast_status", false);

        if (contrastStatus){
            splashLayout.setBackgroundColor(0xFF000000);
            tvUnitName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvSubtitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            ivLogo.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
        }

        else {
            splashLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvUnitName.setTextColor(getResources().getColor(R.color.colorWhite));
            tvSubtitle.setTextColor(getResources().getColor(R.color.colorWhite));
            ivLogo.setColorFilter(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Timer runs its task on its own thread, so the tryExit call is posted to the UI thread, where
     * starting and finishing activities belong.
     */
    private void timerDelayBeforeExit(){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryExit();
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule( task, MIN_SHOW_SCREEN_MILLIS);
    }


    /**
     * Example: the download finishes at 800 ms and sets the flag, then the timer at 2000 ms finds
     * it true and opens the menu. If the download is slower, the timer sets the flag and the
     * download's arrival exits.
     */
    private void tryExit(){
        if(!mCanExit){
            mCanExit = true;
        }else{
            goToMainMenu();
        }
    }

    private void goToMainMenu(){
        Intent i = new Intent(this, ActivityMainMenuModulesGrid.class);
        startActivity(i);
        finish();
    }

    /**
     * Online: download and start the timer. Offline with stored data: set mCanExit in advance so
     * the timer alone exits after 2000 ms. Offline with no data: wait on a retry action, which
     * either takes the online path or runs this check again and shows the message anew.
     */
    private void checkConnectionDownloadData() {
        if(!isOnline()){
            if(!mDb.dataExist()){
                showMessageWithAction(R.string.please_turn_connection_on, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isOnline()){
                            hideMessage();
                            downloadModules();
                            timerDelayBeforeExit();
                        }else{
                            checkConnectionDownloadData();
                        }
                    }
                });
            }else{
                showMessage(R.string.working_offline);
                mCanExit = true;
                timerDelayBeforeExit();
            }
        }else{
            downloadModules();
            timerDelayBeforeExit();
        }
    }


    /**
     * Nothing comes back here. The outcome arrives later as a broadcast to mReceiver, and
     * whichever handler receives it hides the progress wheel.
     */
    private void downloadModules(){
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_modules_action");
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void modulesDownloaded(){
        hideProgressWheel();
        tryExit();
    }

    /**
     * Without stored data the screen stays and the retry only resends the request, since the timer
     * may already have set mCanExit. With stored data, the error counts as the download outcome
     * for tryExit. A null or empty error text falls back to the generic error string.
     */
    private void modulesDownloadError(String errorText){
        hideProgressWheel();
        if(!mDb.dataExist()){
            View.OnClickListener retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadModules();
                }
            };
            if(errorText!=null&&errorText.length()>0){
                showMessageWithAction(errorText, getString(R.string.retry), retryListener);
            }else{
                showMessageWithAction(R.string.error_loading_data, R.string.retry, retryListener);
            }
        }else{
            if(errorText!=null&&errorText.length()>0){
                showMessage(errorText);
            }else{
                showMessage(R.string.error_loading_data);
            }
            tryExit();
        }
    }

    /**
     * Runs only while both flags still hold their default of true. commit writes them
     * synchronously, so a later launch sees them as false. The picker opens only if the sync left
     * at least one council in the database.
     */
    private void checkFirstRun (){
        if(prefs.getBoolean("firstrun", true)&&prefs.getBoolean("firstrunAfterUpdate", true)) {

            //  wygenerowanie UUID
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();

            // There's no way it should be the first time execution
            prefs.edit().putBoolean("firstrun", false).commit();
            prefs.edit().putBoolean("firstrunAfterUpdate", false).commit();


            new SyncDataCouncils() {
                @Override
                protected void onPostExecute(final Void aVoid) {
                    if(mDb.getAllCouncils().size()>0) {
                        prefs.edit().putBoolean("councils_status", true).apply();
                        Intent intent = new Intent(ActivitySplash.this, CouncilsActivity.class);
                        startActivity(intent);
                    }
                }

            }.execute();
        }
    }

}
