/*
 * Robolectric tests for app start: the splash is run until it finishes, and the intents it started
 * are checked to lead to the council picker and then to the main grid. The grid is then built and
 * laid out so its tiles can be printed and checked. SocialTest also uses startApp to reach the
 * grid. Another test stops the stub server to see the splash show an error with a retry action,
 * and restarts the server in a finally block.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The start job: launcher, splash, first-run council picker, main grid. Also `mvn -B test -Dtest=StartTest`. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Runs the launcher until it leaves the splash; returns the started activities' intents in order. */
    static Intent[] startApp() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Host.pump();
        awaitFinish(splash);
        // The first intent read is stored as last and the second as first, and they are returned
        // as first then last.
        Intent last = shadowOf(splash).getNextStartedActivity();
        Intent first = shadowOf(splash).getNextStartedActivity();
        // The splash must have finished by now; awaitFinish gives up after about 10 s, and the
        // test fails here in that case.
        assertTrue(splash.isFinishing());
        return new Intent[]{first, last};
    }

    /** The splash leaves on its 2 s timer, which runs on a thread of its own. */
    private static void awaitFinish(ActivitySplash splash) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s in all; each round idles the main looper so that
        // work posted from the timer thread can run.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void launcherGoesThroughSplashToTheGrid() throws InterruptedException {
        Intent[] started = startApp();
        assertEquals(CouncilsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(ActivityMainMenuModulesGrid.class.getName(), started[1].getComponent().getClassName());

        ActivityMainMenuModulesGrid grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, started[1]).setup().get();
        Host.pump();
        RecyclerView list = grid.findViewById(R.id.main_grid_recycler_view);
        ModulesGridAdapter adapter = (ModulesGridAdapter) list.getAdapter();
        // Only a lower bound of 17 tiles is checked.
        assertTrue(adapter.getItemCount() >= 17);
        // Measured and laid out with a tall exact height so the tiles become children that can be
        // read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        // Prints each tile's name and, where the unread layout is visible, the badge text in
        // brackets.
        System.out.println("Main grid:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView badge = item.findViewById(R.id.grid_item_TV_unread_items_number);
            boolean badgeShown = item.findViewById(R.id.grid_item_lay_unread_items).getVisibility() == View.VISIBLE;
            System.out.println("  " + ((TextView) item.findViewById(R.id.grid_item_TV_name)).getText()
                    + (badgeShown ? "  [" + badge.getText() + "]" : ""));
        }
        // The first child must show the name of the adapter's first item, which ties the visible
        // tile to the data.
        assertEquals(adapter.getItem(0).name, ((TextView) list.getChildAt(0).findViewById(R.id.grid_item_TV_name)).getText().toString());
    }

    @Test
    public void signInThroughTheHostStoresTheToken() {
        // The activity returned by Host.signIn is expected to have finished.
        assertTrue(Host.signIn().isFinishing());
    }

    @Test
    public void splashShowsTheErrorWithRetryWhenTheServerRefuses() throws InterruptedException {
        StubServer.stop();
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            Host.pump();
            // Waits past the splash's 2 s timer so the error has time to appear, then checks that
            // the splash stayed open.
            Thread.sleep(2100);
            assertEquals(splash.getString(R.string.error_loading_data), Host.message(splash));
            assertFalse(splash.isFinishing());
            // The server is started again before retry is tapped, so the retry can load and the
            // splash then finishes.
            StubServer.start();
            // The retry button is the Material snackbar's action view, found in the window's decor
            // view.
            Button retry = splash.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
            assertEquals(splash.getString(R.string.retry), retry.getText().toString());
            retry.performClick();
            Host.pump();
            awaitFinish(splash);
            assertTrue(splash.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the server is running for the next test.
            StubServer.start();
        }
    }
}
