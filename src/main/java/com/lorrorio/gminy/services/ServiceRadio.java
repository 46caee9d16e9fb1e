/*
 * Runs one internet audio stream in a foreground, bound media service built on ExoPlayer, and
 * keeps playback in step with media-session transport controls, audio focus, headphone unplugging
 * and network changes. A client binds through LocalBinder and calls setUrlPreparePlayer. That
 * sends a buffering broadcast and prepares the player. When ExoPlayer reports STATE_READY,
 * onPlaybackStateChanged calls playPlayback, which requests focus, starts the player, activates
 * the session and posts the notification. The player may be released and set to null by the
 * delayed-stop runnable, so most paths check it and rebuild from mUrlPlayed. UI state reaches
 * activities as BROADCAST_BUFFER intents that carry one of the int codes below.
 */
package com.lorrorio.gminy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.media.MediaStyleHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The MediaPlayer listener methods get no MediaPlayer here. onPlayerError calls onError and
 * onCompletion directly with null, and their MediaPlayer argument is never read.
 */
public class ServiceRadio extends MediaBrowserServiceCompat implements Player.EventListener ,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener
{
    /**
     * Used both as the log tag and as the media session's tag in initMediaSession.
     */
    protected static final String TAG = "gminylogRadioS";


    private MediaSessionCompat mMediaSession;
    private PlaybackStateCompat.Builder mPlaybackStateBuilder;

    /**
     * One ID is shared by the foreground notification, the playing and paused notifications and
     * the cancel in onDestroy. Each posted notification therefore replaces the previous one rather
     * than adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Last URL whose prepare() returned without a caught exception. It stays null until then, and
     * playPlayback, focus regain and the connectivity receiver use it to rebuild the stream.
     */
    private String mUrlPlayed;

    public final static String EXTRA_STREAM_URL = "ServiceRadio.url";

    /**
     * Set to null only by mDelayedStopRunnable. Callers other than setUrlPreparePlayer check for
     * null before using it.
     */
    SimpleExoPlayer simpleExoPlayer;


    //============================
    // Connecivity
    private boolean mIsOnline;
    private ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;
    /**
     * Guards the unregister in onDestroy so the receiver is unregistered at most once.
     */
    private boolean mConnectivityBroadcastReceiverRegistered;
    private ConnectivityManager mConnectivityManager;
    /**
     * Written only by isOnline when a connection exists, so while offline it keeps its last
     * connected value.
     */
    private boolean mWiFiConnected;

    public static final String BROADCAST_BUFFER = "com.radioyarsan.broadcastbuffer";
    /**
     * One Intent object is reused for every status broadcast. Each send helper overwrites the
     * BUFFERING_SITUATION extra, so a broadcast carries only the latest code.
     */
    private Intent mBufferIntent;
    /**
     * Key of the int extra; its values are the five codes that follow.
     */
    public static final String BUFFERING_SITUATION = "buff_situat";
    public static final int BUFFERING_START = 1;
    public static final int BUFFERING_END = 2;
    public static final int RESET_BUTTON_TO_PLAY = 3;
    public static final int SET_BUTTON_TO_PAUSE = 4;
    public static final int ERROR = 5;

    private AudioManager mAudioManager;
    /**
     * Set on the first successful playPlayback and cleared only in onDestroy. The noisy receiver
     * therefore stays registered across pauses and stops.
     */
    private boolean mNoisyReceiverRegistered;
    /**
     * Runs some time after audio focus is lost for good: stops and releases the player.
     */
    private Runnable mDelayedStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (simpleExoPlayer != null) {
                if (simpleExoPlayer.isPlaying()) {
                    simpleExoPlayer.stop();
                }
                // After release the reference is nulled, so a later playPlayback or
                // AUDIOFOCUS_GAIN builds a new player and prepares mUrlPlayed again.
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        }
    };

    /**
     * Routes transport controls from the session, such as notification buttons delivered through
     * onStartCommand, to the service's own play, pause and stop methods.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback =
            new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    playPlayback();
                }
                @Override
                public void onPause() {
                    super.onPause();
                    pausePlayback();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    stopPlayback();
                }
            };

    /**
     * Receives AUDIO_BECOMING_NOISY, for example when headphones are unplugged. pausePlayback does
     * nothing unless the player is playing.
     */
    private BroadcastReceiver mBecomingNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Pause the stream when becoming noisy
                    pausePlayback();
                }
            };

    private IntentFilter mNoisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);


    /**
     * In-process clients cast the binder to LocalBinder and call getService to use the public
     * playback methods directly.
     */
    private final IBinder mBinder = new ServiceRadio.LocalBinder();
    public class LocalBinder extends Binder {
        public ServiceRadio getService() {
            return ServiceRadio.this;
        }
    }

    /**
     * Created with no looper argument, so it uses the thread that constructs the service, and the
     * delayed-stop runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Check for an ongoing connection

        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // mConnectivityManager must be assigned first, because isOnline dereferences it.
        mIsOnline = isOnline();
        mConnectivityBroadcastReceiver = new ServiceRadio.ConnectivityBroadcastReceiver();
        // On API 33 and later the receiver is registered with an explicit export flag; older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mConnectivityBroadcastReceiverRegistered = true;

        // Every send helper relies on this intent, so no status broadcast may go out before this
        // line runs.
        mBufferIntent = new Intent(BROADCAST_BUFFER);

        // Handle of audio focus changes (incoming calls, etc.)
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The player exists before any client binds. Its default source is replaced by
        // setUrlPreparePlayer before prepare() is ever called.
        createMediaPlayer();

        // Must precede the notification below, which reads the session token.
        initMediaSession();

        // With false the notification is only built; startForeground posts it.
        Notification notification = showPlayingNotification(false);
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind intent gets the local binder.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsOnline = isOnline();
        // Media button intents, including the notification's play/pause and cancel actions, are
        // dispatched to mMediaSessionCallback. Other intents are ignored by handleIntent.
        MediaButtonReceiver.handleIntent(mMediaSession, intent);

        Notification notification = showPlayingNotification(false);
        startForeground(NOTIFICATION_ID, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            if (simpleExoPlayer.isPlaying()) {
                simpleExoPlayer.stop();
            }
            simpleExoPlayer.release();
        }
        // Tells bound activities to show the play button, because the player has been released.
        sendResetButtonToPlayBroadcast();
        // Service is being killed, so make sure we release our resources
        mHandler.removeCallbacks(mDelayedStopRunnable);
        mMediaSession.release();
        mAudioManager.abandonAudioFocus(this);
        if (mNoisyReceiverRegistered) {
            unregisterReceiver(mBecomingNoisyReceiver);
            mNoisyReceiverRegistered = false;
        }
        if(mConnectivityBroadcastReceiverRegistered) {
            unregisterReceiver(mConnectivityBroadcastReceiver);
            mConnectivityBroadcastReceiverRegistered = false;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Removes the notification that the paused or playing paths posted under the shared ID.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package gets a browse root. Returning null for any other caller
        // refuses its connection.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Nothing is browsable, so the result is sent as null.
        result.sendResult(null);
    }

    // Handle of audio focus changes (incoming calls, etc.)
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss is handled by case. Full loss pauses and schedules release after 30 s.
        // Transient loss pauses and resets the button. Duckable loss lowers volume to 30%. Gain
        // restores full volume and plays. For example, if focus returns after 10 s, playPlayback
        // cancels the runnable. If it returns after 40 s, the player is null and is rebuilt and
        // prepared, and playback resumes at STATE_READY.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Lost focus for an unbounded amount of time: pause playback.
            if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
                simpleExoPlayer.pause();
            }
            // Wait 30 seconds before releasing the player
            mHandler.postDelayed(mDelayedStopRunnable,
                    TimeUnit.SECONDS.toMillis(30));
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Lost focus for a short time, but we have to pause
            if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
                simpleExoPlayer.pause();
                sendResetButtonToPlayBroadcast();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
                // experienced a loss of audio focus. However, we can also remain playing quietly at a reduced volume
                simpleExoPlayer.setVolume(0.3f);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // It gained focus (AUDIOFOCUS_GAIN) restore playback
            if (simpleExoPlayer != null) {
                // Undoes the 0.3 duck volume before resuming.
                simpleExoPlayer.setVolume(1.0f);
                playPlayback();
            } else {
                // The runnable has already released the player. Once the rebuilt player is
                // prepared, onPlaybackStateChanged starts playback.
                createMediaPlayer();
                if (mUrlPlayed != null) {
                    setUrlPreparePlayer(mUrlPlayed);
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Mirrors the STATE_READY path: the buffering indicator is cleared first, then playback
        // starts.
        sendBufferCompleteBroadcast();
        // Play media if audiofocus granted.
        playPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // From onPlayerError, what is the ExoPlaybackException type and extra is 0. A source
        // error, type 0, therefore shows "(0, 0)".
        Toast.makeText(this, getString(R.string.error_playing_stream) + " (" + what + ", " + extra + ")",  Toast.LENGTH_SHORT).show();


        Log.e(TAG, "MediaPlayer error " + " (" + what + ", " + extra + ")");
        sendErrorBroadcast();
        // Returning false follows MediaPlayer's convention of leaving completion handling to
        // onCompletion.
        return false;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // ExoPlayer reports a failed stream here, where MediaPlayer called onError and then
        // onCompletion.
        onError(null, error.type, 0);
        // Stops playback and then ends the service.
        onCompletion(null);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // stopPlayback broadcasts a reset only when the player was playing. The explicit broadcast
        // that follows covers the idle case too. stopSelf then leads to onDestroy.
        stopPlayback();
        sendResetButtonToPlayBroadcast();
        stopSelf();
    }

    public String getUrlPlayed() {
        return this.mUrlPlayed;
    }

    public void setUrlPreparePlayer(String url) {
        // Guarantees a player exists even when url is null. A null URL then changes nothing else.
        if (simpleExoPlayer == null) {
            createMediaPlayer();
        }
        // A URL equal to the one already prepared is prepared again, so a player that was
        // released or lost its connection gets its stream back. mUrlPlayed changes only after
        // prepare() returns without one of the two caught exceptions. If either is thrown, the
        // previous URL stays recorded.
        if (url != null) {
            try {

                // A new data source factory and media source are built on every call; the user
                // agent string is derived from "app".
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(this,
                                Util.getUserAgent(this, "app"));

                ProgressiveMediaSource mediaSource =
                        new ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse(url));
                // Replaces whatever source the player had, including the fixed default set in
                // createMediaPlayer.
                simpleExoPlayer.setMediaSource(mediaSource);
                // Sent before prepare so the UI shows buffering. The matching BUFFERING_END comes
                // from onPlaybackStateChanged once the player is ready.
                sendBufferingBroadcast();
                // prepare() returns before the stream is loaded. Readiness arrives later in
                // onPlaybackStateChanged, which then starts playback.
                simpleExoPlayer.prepare();
                mUrlPlayed = url;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void playPlayback() {
        if (simpleExoPlayer == null || mUrlPlayed == null) {
            // A released player is built and prepared again with the last URL, and plays once it
            // is ready. With no URL prepared yet there is nothing to play.
            setUrlPreparePlayer(mUrlPlayed);
            return;
        }
        // Does nothing while the player is already playing, so repeated READY callbacks or play
        // presses are harmless.
        if (!simpleExoPlayer.isPlaying()) {
            // Cancels a release scheduled by an earlier permanent focus loss, so resumed audio
            // isn't cut 30 s later.
            mHandler.removeCallbacks(mDelayedStopRunnable);
            // The service itself is the focus listener, so every later focus change arrives in
            // onAudioFocusChange.
            int focusRequest = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                simpleExoPlayer.play();


                simpleExoPlayer.setPlayWhenReady(true);
                // Register BECOME_NOISY BroadcastReceiver
                if (!mNoisyReceiverRegistered) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(mBecomingNoisyReceiver, mNoisyIntentFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(mBecomingNoisyReceiver, mNoisyIntentFilter);
                    }
                    mNoisyReceiverRegistered = true;
                }

                // An active session receives media buttons and shows the PLAYING state with a
                // pause action.
                mMediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                // With true the notification is posted under the shared ID, replacing the paused
                // or foreground one.
                showPlayingNotification(true);
                sendSetButtonToPauseBroadcast();
            } else {
                // Focus was denied, so the UI is told to show play instead of waiting.
                sendResetButtonToPlayBroadcast();
            }
        }
    }

    public void pausePlayback() {
        // Acts only on a playing player. Otherwise no broadcast, state or notification change
        // occurs.
        if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
            simpleExoPlayer.pause();
            // Stop listening for audio focus.
            mAudioManager.abandonAudioFocus(this);
            sendResetButtonToPlayBroadcast();

            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            // Posts the play-button variant under the same ID, so it replaces the playing
            // notification.
            showPausedNotification();
        }

    }

    public void stopPlayback() {
        // stop() and the focus release happen only while playing. The session is deactivated in
        // every case, so media buttons stop routing here until playPlayback sets it active again.
        if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
            simpleExoPlayer.stop();
            mAudioManager.abandonAudioFocus(this);
            sendResetButtonToPlayBroadcast();
        }
        mMediaSession.setActive(false);
    }

    public boolean isPlaying() {
        // Returns false when the player has been released.
        return simpleExoPlayer != null ? simpleExoPlayer.isPlaying() : false;

    }

    private void createMediaPlayer() {
        // Each caller invokes this only when simpleExoPlayer is null, so no live player reference
        // is overwritten.
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        simpleExoPlayer.setVolume(1.0f);
        // Registers the service so onPlaybackStateChanged and onPlayerError receive this player's
        // events.
        simpleExoPlayer.addListener(this);
        DefaultDataSourceFactory dataSourceFactory =
            new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "app"));

        // A fixed default stream is set but not prepared. prepare() is called only in
        // setUrlPreparePlayer, which sets its own source first.
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse("https://s3.radio.co/s6b9e36d1c/listen"));
        simpleExoPlayer.setMediaSource(mediaSource);

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Every transition into READY calls playPlayback. Any prepare, including a reconnect from
        // the connectivity receiver, therefore starts audio without a separate play request.
        if (playbackState == Player.STATE_READY) {
            sendBufferCompleteBroadcast();
            playPlayback();
        }
    }

    /**
     * Code 1: buffering started; sent just before prepare().
     */
    private void sendBufferingBroadcast() {
        mBufferIntent.putExtra(BUFFERING_SITUATION, BUFFERING_START);
        sendBroadcast(mBufferIntent);
    }

    /**
     * Code 2: buffering ended; sent on READY and from onPrepared.
     */
    private void sendBufferCompleteBroadcast() {
        mBufferIntent.putExtra(BUFFERING_SITUATION, BUFFERING_END);
        sendBroadcast(mBufferIntent);
    }

    /**
     * Code 3: the UI should show play; sent on pause, stop, denied focus, going offline and
     * destroy.
     */
    private void sendResetButtonToPlayBroadcast() {
        mBufferIntent.putExtra(BUFFERING_SITUATION, RESET_BUTTON_TO_PLAY);
        sendBroadcast(mBufferIntent);
    }

    /**
     * Code 4: the UI should show pause; sent only after focus is granted and the player starts.
     */
    private void sendSetButtonToPauseBroadcast() {
        mBufferIntent.putExtra(BUFFERING_SITUATION, SET_BUTTON_TO_PAUSE);
        sendBroadcast(mBufferIntent);
    }

    /**
     * Code 5: playback failed; sent from onError before the completion path stops the service.
     */
    private void sendErrorBroadcast() {
        mBufferIntent.putExtra(BUFFERING_SITUATION, ERROR);
        sendBroadcast(mBufferIntent);
    }

    /**
     * Builds the notification with a pause action and, only when forceShow is true, posts it.
     * onCreate and onStartCommand pass false and hand the result to startForeground instead.
     */
    private Notification showPlayingNotification(boolean forceShow) {
        NotificationCompat.Builder builder = MediaStyleHelper.from(this, mMediaSession);
        // The pause action is the only action added, so index 0 in setShowActionsInCompactView
        // refers to it. The cancel button sends ACTION_STOP, which reaches onStop through
        // onStartCommand.
        builder
                .addAction(
                        new NotificationCompat.Action(
                                android.R.drawable.ic_media_pause, getString(R.string.pause),
                                MediaButtonReceiver.buildMediaButtonPendingIntent(
                                        this,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)))
                .setStyle(
                        new androidx.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0)
                                .setMediaSession(mMediaSession.getSessionToken())
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                                this, PlaybackStateCompat.ACTION_STOP)));
        builder
                .setOngoing(true)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The user-visible name of the channel. Will be shown in android settings
        CharSequence name = getString(R.string.radio_notifications_messages_channel_name);
        String channelId = getString(R.string.radio_notifications_channel_id);

        // Creating a channel that already exists with these values performs no operation, so this
        // runs on every call.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);
        // Later updates under the same ID replace the notification without alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setChannelId(channelId);
        Notification notification = builder.build();
        if (forceShow) {
            NotificationManagerCompat notificationManagerC = NotificationManagerCompat.from(this);

            notificationManagerC.notify(NOTIFICATION_ID, notification);
        }
        return notification;
    }

    private void showPausedNotification() {
        NotificationCompat.Builder builder = MediaStyleHelper.from(this, mMediaSession);

        // Returns without updating the notification when the helper gives no builder.
        if (builder == null) {
            return;
        }
        // Same layout as the playing notification, except that the single action shows play.
        builder
                .addAction(
                        new NotificationCompat.Action(
                                android.R.drawable.ic_media_play, getString(R.string.play),
                                MediaButtonReceiver.buildMediaButtonPendingIntent(
                                        this,
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE)))
                .setStyle(
                        new androidx.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0)
                                .setMediaSession(mMediaSession.getSessionToken())
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(
                                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                                this, PlaybackStateCompat.ACTION_STOP)));
        builder
                .setOngoing(true)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The user-visible name of the channel. Will be shown in android settings
        CharSequence name = getString(R.string.radio_notifications_messages_channel_name);
        String channelId = getString(R.string.radio_notifications_channel_id);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);
        builder.setOnlyAlertOnce(true);
        builder.setChannelId(channelId);
        NotificationManagerCompat notificationManagerN = NotificationManagerCompat.from(this);
        notificationManagerN.notify(NOTIFICATION_ID, builder.build());
    }

    private void initMediaSession () {
        // Names MediaButtonReceiver as the session's target for media button events.
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSession = new MediaSessionCompat(getApplicationContext(), TAG,
                mediaButtonReceiver, null);
        mMediaSession.setCallback(mMediaSessionCallback);
        // Lets the session receive both hardware media buttons and transport controls.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The initial state offers only play and play/pause; setMediaPlaybackState later replaces
        // it.
        mPlaybackStateBuilder = new PlaybackStateCompat.Builder().setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY);
        mMediaSession.setPlaybackState(mPlaybackStateBuilder.build());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // The pending intent is immutable, and FLAG_UPDATE_CURRENT keeps a single intent for
        // request code 0.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 0,
                mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mMediaSession.setMediaButtonReceiver(mbrIntent);
        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mMediaSession.getSessionToken());
    }

    /**
     * A fresh builder is used on each call, so the action set follows the state. STATE_PLAYING
     * offers PLAY_PAUSE|PAUSE, while any other state, such as STATE_PAUSED, offers
     * PLAY_PAUSE|PLAY. Position is reported as unknown at speed 0.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        if( state == PlaybackStateCompat.STATE_PLAYING ) {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PAUSE );
        } else {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY );
        }
        playbackStateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    // ======================================================================
    // =========================== CONNECTIVITY =============================
    // ======================================================================
    /**
     * Check for an internet connection
     */
    private boolean isOnline() {
        // No active network, or one that isn't connected, counts as offline and leaves
        // mWiFiConnected unchanged.
        if (mConnectivityManager.getActiveNetworkInfo() == null
                || !mConnectivityManager.getActiveNetworkInfo().isConnected()) {
            return false;
        } else {
            // Found a connection. Determine its type.
            mWiFiConnected = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnected();
            return true;
        }
    }

    /**
     * BroadcastReceiver to handle connectivity changes.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        /**
         * The stream is prepared again only when the device comes back online or moves onto WiFi,
         * and only if WiFi is connected and a URL was played. Examples: mobile to WiFi prepares
         * again; WiFi to mobile, or offline to mobile, does not. Because STATE_READY triggers
         * playPlayback, a fresh prepare resumes audio.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // There is a new or updated connection
            boolean wasWiFiConnected = mWiFiConnected;
            // wasWiFiConnected was read first, because isOnline overwrites mWiFiConnected.
            if (isOnline()) {
                if (!mIsOnline || (!wasWiFiConnected && mWiFiConnected)) {
                    if (mUrlPlayed != null && mWiFiConnected) {
                        setUrlPreparePlayer(mUrlPlayed);
                    }
                }
                mIsOnline = true;
            } else {
                // Going offline always resets the UI button. The player is paused only if it was
                // playing.
                sendResetButtonToPlayBroadcast();
                if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
                    pausePlayback();
                }
                mIsOnline = false;
            }
        }
    }
}
