/*
 * Robolectric tests that drive the app's screens as a user would for comments, likes and dislikes,
 * and favourites, checking both the views and the stub server's records. A main grid is built
 * lazily and shared within a test. Helpers tap a module tile or a list row, then take the next
 * started intent from the shadow activity and build that screen, so a tap must come before each
 * next call. Host.pump is called after actions whose results the assertions read. The sent helper
 * checks which intent actions were recorded in Host.sent.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lorrorio.gminy.activities.SettingsActivity;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/** Jobs 26-28: comments, likes and dislikes, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Built on first use by grid() and reused for the rest of the test; JUnit makes a new instance
     * for each test method, so every test starts with null here.
     */
    private ActivityMainMenuModulesGrid grid;

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Runs the app through the splash and builds the grid from the second intent startApp returns;
     * later calls return the same activity, so tiles and the navigation drawer act on one grid.
     */
    private ActivityMainMenuModulesGrid grid() throws InterruptedException {
        if (grid == null) {
            grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, StartTest.startApp()[1]).setup().get();
            Host.pump();
        }
        return grid;
    }

    /** Taps the module's tile in the grid and starts the screen it opens, with its contents downloaded. */
    static ActivityController<Activity> openModule(ActivityMainMenuModulesGrid grid, long moduleId) {
        tapModule(grid, moduleId);
        // next must follow the tap, because it reads the intent that the tap started.
        ActivityController<Activity> screen = next(grid);
        Host.pump();
        return screen;
    }

    static void tapModule(ActivityMainMenuModulesGrid grid, long moduleId) {
        RecyclerView tiles = grid.findViewById(R.id.main_grid_recycler_view);
        // RecyclerView binds view holders only after measure and layout; the exact 100000 px
        // height is tall enough that the holder for the matching position exists instead of being
        // null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 100000);
        ModulesGridAdapter adapter = (ModulesGridAdapter) tiles.getAdapter();
        // Every position whose item id equals moduleId is clicked; with no match nothing is
        // tapped, and the following next call finds no intent and fails.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == moduleId) tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
    }

    /** Starts the screen the activity asked for, as the system does; permission requests are passed over. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent is loaded by name and built with setup(), which takes
            // it through create, start and resume; passing the intent gives the screen its extras.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The bound row of the screen's list with the given id. */
    static View row(Activity screen, long id) {
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Asks the adapter for a view with no convertView rather than reading the list's
            // children, so no layout is needed; tests fetch the row again after each pump to see
            // the new values.
            if (list.getItemIdAtPosition(i) == id) return list.getAdapter().getView(i, null, list);
        }
        // An absent id fails the test rather than returning null.
        throw new AssertionError("No row " + id);
    }

    /** Taps the row with the given id (its own listener takes the tap where it has one) and starts the screen it opens. */
    static ActivityController<Activity> tapRow(Activity screen, long id) {
        ListView list = screen.findViewById(R.id.listView);
        View row = row(screen, id);
        for (int i = 0; i < list.getCount(); i++) {
            // performClick returns false when the row has no click listener of its own; only then
            // is the tap passed to the list's item-click path with the row's position and id.
            if (list.getItemIdAtPosition(i) == id && !row.performClick()) list.performItemClick(row, i, id);
        }
        return next(screen);
    }

    private static List<String> comments(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        // Binds each row afresh and reads its comment text, keeping the adapter's order.
        for (int i = 0; i < list.getCount(); i++) texts.add(Host.text(list.getAdapter().getView(i, null, list), R.id.list_item_comment_TV_text));
        return texts;
    }

    private static boolean sent(String action) {
        // True when any recorded intent carries this action; equals is called on the argument, so
        // a recorded intent with a null action simply does not match.
        for (Intent intent : Host.sent) if (action.equals(intent.getAction())) return true;
        return false;
    }

    private static int favouriteIcon(View view) {
        // The drawable's source resource id, so a test can compare it with R.drawable.love or
        // love_full.
        return shadowOf(((ImageView) view.findViewById(R.id.social_IMG_favourite)).getDrawable()).getCreatedFromResId();
    }

    // ---- job 26: comments --------------------------------------------------------------------------

    @Test
    public void commentsFromListRowAddLikeReportAndRemoveOwn() throws InterruptedException {
        // Signed in first, because signed-out taps are redirected, as the second test shows.
        Host.signIn();
        ActivityController<Activity> list = openModule(grid(), 1);
        // Tapping the comment count on a list row, not on the details screen, opens the comments
        // list for item 101.
        row(list.get(), 101).findViewById(R.id.social_TV_comments_count).performClick();
        Activity screen = next(list.get()).get();
        Host.pump();
        assertEquals(Arrays.asList("Świetna wiadomość, dziękujemy!", "Kiedy koniec prac?"), comments(screen));

        ((EditText) screen.findViewById(R.id.activity_comments_ET_comment)).setText(" Kiedy objazd? ");
        // The text was typed with spaces around it; the next assertion expects the trimmed text as
        // the third comment.
        screen.findViewById(R.id.activity_comments_IV_send).performClick();
        Host.pump();
        assertEquals("Kiedy objazd?", comments(screen).get(2));
        assertEquals("Komentarz został dodany", Host.message(screen));
        // The list screen is paused and resumed before its row is read again, and its comment
        // count goes from 2 to 3.
        list.pause().resume();
        assertEquals("3", Host.text(row(list.get(), 101), R.id.social_TV_comments_count));

        row(screen, 1).findViewById(R.id.list_item_comment_TV_likes).performClick();
        Host.pump();
        // A like takes comment 1 to 2 likes; the dislike that follows moves the vote, so likes
        // fall back to 1 and dislikes become 1.
        assertEquals("2", Host.text(row(screen, 1), R.id.list_item_comment_TV_likes));
        row(screen, 1).findViewById(R.id.list_item_comment_TV_dislikes).performClick();
        Host.pump();
        assertEquals("1", Host.text(row(screen, 1), R.id.list_item_comment_TV_likes));
        assertEquals("1", Host.text(row(screen, 1), R.id.list_item_comment_TV_dislikes));

        row(screen, 1).findViewById(R.id.list_item_comment_report).performClick();
        Host.pump();
        // The stub server's commentReports maps a comment id to a set of ids; after this report
        // comment 1 holds only {1}.
        assertEquals(new HashSet<>(Arrays.asList(1L)), StubServer.api().commentReports.get(1L));
        assertEquals("Komentarz został zgłoszony", Host.message(screen));

        // Row 2 has a remove control here, and removing it asks for confirmation in a dialog
        // first.
        row(screen, 2).findViewById(R.id.list_item_comment_TV_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Czy na pewno chcesz usunąć komentarz?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button deletes; a later test checks that the negative one sends
        // nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertEquals(Arrays.asList("Świetna wiadomość, dziękujemy!", "Kiedy objazd?"), comments(screen));
        assertEquals("Komentarz został usunięty", Host.message(screen));
        list.pause().resume();
        // After the removal the row's count falls back to 2.
        assertEquals("2", Host.text(row(list.get(), 101), R.id.social_TV_comments_count));
    }

    @Test
    public void signedOutUserReadsCommentsFromDetailsAndIsSentToSignIn() throws InterruptedException {
        // No signIn call here, so every screen is used signed out.
        Activity list = openModule(grid(), 1).get();
        Activity details = tapRow(list, 101).get();
        details.findViewById(R.id.social_FL_comments_count).performClick();
        Activity screen = next(details).get();
        Host.pump();
        assertEquals(2, comments(screen).size());

        // Like and report are tapped without a pump; the closing assertion checks that neither
        // action was recorded.
        row(screen, 1).findViewById(R.id.list_item_comment_TV_likes).performClick();
        row(screen, 1).findViewById(R.id.list_item_comment_report).performClick();
        assertEquals(View.GONE, row(screen, 2).findViewById(R.id.list_item_comment_TV_remove).getVisibility());
        screen.findViewById(R.id.activity_comments_ET_comment).performClick();
        // Tapping the comment field while signed out starts the sign-in screen, read straight from
        // the shadow without building it.
        assertEquals(ActivitySignIn.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sent("com.lorrorio.gminy.like_dislike_comment_action") || sent("com.lorrorio.gminy.report_comment_action"));
    }

    @Test
    public void emptyCommentIsRefusedAndOwnCommentTakesNoVoteNorRemovalWithoutYes() {
        Host.signIn();
        // Built directly with the extras the comments screen reads, skipping the grid; id 101 is
        // the same news item used above.
        Activity screen = Robolectric.buildActivity(ActivityCommentsList.class, new Intent()
                .putExtra("param_object_id", 101L).putExtra("param_object_type", "NEWS")).setup().get();
        Host.pump();
        ((EditText) screen.findViewById(R.id.activity_comments_ET_comment)).setText("   ");
        // A text of spaces only counts as empty: a message is shown and no create action is
        // recorded.
        screen.findViewById(R.id.activity_comments_IV_send).performClick();
        assertEquals("Wpisz treść komentarza", Host.message(screen));

        // Voting on row 2 and cancelling its removal must send nothing and leave both comments in
        // place.
        row(screen, 2).findViewById(R.id.list_item_comment_TV_likes).performClick();
        row(screen, 2).findViewById(R.id.list_item_comment_TV_dislikes).performClick();
        row(screen, 2).findViewById(R.id.list_item_comment_TV_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.pump();
        assertFalse(sent("com.lorrorio.gminy.create_comment_action") || sent("com.lorrorio.gminy.like_dislike_comment_action")
                || sent("com.lorrorio.gminy.remove_comment_action"));
        assertEquals(2, comments(screen).size());
    }

    @Test
    public void commentReportedAThirdTimeLeavesTheList() {
        Host.signIn();
        // Comment 1 is seeded with two earlier reports, so the signed-in report is the third and
        // the comment drops out of the list.
        StubServer.api().commentReports.put(1L, new HashSet<>(Arrays.asList(2L, 3L)));
        Activity screen = Robolectric.buildActivity(ActivityCommentsList.class, new Intent()
                .putExtra("param_object_id", 101L).putExtra("param_object_type", "NEWS")).setup().get();
        Host.pump();
        row(screen, 1).findViewById(R.id.list_item_comment_report).performClick();
        Host.pump();
        assertEquals(Arrays.asList("Kiedy koniec prac?"), comments(screen));
    }

    // ---- job 27: likes ------------------------------------------------------------------------------

    @Test
    public void likeFromRowAndDislikeFromDetailsShowTheServersCounts() throws InterruptedException {
        Host.signIn();
        Activity list = openModule(grid(), 1).get();
        row(list, 101).findViewById(R.id.social_TV_likes_count).performClick();
        Host.pump();
        // Item 101 shows 3 likes before any vote, as the signed-out test reads, so one like gives
        // 4.
        assertEquals("4", Host.text(row(list, 101), R.id.social_TV_likes_count));

        Activity details = tapRow(list, 102).get();
        details.findViewById(R.id.social_TV_dislikes_count).performClick();
        Host.pump();
        // After the dislike, item 102 shows 5 likes and 2 dislikes; the like that follows switches
        // the vote, giving 6 and 1.
        assertEquals("5", Host.text(details.findViewById(R.id.activity_details_social_bar), R.id.social_TV_likes_count));
        assertEquals("2", Host.text(details.findViewById(R.id.activity_details_social_bar), R.id.social_TV_dislikes_count));
        details.findViewById(R.id.social_TV_likes_count).performClick();
        Host.pump();
        assertEquals("6", Host.text(details.findViewById(R.id.activity_details_social_bar), R.id.social_TV_likes_count));
        assertEquals("1", Host.text(details.findViewById(R.id.activity_details_social_bar), R.id.social_TV_dislikes_count));
    }

    @Test
    public void signedOutLikeAsksToSignInAndSendsNothing() throws InterruptedException {
        Activity list = openModule(grid(), 1).get();
        row(list, 101).findViewById(R.id.social_TV_likes_count).performClick();
        // Signed out, each tap shows the sign-in message instead of sending a vote, and the count
        // stays at 3.
        assertEquals("Zaloguj się, aby korzystać z tego modułu", Host.message(list));
        Activity details = tapRow(list, 101).get();
        details.findViewById(R.id.social_TV_dislikes_count).performClick();
        assertEquals("Zaloguj się, aby korzystać z tego modułu", Host.message(details));
        Host.pump();
        assertFalse(sent("com.lorrorio.gminy.like_dislike_content_action"));
        assertEquals("3", Host.text(row(list, 101), R.id.social_TV_likes_count));
    }

    // ---- job 28: favourites -------------------------------------------------------------------------

    @Test
    public void heartAddsToFavouritesWhichListsByTypeAndOpensDetails() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        Activity news = openModule(grid, 1).get();
        // No sign-in and no pump here: the heart switches to love_full at once, read from a
        // freshly bound row.
        row(news, 101).findViewById(R.id.social_IMG_favourite).performClick();
        assertEquals(R.drawable.love_full, favouriteIcon(row(news, 101)));
        // The screen of module 13, then its row 1101, leads to a list holding row 1111, a second
        // kind of item, so the favourites list ends up with two rows of different types.
        Activity budgets = openModule(grid, 13).get();
        Activity projects = tapRow(budgets, 1101).get();
        Host.pump();
        row(projects, 1111).findViewById(R.id.social_IMG_favourite).performClick();

        ((NavigationView) grid.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        // The drawer's favourites item starts the favourites list from the same grid.
        ActivityController<Activity> favourites = next(grid);
        assertEquals(ActivityFavouritesList.class, favourites.get().getClass());
        assertEquals(2, ((ListView) favourites.get().findViewById(R.id.listView)).getCount());
        // Each favourite row opens the details screen for its own type, with the item id in an
        // extra whose name depends on that type.
        Intent opened = tapRow(favourites.get(), 101).getIntent();
        assertEquals(ActivityNewsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(101L, opened.getLongExtra("news_id", 0));
        opened = tapRow(favourites.get(), 1111).getIntent();
        assertEquals(ActivityBudgetProjectDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(1111L, opened.getLongExtra("budget_project_id", 0));

        // Removing the heart inside the favourites list drops the row at once, and the news row's
        // icon is back to love when the module is opened again.
        row(favourites.get(), 101).findViewById(R.id.social_IMG_favourite).performClick();
        assertEquals(1, ((ListView) favourites.get().findViewById(R.id.listView)).getCount());
        news = openModule(grid, 1).get();
        assertEquals(R.drawable.love, favouriteIcon(row(news, 101)));
    }

    @Test
    public void favouritesListedWithHighContrastOnTakeItsColours() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = grid();
        Activity news = openModule(grid, 1).get();
        row(news, 101).findViewById(R.id.social_IMG_favourite).performClick();
        // The high-contrast switch is flipped on a separate settings screen before the favourites
        // list is built, so the list has to take the setting up when it starts.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.switchHighContrast).performClick();

        ((NavigationView) grid.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        View favourite = row(next(grid).get(), 101);
        // Color.rgb(255, 254, 84) packs to 0xFFFFFE54, the title colour expected with high
        // contrast on.
        assertEquals(Color.rgb(255, 254, 84), ((TextView) favourite.findViewById(R.id.list_item_news_TV_title)).getCurrentTextColor());
    }
}
