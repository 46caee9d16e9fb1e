/*
 * Runs as a base activity that drives a bound radio playback service and keeps a play/pause
 * control, song text and cover image in step with it. onStart reads a saved "played on exit" flag
 * and, when online, starts and binds the service. onServiceConnected then resumes or prepares the
 * station chosen through setRadioStation, or just mirrors the service's state. Receivers
 * registered in onResume and unregistered in onPause deliver buffering codes, song-info results
 * and connectivity changes. Song info is fetched through ConnectionService and requested again by
 * a Timer set from the song's played-at time. Shared preferences hold the last played station URL
 * and id and the resume flag across activities.
 */
package com.lorrorio.gminy.activities.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ServiceRadio;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBaseRadio extends ActivityBase {

    protected static final String TAG = "gminylogRadio";
    private static final String EXTRA_RADIO_IS_PLAYING = "radio_playing";
    private static final long IMAGES_RELOAD_FREQUENCY_MS = 7000L;   // 7s

    /* Callbacks */
    private ServiceConnection mConnection;
    /**
     * Gets song-info results and failures, and forwards them to songInfoDownloaded and
     * songInfoDownloadError.
     */
    protected ConnectionBroadcastReceiver mReceiver;
    protected ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;
    private BroadcastReceiver mBufferingBroadcastReceiver;

    protected ImageView mIMGPlay;
    protected ImageView mIMGPause;
    protected TextView mTVSongName;
    protected ImageView mIMGCover;
    protected RelativeLayout radioLayout;

    protected Intent mServiceIntent;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; mService is
     * not cleared at those points.
     */
    protected boolean mBound;
    /**
     * This screen's view of whether the service is playing; onPause saves it as the resume flag.
     */
    protected boolean mRadioIsPlaying;
    /**
     * Read from preferences in onStart and set by onPlayClicked; decides whether binding or
     * regaining connectivity starts playback.
     */
    protected boolean mRadioShouldBePlaying;
    protected ServiceRadio mService;
    protected String mStationUrl;
    protected int mRadioStationId;

    protected ImageLoader mImageLoader;

    /**
     * Holds at most one pending song-info request; replaced in setTimer and cancelled in
     * onDestroy.
     */
    protected Timer mTimer;

    /**
     * Indicator if device if has internet connection on previous onReceive call of ConnectivityBroadcastReceiver
     */
    private boolean mIsOnline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds because mServiceIntent binds the in-process ServiceRadio, whose
                // binder is a LocalBinder.
                ServiceRadio.LocalBinder binder = (ServiceRadio.LocalBinder) service;
                mService = binder.getService();
                mBound = true;

                // On bind, reconcile the service with the flag read in onStart. The station is
                // prepared, or its paused stream resumed, only if the service is idle, so a stream
                // that is already running is not restarted.
                if (mRadioShouldBePlaying) {    // radio was playing when the app was left
                    if (!mService.isPlaying()) {
                        if (mStationUrl != null && mStationUrl.equals(mService.getUrlPlayed())) {
                            mService.playPlayback();    // resume the paused stream of this station
                            mRadioIsPlaying = true;
                        } else {
                            mService.setUrlPreparePlayer(mStationUrl);   // play station as this activity is started
                        }
                        mPrefs.edit()
                                .putString("last_played_radio_url", mStationUrl)
                                .putInt("last_played_radio_id", mRadioStationId)
                                .putBoolean("should_show_radio_player", true)
                                .apply();
                    }
                    else {
                        mRadioIsPlaying = true;
                    }
                }
                else {
                    // No resume was asked for, so the screen only reflects what the service is
                    // already doing.
                    mRadioIsPlaying = mService.isPlaying();
                }

                // The service may be playing another activity's station, so play state is shown
                // only when the saved last URL matches this screen's station.
                if (mRadioIsPlaying && mPrefs.getString("last_played_radio_url", "")
                        .equals(mStationUrl)) {  // currently played in other activity but check if played on this page
                    setImagesToPlay();
                    downloadPlayedSongInfo(); // start getting data about played stations
                }
                else {  // currently not played in any activity
                    setImagesToPause();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Runs when the service connection is lost unexpectedly, so the controls return to
                // the paused look.
                mBound = false;
                mRadioIsPlaying = false;
                setImagesToPause();
            }
        };

        // The same intent is used both to start and to bind the service, so both reach one
        // instance.
        mServiceIntent = new Intent(this, ServiceRadio.class);

        mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();

        // Data about played song
        mReceiver = new ConnectionBroadcastReceiver() {
            @Override
            protected void onSongInfoDownloaded(long radioStationId, String station, String song, String coverUrl, String playedAt) {
                // The superclass runs first, then the overridable hook updates this screen.
                super.onSongInfoDownloaded(radioStationId, station, song, coverUrl, playedAt);
                songInfoDownloaded(station, song, coverUrl, playedAt);
            }

            @Override
            protected boolean onOperationFailed(String action, long radioStationId, String stationName, String message) {
                // Only song-info failures reach the hook; the superclass result is returned for
                // every action.
                if (action.equals("com.lorrorio.gminy.get_song_info_result")) {
                    songInfoDownloadError(message);
                }
                return super.onOperationFailed(action, radioStationId, stationName, message);
            }
        };

        // Info about buffering, setting pause/play icons
        mBufferingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These codes come from the service's buffer broadcast. A missing extra (0) or an
                // unknown code is ignored. Only BUFFERING_END also starts song-info polling.
                int situationCode = intent
                        .getIntExtra(ServiceRadio.BUFFERING_SITUATION, 0);
                if (situationCode == ServiceRadio.BUFFERING_START) { // buffering started
                    showProgressDialog(getString(R.string.buffering), true);
                } else if (situationCode == ServiceRadio.BUFFERING_END) { // is playing, show pause
                    hideProgressDialog();
                    setImagesToPlay();
                    // get info about current played song
                    downloadPlayedSongInfo();
                    // Calling downloadPlayedSongInfo here leads, through songInfoDownloaded and
                    // setTimer, into the repeating song-info polling.
                    mRadioIsPlaying = true;
                } else if (situationCode == ServiceRadio.RESET_BUTTON_TO_PLAY) { // paused, change images
                    setImagesToPause();
                    mRadioIsPlaying = false;
                } else if (situationCode == ServiceRadio.SET_BUTTON_TO_PAUSE) {
                    // play clicked, show stop button
                    setImagesToPlay();
                    mRadioIsPlaying = true;
                } else if (situationCode == ServiceRadio.ERROR) {
                    // playback failed, show start button
                    hideProgressDialog();
                    setImagesToPause();
                    mRadioIsPlaying = false;
                }
            }
        };

        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Views are looked up here, so any subclass layout with these ids gets them wired. A
        // layout without the play and pause ids leaves them null, and the image methods then
        // return early.
        radioLayout = (RelativeLayout) findViewById(R.id.main_radio_lay);
        mIMGPlay = (ImageView) findViewById(R.id.radio_IMG_play);
        mIMGPause = (ImageView) findViewById(R.id.radio_IMG_pause);
        mTVSongName = (TextView) findViewById(R.id.radio_TV_song);
        mIMGCover = (ImageView) findViewById(R.id.radio_IMG_cover);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set in onPause from the playing state and cleared in onDestroy when idle. Reading it
        // here lets a new activity resume the stream.
        mRadioShouldBePlaying = mPrefs.getBoolean("radio_played_on_exit", false);

        // The online state at start is kept so the connectivity receiver can spot the move from
        // offline to online.
        mIsOnline = isOnline();
        if (!mIsOnline) {
            setImagesToPause();
            mRadioIsPlaying = false;
        } else if (mRadioShouldBePlaying) {    // radio was playing when the app was left
            // When offline, binding is left to ConnectivityBroadcastReceiver once the connection
            // returns.
            prepareStartService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding does not end playback, because the service was also started and keeps running
        // until it is stopped.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBufferingBroadcastReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mConnectivityBroadcastReceiver);
        // mService stays set after the first bind, so the flag is saved whenever this instance has
        // been bound at least once.
        if (mService != null) { // radio service is bound
            // set flag to play when app is runned again, or clear it when the user stopped it
            mPrefs.edit().putBoolean("radio_played_on_exit", mRadioIsPlaying).apply();

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // From API 33 the flag overloads are used: the app's own buffer and song-info broadcasts
        // are registered not exported, and the connectivity receiver exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBufferingBroadcastReceiver, new IntentFilter(ServiceRadio.BROADCAST_BUFFER),
                    Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mReceiver, mReceiver.getSongInfoFilter(), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBufferingBroadcastReceiver, new IntentFilter(ServiceRadio.BROADCAST_BUFFER));
            registerReceiver(mReceiver, mReceiver.getSongInfoFilter());
            registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A playing service is left running and its saved resume flag kept. An idle one is stopped
        // and the flag cleared, so the next onStart does not resume.
        if (mService != null && !mRadioIsPlaying) {    // user is not listening radio
            mService.stopSelf();    // stop the service
            mPrefs.edit().putBoolean("radio_played_on_exit", false).apply();
        }
        // Stops further scheduled song-info requests after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }


    public void onPlayClicked(View v) {
        mRadioShouldBePlaying = true;
        // Worked out before the first toggle, which changes mRadioIsPlaying and the preferences.
        // Example: the service plays station A while this screen shows B. The first toggle pauses
        // A, and the second finds B differs from the service's URL, prepares B and saves B as the
        // last played station.
        boolean shouldBePaused = mRadioIsPlaying && !mPrefs.getString("last_played_radio_url", "").equals(mStationUrl);
        onPlayPauseClicked(v);
        if (shouldBePaused) { // radio is played but on different station than current
            onPlayPauseClicked(v);  // start current station
        }
    }

    public void onPauseClicked(View v) {
        // The paused look is set before the toggle runs.
        setImagesToPause();
        onPlayPauseClicked(v);
    }

    public void onPlayPauseClicked(View v) {
        // A null or empty URL starts nothing, not even the service.
        if (mStationUrl == null || mStationUrl.length() <= 0) {
            return; // empty url, do nothing
        }
        if (mBound && mService != null) {  // radio service is bound, start playing or pause from there
            if (mRadioIsPlaying) {  // song is played, so pause it
                mService.pausePlayback();
                setImagesToPause();
                mRadioIsPlaying = false;
            } else {    // pause or new song, play it
                // The service's current URL decides between preparing a new stream and resuming
                // the paused one.
                if (!mStationUrl.equals(mService.getUrlPlayed())) {
                    mService.setUrlPreparePlayer(mStationUrl);
                } else    // resume paused song
                {
                    mService.playPlayback();
                }
                setImagesToPlay();
                mRadioIsPlaying = true;
                // Saving the station lets binding, setRadioStation and onPlayClicked in any
                // activity tell which station the service is playing.
                mPrefs.edit()
                        .putString("last_played_radio_url", mStationUrl)
                        .putInt("last_played_radio_id", mRadioStationId)
                        .putBoolean("should_show_radio_player", true)
                        .apply();
                downloadPlayedSongInfo();
            }

        } else {    // radio service is not bound, start radio service and start song after bind is successful
            // When offline, nothing is started or bound.
            if (!isOnline()) {
                return;
            }
            // The service is started as well as bound so it outlives the unbind in onStop.
            // Playback starts later in onServiceConnected, and only if mRadioShouldBePlaying is
            // set, as onPlayClicked does.
            startRadioService();
            // BIND_ABOVE_CLIENT marks the service as more important to keep alive than this
            // activity.
            bindService(mServiceIntent, mConnection, BIND_ABOVE_CLIENT);
        }
    }

    /**
     * Subclasses call this to pick the station. If the service is playing it, the play look is
     * shown and polling starts; otherwise the pause look is shown.
     */
    protected void setRadioStation(String stationUrl, int radioID) {
        mStationUrl = stationUrl;
        mRadioStationId = radioID;
        if (mRadioIsPlaying && mPrefs.getString("last_played_radio_url", "").equals(mStationUrl)) {
            setImagesToPlay();
            downloadPlayedSongInfo();
        } else {
            setImagesToPause();
        }
    }

    protected void setImagesToPlay() {
        if (mIMGPlay == null || mIMGPause == null) {
            return;
        }
        mIMGPlay.setImageResource(R.drawable.play_off);
        mIMGPause.setImageResource(R.drawable.pause_on);

        radioLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));

        // contrastStatus picks the high-contrast palette: yellow and white icons on black, instead
        // of the primary color on light gray.
        if (!contrastStatus) {
            mIMGPause.setColorFilter(getResources().getColor(R.color.colorPrimary));
            mIMGPlay.clearColorFilter();
            radioLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
        } else {
            mIMGPause.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            mIMGPlay.setColorFilter(getResources().getColor(R.color.colorWhite));
            radioLayout.setBackgroundColor(Color.BLACK);
        }
    }

    protected void setImagesToPause() {
        if (mIMGPlay == null || mIMGPause == null) {
            return;
        }
        mIMGPlay.setImageResource(R.drawable.play_on);
        mIMGPause.setImageResource(R.drawable.pause_off);

        if (!contrastStatus) {
            mIMGPlay.setColorFilter(getResources().getColor(R.color.colorPrimary));
            mIMGPause.clearColorFilter();
            radioLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
        } else {
            mIMGPlay.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            mIMGPause.setColorFilter(getResources().getColor(R.color.colorWhite));
            radioLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Start and bind service if it is not created
     */
    private void prepareStartService() {
        // A null mService means this instance has never been bound, so the service is started
        // first and survives a later unbind.
        if (mService == null) {
            startRadioService();
        }
        if (!mBound) {
            bindService(mServiceIntent, mConnection, BIND_ABOVE_CLIENT);
        }
    }

    /**
     * Start service in the foreground
     */
    private void startRadioService() {
        // A service started this way must call startForeground soon after it starts, or the system
        // stops it.
        startForegroundService(mServiceIntent);
    }

    protected void downloadPlayedSongInfo() {
        // The request goes to ConnectionService's work queue with the station id. Its result comes
        // back as a broadcast to mReceiver, which leads to songInfoDownloaded or
        // songInfoDownloadError.
        Intent getSongInfoIntent = new Intent();
        getSongInfoIntent.setClass(getApplicationContext(), ConnectionService.class);
        getSongInfoIntent.setAction("com.lorrorio.gminy.get_song_info_action");
        getSongInfoIntent.putExtra("radio_station_id", mRadioStationId);
        ConnectionService.enqueueWork(getApplicationContext(), getSongInfoIntent);
    }

    protected void songInfoDownloaded(String artist, String song, String coverUrl, String playedAt) {
        if (mTVSongName != null) {
            mTVSongName.setText(generateSongInfo(artist, song));
        }
        if (mIMGCover != null && coverUrl != null && coverUrl.length() > 0) {
            mImageLoader.displayImage(coverUrl, mIMGCover);
        }

        // The next request runs 5 s after now, or 5 s after played-at if that is later. Example:
        // played-at 30 s ahead means a request in 35 s; a past or unparsable played-at means a
        // request in 5 s.
        Date nextDownloadDate = new Date();
        if (!TextUtils.isEmpty(playedAt)) {
            try {
                // played-at is read as UTC with no zone or fraction part; a parse failure is
                // caught and the time stays at now.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date playedDate = sdf.parse(playedAt);
                if (playedDate.after(nextDownloadDate)) {
                    nextDownloadDate = playedDate;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Calendar newTimerDate = Calendar.getInstance();
        newTimerDate.setTime(nextDownloadDate);
        newTimerDate.add(Calendar.SECOND, 5);
        setTimer(newTimerDate.getTime());
    }

    /**
     * Empty hook that subclasses override to react to song-info failures.
     */
    protected void songInfoDownloadError(String message) {

    }

    /**
     * Example: ("Artist", "Song") gives "Artist: Song", only a song gives "Song", only an artist
     * gives "Artist: ", and both empty give "".
     */
    protected String generateSongInfo(String artist, String song) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(artist)) {
            sb.append(artist).append(": ");
        }
        if (!TextUtils.isEmpty(song)) {
            sb.append(song);
        }
        return sb.toString();
    }

    /**
     * Restart timer for getting info about played song
     */
    private void setTimer(Date date) {
        // Only one request stays pending. A cancelled Timer cannot be scheduled again, so a new
        // one is made.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; the request is posted to the UI
                // thread, where the activity's state is read.
                runOnUiThread(new Runnable() {
                    public void run() {
                        downloadPlayedSongInfo();    // try to get data about song
                    }
                });
            }
        }, date);
    }

    /**
     * Starts and binds the service when connectivity returns, if playback is wanted.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOnline()) {
                // Acts only when onStart found the device offline and a resume is wanted.
                // mIsOnline then becomes true, so later broadcasts do nothing until the next
                // onStart.
                if (mRadioShouldBePlaying && !mIsOnline) {
                    prepareStartService();
                    mIsOnline = true;
                }
            }
        }
    }
}
