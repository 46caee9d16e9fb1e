/*
 * Robolectric tests that drive the app from its module grid against StubServer. fromGrid starts
 * the app, taps a module and builds the screen it started. tap, open and next then walk through
 * lists and details screens. texts flattens a view tree into "text|" pieces, which assertShows,
 * rows and linkRow match. Host.sent holds the intents the app sent, which viewed and some tests
 * read, and Host.pump is called after each start so downloads have finished before anything is
 * checked.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityRssNewsList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Browsing content (issue 7): lists opened from the grid, their details screens, contact actions and share. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Runs before each test, so every test begins from Host.start.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    /** Starts the app, taps the grid's module with this name and starts the screen it opens. */
    private static Activity fromGrid(String name) throws InterruptedException {
        // Element 1 of StartTest.startApp() is the intent the grid starts with. setup() runs the
        // lifecycle through resume, and pump lets the module download fill the grid.
        ActivityMainMenuModulesGrid grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, StartTest.startApp()[1]).setup().get();
        Host.pump();
        RecyclerView modules = grid.findViewById(R.id.main_grid_recycler_view);
        // A RecyclerView creates no item views until it is measured and laid out. The exact 1080
        // by 100000 pixel size gives room for every module, so the loop can reach any of them by
        // name.
        modules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        modules.layout(0, 0, 1080, 100000);
        // If no module has the name, nothing is clicked, and next fails on the null intent.
        for (int i = 0; i < modules.getChildCount(); i++) {
            View item = modules.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.grid_item_TV_name)).getText().toString())) {
                item.performClick();
            }
        }
        return next(grid);
    }

    /** Starts the screen the activity started last, as the system does, and runs its downloads. */
    private static Activity next(Activity from) {
        // getNextStartedActivity also takes the intent off the queue, so a later call sees the
        // next one. Robolectric records started activities but does not launch them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The screen is built with the very intent that was started, so it reads the extras
            // the tap put there.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Host.pump();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the list's rows, one string per row. */
    private static String[] rows(Activity screen) {
        // Rows are rendered through the adapter's getView, so rows that would be off-screen are
        // counted and read too.
        ListView list = screen.findViewById(R.id.listView);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = texts(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Taps the row whose texts hold this text; returns the intent the tap started. */
    private static Intent tap(Activity screen, String text) {
        String[] rows = rows(screen);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                // Clearing Host.sent first lets viewed and Host.sent.get(0) see only what this tap
                // sent.
                Host.sent.clear();
                shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(i);
                Host.pump();
                // peek leaves the intent queued, so open can still hand it to next.
                return shadowOf(screen).peekNextStartedActivity();
            }
        }
        throw new AssertionError(text + " not in " + String.join(" / ", rows));
    }

    /** Taps the row and starts the screen it opens. */
    private static Activity open(Activity screen, String text) {
        tap(screen, text);
        return next(screen);
    }

    /** Clicks the view and returns the intent it started. */
    private static Intent click(Activity screen, View view) {
        // Returns null if the click started nothing, and removes the intent from the queue.
        view.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The row of a details screen's link list (documents, social media) with this text. */
    private static View linkRow(Activity screen, int listId, String text) {
        ViewGroup links = screen.findViewById(listId);
        for (int i = 0; i < links.getChildCount(); i++) {
            if (texts(links.getChildAt(i)).contains(text)) return links.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(links));
    }

    /** The visible texts of a view tree, each followed by "|". */
    private static String texts(View view) {
        // A hidden view drops its whole subtree, so assertShows matches only visible text.
        // Neighbouring texts join as in "Dokumenty|Uchwały i zarządzenia|", which lets a test
        // match two adjacent texts as one string.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void assertShows(Activity screen, String... expected) {
        // The decor view holds the toolbar as well as the content.
        String texts = texts(screen.getWindow().getDecorView());
        for (String text : expected) assertTrue(text + " not in " + texts, texts.contains(text));
    }

    private static void assertIntent(Intent intent, String action, String data, String type) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        assertEquals(type, intent.getType());
    }

    /** The view_module call the last tap sent: "TYPE:id". */
    private static String viewed() {
        // Returns the first view_module intent as type and id, for example "NEWS:101", or null
        // when the tap sent none. A missing id reads as 0.
        for (Intent intent : Host.sent) {
            if ("com.lorrorio.gminy.view_module".equals(intent.getAction())) {
                return intent.getStringExtra("param_type") + ":" + intent.getLongExtra("param_id", 0);
            }
        }
        return null;
    }

    private static String url(String path) {
        // For example url("files/mapa-gminy.png") is the stub server's base URL followed by that
        // path.
        return StubServer.baseUrl() + path;
    }

    @Test
    public void nestedCategoriesOpenTheirContentsByType() throws InterruptedException {
        // Urząd opens a category list. Its row is matched by title and subtitle together, and the
        // tap must first send view_category.
        Activity categories = fromGrid("Urząd");
        assertTrue(categories instanceof ActivityCategoriesList);
        assertEquals(2, rows(categories).length);
        Activity nested = open(categories, "Dokumenty|Uchwały i zarządzenia");
        assertEquals("com.lorrorio.gminy.view_category", Host.sent.get(0).getAction());
        assertTrue(nested instanceof ActivityCategoriesList);
        assertShows(nested, "Dokumenty|");
        Activity files = open(nested, "Uchwały Rady");
        assertTrue(files instanceof ActivityFilesList);
        assertEquals(1, rows(files).length);
        assertTrue(rows(files)[0].contains("Uchwała budżetowa 2026"));
    }

    @Test
    public void newsListOpensDetailsWithImagePagerHtmlTextAndAuthor() throws InterruptedException {
        Activity list = fromGrid("Aktualności");
        assertTrue(list instanceof ActivityNewsList);
        assertEquals(2, rows(list).length);
        Activity details = open(list, "Remont ulicy Niepodległości");
        assertTrue(details instanceof ActivityNewsDetails);
        // The row tap reports the viewed item with its type and id.
        assertEquals("NEWS:101", viewed());
        assertShows(details, "Remont ulicy Niepodległości|", "Urząd Miejski, Redakcja Barlinek|", "objazd ulicą Szosową", "957462700|");
        // The body's HTML must be rendered, not shown as raw tags.
        assertTrue(!texts(details.getWindow().getDecorView()).contains("<p>"));
        // The pager holds one page per picture of this news item.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.viewpager1)).getAdapter().getCount());
    }

    @Test
    public void eventsListOpensDetailsWithDateOrganizerAndPlace() throws InterruptedException {
        Activity list = fromGrid("Wydarzenia");
        assertEquals(2, rows(list).length);
        assertTrue(rows(list)[0].contains("Dni Barlinka"));
        Activity details = open(list, "Bieg Barlinecki");
        assertTrue(details instanceof ActivityEventDetails);
        assertEquals("EVENT:202", viewed());
        // The trailing space after the date requires something, such as a time, to follow it on
        // the same TextView.
        assertShows(details, "Bieg Barlinecki|", "04.07.2030 ", "MOSiR Barlinek|", "ul. Sportowa 1, Barlinek|", "Start i meta na stadionie miejskim.");
        // Tapping the location opens a geo query. The address is URL-encoded, with %20 for a space
        // and %2C for a comma.
        assertIntent(click(details, details.findViewById(R.id.activity_details_event_TV_location)),
                Intent.ACTION_VIEW, "geo:0,0?q=ul.%20Sportowa%201%2C%20Barlinek", null);
    }

    @Test
    public void detailsWithoutPicturesKeepASolidToolbarAndEachDetailsScreenFollowsAContrastSwitch() throws InterruptedException {
        // Seven details screens. The seventh is reached through the one-text list, which forwards
        // to its text at once. The toolbar is checked only on the first four.
        Activity[] screens = {open(fromGrid("Aktualności"), "Jarmark bożonarodzeniowy"), open(fromGrid("Wydarzenia"), "Bieg Barlinecki"),
                open(fromGrid("Miejsca"), "Ratusz"), open(fromGrid("Firmy"), "Kwiaciarnia Róża"), open(fromGrid("Urzędnicy"), "Zieliński"),
                next(open(fromGrid("Urząd"), "Sprawy urzędowe")), open(fromGrid("Zgłoszenia"), "Dziura w jezdni")};
        for (int i = 0; i < 4; i++) assertEquals(screens[i].getColor(R.color.colorPrimary), background(screens[i].findViewById(R.id.toolbar)));
        // The contrast flag lives in the preferences file named after the package, under
        // high_contrast_status.
        SharedPreferences prefs = screens[0].getSharedPreferences(screens[0].getPackageName(), Context.MODE_PRIVATE);
        for (int i = 0; i < screens.length; i++) {
            // Shown in high contrast, then back from a settings screen that switched it off.
            prefs.edit().putBoolean("high_contrast_status", true).apply();
            // Each screen is rebuilt with its own class and intent after the flag is set, so it
            // starts in high contrast.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens[i].getClass(), screens[i].getIntent()).setup();
            Host.pump();
            Activity screen = controller.get();
            assertEquals(screen.getColor(R.color.colorContrast), background(screen.findViewById(R.id.activity_details_social_bar)));
            prefs.edit().putBoolean("high_contrast_status", false).apply();
            // Pausing and resuming stands for returning from settings, so the screen must reread
            // the flag on resume and repaint in the primary colour.
            controller.pause().resume();
            Host.pump();
            assertEquals(screen.getColor(R.color.colorPrimary), background(screen.findViewById(R.id.activity_details_social_bar)));
            assertEquals(screen.getColor(R.color.colorWhite), ((TextView) screen.findViewById(R.id.social_TV_comments_count)).getCurrentTextColor());
            if (i < 4) assertEquals(screen.getColor(R.color.colorPrimary), background(screen.findViewById(R.id.toolbar)));
        }
    }

    private static int background(View view) {
        // A background that is not a ColorDrawable throws ClassCastException, which also fails the
        // test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aTextListWithOneTextOpensItDirectly() throws InterruptedException {
        Activity texts = open(fromGrid("Urząd"), "Sprawy urzędowe");
        assertTrue(texts instanceof ActivityTextsList);
        // A list holding a single text finishes itself and starts that text's details screen.
        assertTrue(texts.isFinishing());
        Activity details = next(texts);
        assertTrue(details instanceof ActivityTextDetails);
        assertEquals("TEXT:402", viewed());
        assertShows(details, "Dowód osobisty|Wniosek o dowód składa się w urzędzie lub przez internet.");
    }

    @Test
    public void aFileOpensInTheViewerForItsType() throws InterruptedException {
        Activity list = fromGrid("Dokumenty");
        assertEquals(2, rows(list).length);
        // The tap opens the file's URL on the stub server with the MIME type matching its
        // extension, here image/png for a .png.
        assertIntent(tap(list, "Mapa gminy"), Intent.ACTION_VIEW, url("files/mapa-gminy.png"), "image/png");
        assertEquals("FILE:502", viewed());
    }

    @Test
    public void personDetailsShowContactDataWhoseActionsStartTheirIntents() throws InterruptedException {
        Activity details = open(fromGrid("Urzędnicy"), "Zieliński");
        assertTrue(details instanceof ActivityPersonDetails);
        assertEquals("PERSON:601", viewed());
        assertShows(details, "Burmistrz|", "Dariusz Zieliński|", "Barlinek to wspólna sprawa.|", "Burmistrz Barlinka od 2018 roku.",
                "957462701|", "burmistrz@barlinek.example.pl|");
        // The phone icon opens the dialler with the number; it does not place a call.
        assertIntent(click(details, details.findViewById(R.id.activity_details_social_IMG_phone)), Intent.ACTION_DIAL, "tel:957462701", null);
        assertIntent(click(details, details.findViewById(R.id.activity_details_person_TV_email)),
                Intent.ACTION_SENDTO, "mailto:burmistrz@barlinek.example.pl", null);
        // linkRow finds a social media row by its visible label, and tapping it opens its URL.
        assertIntent(click(details, linkRow(details, R.id.activity_details_LL_social_media, "Facebook")),
                Intent.ACTION_VIEW, "https://www.facebook.com/barlinek.example", null);
        assertIntent(click(details, linkRow(details, R.id.activity_details_LL_social_media, "Www")), Intent.ACTION_VIEW, "https://barlinek.example.pl", null);
        assertIntent(click(details, linkRow(details, R.id.activity_details_LL_documents, "Oświadczenie majątkowe")),
                Intent.ACTION_VIEW, url("files/oswiadczenie-601.pdf"), "application/pdf");
        // Tapping the portrait shows a dialog whose PhotoView allows zooming.
        details.findViewById(R.id.activity_details_person_CIV_photo).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.photoView) instanceof PhotoView);
    }

    @Test
    public void placeDetailsPageThroughTheGalleryAndOpenTheWebsite() throws InterruptedException {
        Activity details = open(fromGrid("Miejsca"), "Jezioro Barlineckie");
        assertTrue(details instanceof ActivityPlaceDetails);
        assertEquals("PLACE:701", viewed());
        assertShows(details, "Jezioro Barlineckie|Plaża i przystań.|", "ul. Jeziorna, Barlinek|", "957460000|", "mosir@barlinek.example.pl|", "https://barlinek.example.pl/jezioro|");
        ViewPager gallery = details.findViewById(R.id.viewpager1);
        assertEquals(3, gallery.getAdapter().getCount());
        // Both the first and second captions are visible at once, since the pager also keeps the
        // neighbouring page created.
        assertShows(details, "1/3|Plaża|2/3|Przystań|");
        // Idling the main looper lets layout run; the gallery must then get a nonzero height.
        ShadowLooper.idleMainLooper();
        assertTrue(gallery.getHeight() > 0);
        // Jumping to the last page and idling again makes the pager create and show page 3/3.
        gallery.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertShows(details, "3/3|Zachód słońca|");
        assertIntent(click(details, details.findViewById(R.id.activity_details_place_TV_www)), Intent.ACTION_VIEW, "https://barlinek.example.pl/jezioro", null);
        assertIntent(click(details, linkRow(details, R.id.activity_details_LL_documents, "Regulamin plaży")),
                Intent.ACTION_VIEW, url("files/regulamin-plazy.pdf"), "application/pdf");
    }

    @Test
    public void companyCardShowsOffersCouponsAndFilesWithUnreadBadges() throws InterruptedException {
        Activity card = open(fromGrid("Firmy"), "Piekarnia Kłos");
        assertTrue(card instanceof ActivityCompanyDetails);
        assertEquals("COMPANY:801", viewed());
        assertShows(card, "Piekarnia Kłos|Chleb na zakwasie.|", "ul. Rynek 3, Barlinek|", "https://klos.example.pl|");
        // Each of the three sections shows an unread count of 1, and the badge's container is
        // visible.
        for (int badge : new int[]{R.id.grid_item_TV_unread_items_number_offer, R.id.grid_item_TV_unread_items_number_coupons, R.id.grid_item_TV_unread_items_number_files}) {
            assertEquals("1", ((TextView) card.findViewById(badge)).getText().toString());
            assertTrue(((View) card.findViewById(badge).getParent()).isShown());
        }
        Intent offers = click(card, card.findViewById(R.id.activity_details_company_BT_offer));
        assertEquals(ActivityCompanyOffersList.class.getName(), offers.getComponent().getClassName());
        // The offers list receives the company id under "company_id".
        assertEquals(801, offers.getLongExtra("company_id", 0));
        card.findViewById(R.id.activity_details_company_BT_coupons).performClick();
        assertEquals(ActivityCouponsList.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        card.findViewById(R.id.activity_details_company_BT_files).performClick();
        Activity files = next(card);
        assertTrue(files instanceof ActivityCompanyFilesList);
        assertIntent(tap(files, "Cennik"), Intent.ACTION_VIEW, url("files/cennik-klos.pdf"), "application/pdf");
    }

    @Test
    public void aCompanyRowWithoutALogoDropsTheLogoItsViewShowedBefore() throws InterruptedException {
        // Row positions are found by item id (801 and 803), so the test does not depend on the
        // list's order.
        ListView list = fromGrid("Firmy").findViewById(R.id.listView);
        int klos = 0, roza = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == 801) klos = i;
            if (list.getItemIdAtPosition(i) == 803) roza = i;
        }
        View row = list.getAdapter().getView(klos, null, list);
        ImageView logo = row.findViewById(R.id.list_item_company_IMG_img);
        // The logo loads asynchronously. The loop polls up to 100 times at 50 ms, about 5 seconds,
        // idling the main looper so the image can be delivered.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(logo.getDrawable());
        // The adapter must reuse the given convertView, so Róża's row is drawn into the view that
        // held Kłos's logo.
        assertSame(row, list.getAdapter().getView(roza, row, list));
        assertEquals("Kwiaciarnia Róża", Host.text(row, R.id.list_item_company_TV_name));
        // Róża has no logo, so the reused ImageView must no longer hold Kłos's bitmap.
        assertNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void anObituaryListWithOneObituaryOpensItsDetails() throws InterruptedException {
        Activity list = fromGrid("Nekrologi");
        assertTrue(list instanceof ActivityObitsList);
        // A list with one obituary starts its details screen on its own.
        Activity details = next(list);
        assertTrue(details instanceof ActivityObitDetails);
        assertShows(details, "Stanisław Wiśniewski|", "Pogrzeb odbędzie się w sobotę o 11:00");
    }

    @Test
    public void reportsListShowsStatusesAndDetailsTheCouncilsAnswer() throws InterruptedException {
        Activity list = fromGrid("Zgłoszenia");
        String[] rows = rows(list);
        assertEquals(2, rows.length);
        // XOR means exactly one of the two rows has each status, whatever order the rows come in.
        assertTrue(String.join(" / ", rows), rows[0].contains("Zamknięte") ^ rows[1].contains("Zamknięte"));
        assertTrue(String.join(" / ", rows), rows[0].contains("Przyjęte") ^ rows[1].contains("Przyjęte"));
        Activity details = open(list, "Dziura w jezdni");
        assertTrue(details instanceof ActivityReportDetails);
        assertEquals("REPORT:1201", viewed());
        assertShows(details, "Dziura w jezdni|", "Duża dziura przy przejściu", "Dziura została załatana 1 grudnia.", "Wydział Inwestycji|");
    }

    @Test
    public void rssNewsroomShowsTheNewsOfOneCategoryAndOpensTheSource() throws InterruptedException {
        Activity categories = fromGrid("Prasówka");
        assertEquals(2, rows(categories).length);
        Activity news = open(categories, "Sport");
        assertTrue(news instanceof ActivityRssNewsList);
        // Opening a category requests its RSS news, sending that category's id (1402 for Sport).
        assertEquals("com.lorrorio.gminy.get_rss_action", Host.sent.get(0).getAction());
        assertEquals(1402, Host.sent.get(0).getLongExtra("category_id", 0));
        assertEquals(1, rows(news).length);
        Activity details = open(news, "Pogoń Barlinek awansuje");
        assertTrue(details instanceof ActivityRssNewsDetails);
        assertShows(details, "Pogoń Barlinek awansuje|", "Sport Region|", "Drużyna awansowała do IV ligi.");
        assertIntent(click(details, details.findViewById(R.id.activity_details_rss_news_TV_www)), Intent.ACTION_VIEW, "https://sport.example.pl/pogon", null);
        // A details screen for an id with no stored news (999) must still handle the website tap
        // without crashing; performClick returns true because a listener ran.
        Activity unknown = Robolectric.buildActivity(ActivityRssNewsDetails.class, new Intent().putExtra("news_id", 999L)).setup().get();
        assertTrue(unknown.findViewById(R.id.activity_details_rss_news_TV_www).performClick());
    }

    @Test
    public void shareStartsAChooserWithTitleTextAndLink() throws InterruptedException {
        Activity details = open(fromGrid("Wydarzenia"), "Dni Barlinka");
        Intent chooser = click(details, details.findViewById(R.id.social_IMG_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Dni Barlinka", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a blank line, the description, another blank line and the
        // image URL.
        assertEquals("Dni Barlinka\n\nKoncerty, festyn rodzinny i pokaz sztucznych ogni.\n\n" + url("img/dni-barlinka.png"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndKeepsTheStoredItems() {
        // The news list is built directly for module 1 at the top level, without the grid.
        ActivityController<ActivityNewsList> controller = Robolectric.buildActivity(ActivityNewsList.class,
                new Intent().putExtra("module_id", 1L).putExtra("parent_cat_id", 0L)).setup();
        Host.pump();
        assertEquals(2, rows(controller.get()).length);
        // With the server stopped, the download triggered on resume fails.
        StubServer.stop();
        try {
            controller.pause().resume();
            Host.pump();
            assertShows(controller.get(), "Błąd wczytywania danych|");
            // The rows stored by the earlier download stay on screen after the failure.
            assertEquals(2, rows(controller.get()).length);
        } finally {
            // The server is restarted even if an assertion fails, so later tests can reach it.
            StubServer.start();
        }
    }
}
