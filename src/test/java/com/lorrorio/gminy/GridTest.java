/*
 * Robolectric tests that run the app from the launcher to the modules grid and check what the grid
 * shows, opens and colours as councils, sign-in, settings and read state change. Each test begins
 * with startGrid, which runs StartTest.startApp, builds the grid from the second intent it
 * returns, and runs Host's queued work. To move between screens, a test pauses the grid, builds
 * the next screen from the intent the grid started, then calls returnTo so the grid's onResume
 * reloads from the database. The tests share the councilsIntent field, the database singleton that
 * Host.start closes, and the server data.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.activities.SettingsActivity;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityVerificationDetails;
import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs 1, 2, 3, 30 and 33: councils, the modules grid and its drawer, high contrast, read markers. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /**
     * Set by startGrid from the first intent startApp returns; the first test checks that it opens
     * CouncilsActivity and then uses it to open the picker.
     */
    private Intent councilsIntent;

    /**
     * Must run before startGrid, so each test starts on a new database, empty work queues and
     * reset server data.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    /** Runs the launcher to the grid (first run) and keeps the council picker's intent. */
    private ActivityController<ActivityMainMenuModulesGrid> startGrid() throws InterruptedException {
        // Index 0 is the council picker opened on first run and index 1 is the grid; the first
        // test relies on this order.
        Intent[] started = StartTest.startApp();
        councilsIntent = started[0];
        // setup() takes the grid through create, start and resume, and pump then runs the
        // ConnectionService work that this enqueues, so the modules are loaded before any
        // assertion.
        ActivityController<ActivityMainMenuModulesGrid> grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, started[1]).setup();
        Host.pump();
        // The notification permission request the grid makes on API 33+.
        next(grid.get());
        // With the permission request consumed, each later next() call returns the screen that the
        // test's own click or drawer item opened.
        return grid;
    }

    /** Back on a paused screen: the grid's onResume refreshes the modules, a list's its contents. */
    private static void returnTo(ActivityController<?> screen) {
        // The screen must already be paused, as the tests do before opening another screen. The
        // pump lets the reload's queued work finish before assertions read the views.
        screen.resume();
        Host.pump();
    }

    /**
     * RecyclerView binds its view holders only during layout, so findViewHolderForAdapterPosition
     * would return null without this.
     */
    private static RecyclerView laidOutGrid(Activity grid) {
        RecyclerView list = grid.findViewById(R.id.main_grid_recycler_view);
        layout(list);
        return list;
    }

    private static void layout(View view) {
        // An exact 1080-pixel width and a very tall exact height give every module a bound view
        // holder, not only the first screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 100000);
    }

    /**
     * Returns module names in adapter order, which is the position order that gridItem passes to
     * findViewHolderForAdapterPosition.
     */
    private static List<String> names(Activity grid) {
        ModulesGridAdapter adapter = (ModulesGridAdapter) laidOutGrid(grid).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).name);
        return names;
    }

    /** The grid item of the named module, laid out. */
    private static View gridItem(Activity grid, String name) {
        // indexOf returns the first match, and the assertion fails with the module name as its
        // message when the module is not in the grid.
        int position = names(grid).indexOf(name);
        assertTrue(name, position >= 0);
        return laidOutGrid(grid).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Removes and returns the oldest started-activity intent not yet read, or null when the screen
     * started nothing, which the card test asserts.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The visibility check comes first so a hidden menu item fails the test instead of still
     * firing through performIdentifierAction.
     */
    private static Intent drawer(Activity grid, int item) {
        NavigationView navigation = grid.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().findItem(item).isVisible());
        navigation.getMenu().performIdentifierAction(item, 0);
        return next(grid);
    }

    /** Taps the first council (id 3) in the picker and saves. */
    private static void toggleFirstCouncilAndSave(Intent intent) {
        // The picker must be laid out so child 0 exists for the click. Clicking the same row twice
        // across calls toggles it, selecting council 3 the first time and clearing it the second.
        CouncilsActivity councils = Robolectric.buildActivity(CouncilsActivity.class, intent).setup().get();
        ListView list = councils.findViewById(R.id.list_view_councils);
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        councils.findViewById(R.id.councils_btn_save).performClick();
        // Save finishes the picker, and the database reads that follow show whether the selection
        // was stored.
        assertTrue(councils.isFinishing());
    }

    /**
     * The "Radni" module is absent until council 3 is selected and disappears again when it is
     * cleared; "Aktualności" is present from the start.
     */
    @Test
    public void chosenCouncilBringsItsModuleToTheGridAndUntickingDropsIt() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        assertEquals(CouncilsActivity.class.getName(), councilsIntent.getComponent().getClassName());
        assertFalse(names(grid.get()).contains("Radni"));
        assertTrue(names(grid.get()).contains("Aktualności"));

        // The grid is paused before the picker runs, as it is when another screen covers it, so
        // returnTo can resume it.
        grid.pause();
        toggleFirstCouncilAndSave(councilsIntent);
        // The database holds the selection as soon as the picker saves, before the grid reloads.
        assertEquals(3, DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getAllSelectedCouncils().get(0).id);
        returnTo(grid);
        assertTrue(names(grid.get()).contains("Radni"));

        // The second toggle uses the drawer's intent to the picker, not the first-run intent.
        Intent councils = drawer(grid.get(), R.id.nav_councils);
        grid.pause();
        toggleFirstCouncilAndSave(councils);
        assertTrue(DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getAllSelectedCouncils().isEmpty());
        returnTo(grid);
        assertFalse(names(grid.get()).contains("Radni"));
    }

    /**
     * Maps every childrenType to the screen its module must open. The final count requires all 17
     * types to be present in the grid and to open.
     */
    @Test
    public void everyModuleTypeOpensItsScreenWithTheModuleId() throws InterruptedException {
        Map<String, Class<? extends Activity>> screens = new HashMap<>();
        screens.put("text", ActivityTextsList.class);
        screens.put("company", ActivityCompaniesList.class);
        screens.put("category", ActivityCategoriesList.class);
        screens.put("events", ActivityEventsList.class);
        screens.put("obits", ActivityObitsList.class);
        screens.put("people", ActivityPeopleList.class);
        screens.put("places", ActivityPlacesList.class);
        screens.put("files", ActivityFilesList.class);
        screens.put("budget", ActivityBudgetsList.class);
        screens.put("polls", ActivityPollsList.class);
        screens.put("reports", ActivityReportsList.class);
        screens.put("offers", ActivityCompanyOffersList.class);
        screens.put("radio", ActivityRadioList.class);
        screens.put("cats", ActivityRssCategoriesList.class);
        screens.put("news", ActivityNewsList.class);
        screens.put("coupons", ActivityCouponsCategoriesList.class);
        screens.put("verifications", ActivityVerificationDetails.class);
        // The user signs in before the loop because the card module shows a sign-in message
        // instead of starting a screen when no one is signed in.
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        grid.pause();
        Host.signIn();
        returnTo(grid);

        ModulesGridAdapter adapter = (ModulesGridAdapter) laidOutGrid(grid.get()).getAdapter();
        List<String> opened = new ArrayList<>();
        // Starting at 0 means the first module id must be positive, and each later id must be
        // larger than the one before.
        long previous = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Module module = adapter.getItem(i);
            // The stand-in's sort order follows the ids.
            assertTrue(module.id > previous);
            previous = module.id;
            // gridItem lays out the grid again on each pass, so the view holder it clicks belongs
            // to the current adapter position.
            gridItem(grid.get(), module.name).performClick();
            Intent intent = next(grid.get());
            // The module name is the failure message, so a mismatch names the module that opened
            // the wrong screen.
            assertEquals(module.name, screens.get(module.childrenType).getName(), intent.getComponent().getClassName());
            assertEquals(module.id, intent.getLongExtra("module_id", -1));
            // Modules opened from the grid carry no parent category, so the extra must be absent
            // or 0.
            assertEquals(0, intent.getLongExtra("parent_cat_id", 0));
            // Each screen is built and pumped, so it must start and load from that intent without
            // throwing.
            Robolectric.buildActivity(screens.get(module.childrenType), intent).setup();
            Host.pump();
            // Several modules can share a type, so each type is counted once.
            if (!opened.contains(module.childrenType)) opened.add(module.childrenType);
        }
        assertEquals(17, opened.size());
    }

    @Test
    public void cardModuleNeedsSignInAndAVerifiedCardShowsTheVerifiedOnlyModule() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        assertFalse(names(grid.get()).contains("Zniżki dla mieszkańców"));
        gridItem(grid.get(), "Karta Mieszkańca").performClick();
        Host.pump();
        assertNull(next(grid.get()));
        assertEquals(grid.get().getString(R.string.sign_in_required), Host.message(grid.get()));

        grid.pause();
        Host.signIn();
        returnTo(grid);
        // The first stored verification must carry the status that unlocks "Zniżki dla
        // mieszkańców".
        assertEquals("Zweryfikowano", DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getAllVerifications().get(0).status);
        assertTrue(names(grid.get()).contains("Zniżki dla mieszkańców"));
        gridItem(grid.get(), "Karta Mieszkańca").performClick();
        Intent intent = next(grid.get());
        assertEquals(ActivityVerificationDetails.class.getName(), intent.getComponent().getClassName());
        // The card module's id is 17, and the screen receives it as module_id.
        assertEquals(17, intent.getLongExtra("module_id", 0));
    }

    @Test
    public void drawerOpensEachOfItsScreens() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        NavigationView navigation = grid.get().findViewById(R.id.nav_view);
        assertFalse(navigation.getMenu().findItem(R.id.nav_profile).isVisible());
        assertEquals(SettingsActivity.class.getName(), drawer(grid.get(), R.id.nav_settings).getComponent().getClassName());
        assertEquals(CouncilsActivity.class.getName(), drawer(grid.get(), R.id.nav_councils).getComponent().getClassName());
        assertEquals(ActivityFavouritesList.class.getName(), drawer(grid.get(), R.id.nav_favourites).getComponent().getClassName());
        assertEquals(ActivitySignIn.class.getName(), drawer(grid.get(), R.id.nav_sign_in).getComponent().getClassName());

        grid.pause();
        Host.signIn();
        returnTo(grid);
        // The menu belongs to the same NavigationView found before sign-in, so the grid's resume
        // updates item visibility in place.
        assertFalse(navigation.getMenu().findItem(R.id.nav_sign_in).isVisible());
        Intent profile = drawer(grid.get(), R.id.nav_profile);
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        Robolectric.buildActivity(ActivityProfile.class, profile).setup();
        Host.pump();
    }

    @Test
    public void highContrastIsStoredAndShownOnResume() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        Intent intent = drawer(grid.get(), R.id.nav_settings);
        grid.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        Switch contrast = settings.get().findViewById(R.id.switchHighContrast);
        assertFalse(contrast.isChecked());
        contrast.performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("high_contrast_status", false));
        // The settings layout is checked against plain black right after the click, before the
        // grid is involved.
        assertEquals(Color.BLACK, background(settings.get().findViewById(R.id.relativeLayout)));
        settings.pause();
        returnTo(grid);
        assertContrast(grid.get(), true);

        // The grid is paused and the settings screen resumed, which is the order Android uses when
        // returning to settings over the grid.
        grid.pause();
        settings.resume();
        contrast.performClick();
        // With contrast off, the settings background goes back to colorLightGrayBackground.
        assertEquals(grid.get().getColor(R.color.colorLightGrayBackground), background(settings.get().findViewById(R.id.relativeLayout)));
        settings.pause();
        returnTo(grid);
        assertContrast(grid.get(), false);
    }

    @Test
    public void aPausedGridKeepsNoRefreshThreadsOfItsResumes() throws InterruptedException {
        int before = refreshThreads();
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        grid.pause();
        returnTo(grid);
        grid.pause();
        // The loop polls up to 100 times at 10 ms, about one second, for stopped threads to end
        // before the final comparison.
        for (int i = 0; i < 100 && refreshThreads() > before; i++) Thread.sleep(10);
        assertEquals(before, refreshThreads());
    }

    /** Live threads of the grid's ten-minute module refresh. */
    private static int refreshThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is nested inside ActivityMainMenuModulesGrid, such as an
            // anonymous Thread subclass, are counted. A plain Thread running a grid Runnable would
            // not match.
            if (thread.isAlive() && thread.getClass().getName().startsWith(ActivityMainMenuModulesGrid.class.getName() + "$")) count++;
        }
        return count;
    }

    /**
     * The cast requires a plain ColorDrawable background, which holds for every view these tests
     * check.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Checks the toolbar, its title and the "Aktualności" grid item. With contrast on they use the
     * contrast colours, and with it off the primary colour, white and the item's fixed colour.
     */
    private static void assertContrast(Activity grid, boolean on) {
        assertEquals(grid.getColor(on ? R.color.colorContrast : R.color.colorPrimary), background(grid.findViewById(R.id.toolbar)));
        assertEquals(grid.getColor(on ? R.color.colorContrastYellow : R.color.colorWhite), ((TextView) grid.findViewById(R.id.toolbar_TV_title)).getCurrentTextColor());
        View item = gridItem(grid, "Aktualności");
        // The grid item uses literal colours rather than resources, so they are compared as parsed
        // values.
        assertEquals(on ? Color.BLACK : Color.parseColor("#1565C0"), background(item.findViewById(R.id.grid_item_background)));
        assertEquals(on ? Color.rgb(255, 254, 84) : Color.WHITE, ((TextView) item.findViewById(R.id.grid_item_TV_name)).getCurrentTextColor());
    }

    @Test
    public void openingANewsItemMarksItReadInTheListAndTheGridBadge() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = startGrid();
        assertEquals("2", badge(grid.get()));
        gridItem(grid.get(), "Aktualności").performClick();
        grid.pause();
        ActivityController<ActivityNewsList> news = Robolectric.buildActivity(ActivityNewsList.class, next(grid.get())).setup();
        Host.pump();
        ListView list = news.get().findViewById(R.id.listView);
        layout(list);
        // Both news rows are shown, and each has a visible unread dot before any item is opened.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.list_item_news_IMG_dot).getVisibility());
        // The row's adapter id is the news id, and the details intent and the view work item must
        // both carry it.
        long id = list.getItemIdAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, id);
        Intent details = next(news.get());
        assertEquals(id, details.getLongExtra("news_id", 0));
        // The list click enqueues a view_module work item, so it is the last intent sent to
        // ConnectionService.
        Intent view = Host.sent.get(Host.sent.size() - 1);
        assertEquals("com.lorrorio.gminy.view_module", view.getAction());
        assertEquals(id, view.getLongExtra("param_id", 0));
        news.pause();
        Robolectric.buildActivity(ActivityNewsDetails.class, details).setup();
        Host.pump();
        // Pumping the details screen sends its view to the server, which records it as an entry
        // ending in "|NEWS|" and the id.
        assertTrue(StubServer.api().views.stream().anyMatch(v -> v.endsWith("|NEWS|" + id)));

        returnTo(news);
        // After returnTo reloads the list, the rows are laid out again so the children reflect the
        // new read state.
        layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.list_item_news_IMG_dot).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.list_item_news_IMG_dot).getVisibility());
        news.pause();
        returnTo(grid);
        assertEquals("1", badge(grid.get()));
    }

    /**
     * Fails unless the unread layout is visible, then returns the count text, such as "2".
     */
    private static String badge(Activity grid) {
        View item = gridItem(grid, "Aktualności");
        assertEquals(View.VISIBLE, item.findViewById(R.id.grid_item_lay_unread_items).getVisibility());
        return ((TextView) item.findViewById(R.id.grid_item_TV_unread_items_number)).getText().toString();
    }
}
