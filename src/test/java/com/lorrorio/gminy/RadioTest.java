/*
 * Robolectric tests of the radio across the grid's mini player, the station list, the station
 * details and ServiceRadio, with streams served by StubServer. setUp creates one ServiceRadio and
 * registers its binder for bindService. The startService intents the screens send are delivered by
 * hand through startCommand. Screens are started through show, which stops the screen on top the
 * way the system does and records every screen so tearDown can destroy it; back brings a stopped
 * screen to the front again. Two shadows make broadcasts and audio behave as on a device, and the
 * tests advance the looper and sleep until the player reports playing.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.services.ServiceRadio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The radio job: mini player on the grid, station list and details, play/pause/close, song info, media notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioTest.ParceledBroadcasts.class, RadioTest.RealTimeAudioTrack.class})
public class RadioTest {

    // Used with matches(), so the parenthesised alternatives accept either song of that station,
    // whichever is current when the song info is read.
    private static final String SONG = "Radio Barlinek - (Zespół Jezioro: Barlinecka fala|Chór Gminny: Kolęda nad jeziorem)";
    private Application app;
    // The notification test destroys the service itself and sets this to null, so tearDown does
    // not destroy it a second time.
    private ServiceController<ServiceRadio> radio;
    // The controller of the screen in front. show and back update it, and setUp clears it because
    // it is static.
    private static ActivityController<?> top;
    /** Every screen shown; each is destroyed after its test, which cancels its song-info timer. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        top = null;
        app = RuntimeEnvironment.getApplication();
        // The system creates the service for startForegroundService/bindService; here it is made up front and bound.
        radio = Robolectric.buildService(ServiceRadio.class).create();
        // The binder from onBind(null) is what bindService hands back for the ServiceRadio
        // component, so screens bind to the same service the tests start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRadio.class), radio.get().onBind(null));
    }

    @After
    public void tearDown() {
        // A live screen's timer would ask for song info on its own thread during a later test,
        // and a live player would go on streaming.
        for (ActivityController<?> screen : shown) screen.destroy();
        shown.clear();
        // The null check covers the test that has already destroyed the service.
        if (radio != null) radio.destroy();
    }

    @Test
    public void gridPlaysAStationAndTheModuleOpensItsDetails() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.main_radio_lay).getVisibility());
        assertEquals("Radio Barlinek", song(grid));

        play(grid);
        assertEquals(StubServer.baseUrl() + "radio/stream/1301.wav", radio.get().getUrlPlayed());
        assertPlayIcons(grid, true);
        Host.pump();
        // The song info request is a ConnectionService work item, and the pump runs it so the song
        // text is filled in.
        assertEquals(77, last("get_song_info_action").getIntExtra("radio_station_id", 0));
        assertTrue(song(grid), song(grid).matches(SONG));
        Notification shown = notification();
        assertEquals(app.getString(R.string.pause), shown.actions[0].title);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));

        grid.findViewById(R.id.radio_IMG_pause).performClick();
        assertFalse(radio.get().isPlaying());
        assertPlayIcons(grid, false);
        assertEquals(app.getString(R.string.play), notification().actions[0].title);

        ActivityRadioList list = open(grid, ActivityRadioList.class);
        ListView stations = list.findViewById(R.id.listView);
        // Opening the radio module from the grid lists 2 stations, and open then picks the second,
        // "Radio Pełczyce".
        assertEquals(2, stations.getAdapter().getCount());
        ActivityRadioDetails details = open(list, ActivityRadioDetails.class);
        assertEquals("Radio Pełczyce", ((TextView) details.findViewById(R.id.activity_details_radio_TV_name)).getText().toString());
    }

    @Test
    public void iconsFollowTheBufferBroadcasts() {
        ActivityMainMenuModulesGrid grid = grid();
        buffer(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        buffer(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertPlayIcons(grid, true);
        assertNotNull(last("get_song_info_action"));
        buffer(3);
        assertPlayIcons(grid, false);
        buffer(4);
        assertPlayIcons(grid, true);
        buffer(1);
        buffer(5);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertPlayIcons(grid, false);
    }

    @Test
    public void closePausesAndHidesTheBarUntilTheNextPlay() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        grid.findViewById(R.id.radio_IMG_close).performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.main_radio_lay).getVisibility());
        assertFalse(radio.get().isPlaying());
        ActivityMainMenuModulesGrid restarted = grid();
        assertEquals(View.GONE, restarted.findViewById(R.id.main_radio_lay).getVisibility());

        ActivityRadioDetails details = open(open(restarted, ActivityRadioList.class), ActivityRadioDetails.class);
        play(details);
        assertEquals(StubServer.baseUrl() + "radio/stream/1302.wav", radio.get().getUrlPlayed());
        ActivityMainMenuModulesGrid again = grid();
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_radio_lay).getVisibility());
        assertTrue(song(again), song(again).startsWith("Radio Pełczyce"));
    }

    @Test
    public void playOnAnotherStationSwitchesTheStreamAndTheGridFollowsIt() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        ActivityRadioDetails details = open(open(grid, ActivityRadioList.class), ActivityRadioDetails.class);
        ShadowLooper.idleMainLooper();
        // The details screen shows paused icons for its own station while the grid's station is
        // playing.
        assertPlayIcons(details, false);
        play(details);
        assertEquals(StubServer.baseUrl() + "radio/stream/1302.wav", radio.get().getUrlPlayed());
        assertPlayIcons(details, true);
        Host.pump();
        // The switch asks for song info for station 78, and the details screen shows artist and
        // title on two lines.
        assertEquals(78, last("get_song_info_action").getIntExtra("radio_station_id", 0));
        assertEquals("Orkiestra Dęta\nMarsz nad jeziorem",
                ((TextView) details.findViewById(R.id.radio_TV_song)).getText().toString());

        // shown.get(0) is the first grid's controller, while top is the details screen, which is
        // stopped before the grid comes back.
        ActivityController<?> gridScreen = shown.get(0);
        top.pause().stop();
        back(gridScreen);
        assertPlayIcons(grid, true);
        // The resumed grid shows the new station in the form "station - artist: title".
        assertEquals("Radio Pełczyce - Orkiestra Dęta: Marsz nad jeziorem", song(grid));
    }

    @Test
    public void onePlayResumesAPausedStationAfterTheAppWasLeft() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        grid.findViewById(R.id.radio_IMG_pause).performClick();
        top.pause().stop();
        back(top);
        play(grid);
        assertPlayIcons(grid, true);
    }

    @Test
    public void aStationPausedAfterAnotherScreenWasOpenedStaysPausedWhenTheAppComesBack() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        ActivityController<?> gridScreen = top;
        open(grid, ActivityRadioList.class);
        top.pause().stop();
        back(gridScreen);
        grid.findViewById(R.id.radio_IMG_pause).performClick();
        top.pause().stop();
        back(top);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(radio.get().isPlaying());
        assertPlayIcons(grid, false);
    }

    @Test
    public void aStreamStoppedByALostConnectionOrAudioFocusPlaysAgainWhenItComesBack() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network with a connectivity broadcast stands for a lost connection, and
        // the connected Wi-Fi network stands for its return.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(radio.get().isPlaying());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        untilPlaying();
        assertPlayIcons(grid, true);

        // Focus lost for good releases the player after 30 s; play, or focus coming back, streams again.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The looper is advanced 30 seconds so the release delay in the existing comment has
        // passed.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Pause and then play restart the released stream before focus is lost a second time.
        grid.findViewById(R.id.radio_IMG_pause).performClick();
        play(grid);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(radio.get().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        untilPlaying();
    }

    @Test
    public void aStreamThatFailsEndsTheBufferingAndReportsTheError() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        // With the server stopped, the stream cannot load. The finally block starts the server
        // again so that tests after this one can reach it.
        StubServer.stop();
        try {
            grid.findViewById(R.id.radio_IMG_play).performClick();
            radio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The loop polls up to 2000 times at 10 ms of looper time plus 10 ms of real sleep,
            // about 20 seconds, for the error toast.
            for (int i = 0; i < 2000 && ShadowToast.getLatestToast() == null; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertNotNull(ShadowToast.getLatestToast());
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.error_playing_stream)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertPlayIcons(grid, false);
            // A failed stream ends the buffering dialog, shows paused icons and leaves the service
            // stopped by its own stopSelf.
            assertTrue(shadowOf(radio.get()).isStoppedBySelf());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void songInfoIsAskedAgainAfterTheSongEnds() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        play(grid);
        // The next 30-second boundary of the wall clock. For example, 1000045000 ms divides to
        // 33334, plus 1 gives 33335, which multiplied by 30000 gives 1000050000.
        long ends = (System.currentTimeMillis() / 30000 + 1) * 30000;
        Host.pump();
        int asked = count("get_song_info_action");
        // The loop waits in 200 ms steps, up to 10 seconds past the boundary, for exactly one
        // further song info request.
        while (count("get_song_info_action") == asked && System.currentTimeMillis() < ends + 10000) {
            Thread.sleep(200);
            Host.pump();
        }
        assertEquals(asked + 1, count("get_song_info_action"));
        // The new request must not come before the boundary.
        assertTrue(System.currentTimeMillis() >= ends);
        assertTrue(song(grid), song(grid).matches(SONG));
    }

    @Test
    public void theNotificationGoesWhenTheServiceEnds() throws InterruptedException {
        play(grid());
        assertNotNull(notification());
        radio.destroy();
        radio = null;
        // Destroying the service removes the radio notification, leaving the manager empty.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // ---- helpers ----

    /** The app as started from the launcher, at the grid. */
    private static ActivityMainMenuModulesGrid grid() {
        // Each call starts the app again from the launcher and shows a new grid over the current
        // top screen.
        try {
            Intent[] started = StartTest.startApp();
            return show(ActivityMainMenuModulesGrid.class, started[1]);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the radio module from the grid, or the second station from the list, as a click does. */
    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> screen) {
        // From the grid, the layout binds every module as a child in adapter order, so
        // getChildAt(i) is the view of the "Radio" item.
        if (from instanceof ActivityMainMenuModulesGrid) {
            RecyclerView modules = from.findViewById(R.id.main_grid_recycler_view);
            modules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            modules.layout(0, 0, 1080, 100000);
            ModulesGridAdapter adapter = (ModulesGridAdapter) modules.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).name.equals("Radio")) modules.getChildAt(i).performClick();
            }
        } else {
            ListView stations = from.findViewById(R.id.listView);
            // From the station list, the click uses position 1, the second station, with a row
            // view built on the spot.
            stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, stations.getAdapter().getItemId(1));
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return show(screen, next);
    }

    /** Starts a screen over the one on top, which is paused and stopped as the system does. */
    private static <T extends android.app.Activity> T show(Class<T> screen, Intent intent) {
        // A screen that is finishing is not paused and stopped again.
        if (top != null && !top.get().isFinishing()) top.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        top = controller;
        shown.add(controller);
        // The pump runs the work the new screen enqueued, so its data is loaded when it is
        // returned.
        Host.pump();
        return controller.get();
    }

    /** Brings a stopped screen to the front again, as the back key or the launcher does. */
    private static void back(ActivityController<?> screen) {
        // restart runs onRestart and onStart before resume, the order of a stopped screen coming
        // back.
        screen.restart().resume();
        top = screen;
        Host.pump();
    }

    /** Clicks play and follows the service until ExoPlayer plays the prepared stream. */
    private void play(android.app.Activity screen) throws InterruptedException {
        screen.findViewById(R.id.radio_IMG_play).performClick();
        // A started ServiceRadio intent is delivered by hand with startCommand. A null means the
        // click started no service, and the test then only waits for playback.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(ServiceRadio.class.getName(), started.getComponent().getClassName());
            radio.withIntent(started).startCommand(0, 1);
        }
        untilPlaying();
    }

    /** Runs the looper until ExoPlayer plays the prepared stream. */
    private void untilPlaying() throws InterruptedException {
        // Up to 1000 rounds, about 10 seconds, advance the looper by 10 ms and sleep 10 ms, so
        // work on other threads can progress between looper steps.
        for (int i = 0; i < 1000 && !radio.get().isPlaying(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // This final idle delivers callbacks posted in the last round before isPlaying is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(radio.get().isPlaying());
    }

    private void buffer(int situation) {
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(ServiceRadio.BROADCAST_BUFFER).setPackage(app.getPackageName())
                .putExtra(ServiceRadio.BUFFERING_SITUATION, situation));
        Host.pump();
    }

    private Notification notification() {
        // The radio's notification is looked up under id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static void assertPlayIcons(android.app.Activity screen, boolean playing) {
        // Playing shows pause_on with play_off, and paused shows pause_off with play_on, compared
        // by the resource each drawable was created from.
        assertEquals(playing ? R.drawable.pause_on : R.drawable.pause_off,
                shadowOf(((ImageView) screen.findViewById(R.id.radio_IMG_pause)).getDrawable()).getCreatedFromResId());
        assertEquals(playing ? R.drawable.play_off : R.drawable.play_on,
                shadowOf(((ImageView) screen.findViewById(R.id.radio_IMG_play)).getDrawable()).getCreatedFromResId());
    }

    private static String song(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.radio_TV_song)).getText().toString();
    }

    // Matches by the end of the action, since actions carry a package prefix. Returns the latest
    // match, or null when there is none.
    private static Intent last(String action) {
        Intent found = null;
        for (Intent sent : Host.sent) if (sent.getAction().endsWith(action)) found = sent;
        return found;
    }

    // Counts all sent ConnectionService intents whose action ends with the given name; the
    // song-info test compares two counts.
    private static int count(String action) {
        int n = 0;
        for (Intent sent : Host.sent) if (sent.getAction().endsWith(action)) n++;
        return n;
    }

    /**
     * On a device sendBroadcast parcels the intent at once, so ServiceRadio may reuse one intent for its buffer
     * broadcasts; Robolectric delivers the same object later, so each send is copied here as the system would.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ParceledBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            // Each broadcast is sent as a copy, so later changes to the sender's intent do not
            // reach receivers that have not run yet.
            super.sendBroadcast(new Intent(intent));
        }
    }

    /** The audio device: a track plays its frames as the looper clock runs, not all at once as Robolectric's does, and keeps its place while paused. */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        /**
         * The shadowed track, read for its sample rate.
         */
        @RealObject
        private AudioTrack track;
        /**
         * The uptime when play started, or -1 while the track is paused.
         */
        private long playedFrom = -1;
        /** Milliseconds played before the last pause. */
        private long playedBefore;

        @Implementation
        @Override
        protected void play() {
            super.play();
            playedFrom = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            // Time played since the last play is added to the total before the mark is cleared, so
            // a resumed track keeps its position.
            if (playedFrom >= 0) playedBefore += SystemClock.uptimeMillis() - playedFrom;
            playedFrom = -1;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // Milliseconds played are converted to frames. At a 44100 Hz sample rate, 1500 ms
            // gives 1500 × 44100 / 1000 = 66150 frames, capped by the position Robolectric's track
            // reports.
            long played = (playedBefore + (playedFrom < 0 ? 0 : SystemClock.uptimeMillis() - playedFrom)) * track.getSampleRate() / 1000;
            return (int) Math.min(super.getPlaybackHeadPosition(), played);
        }
    }
}
