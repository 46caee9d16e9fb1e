/*
 * Drives the app's form screens end to end under Robolectric against a stub server. Each test
 * opens a module from the main grid, then moves from screen to screen by building the activity
 * from the intent the previous screen recorded. It fills fields and checks both the on-screen
 * message or dialog and what StubServer.api() recorded: leads, redeemed coupons, poll answers,
 * budget votes and uploads. State shared across calls lives in StubServer.api() and in the static
 * DeviceGeocoder.addresses. After each send the tests call Host.pump or idle the main looper
 * before reading results.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferCtaForm;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferTerms;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.activities.lists.ActivityBudgetProjectsList;
import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** Offers and leads, coupons, polls, poll results, participatory budget, creating a report (JOBS 12, 13, 15, 16, 17, 19). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormsTest.DeviceGeocoder.class)
public class FormsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from whatever Host.start sets up rather than
        // from state left by an earlier test.
        Host.start();
    }

    @Test
    public void offerDetailsTermsAndTheCtaFormSendALead() throws Exception {
        // The list order is part of the contract: 812 is asserted before 811, and rowIds reads the
        // adapter's item ids, not positions.
        Activity offers = openModule("Oferty", ActivityCompanyOffersList.class).get();
        assertEquals(List.of(812L, 811L), rowIds(offers));
        clickRow(offers, 811);
        ActivityOfferDetails details = next(offers, ActivityOfferDetails.class);
        assertEquals("Tort na zamówienie", Host.text(details, R.id.activity_details_offer_TV_title));
        // Opening the details screen alone must register exactly one view of offer 811 on the stub
        // server.
        assertEquals(1, (int) StubServer.api().offerViews.get(811L));

        details.findViewById(R.id.activity_details_offer_BT_interested).performClick();
        ActivityOfferCtaForm form = next(details, ActivityOfferCtaForm.class);
        // Both the terms link and the data-processing link open ActivityOfferTerms, so the second
        // opening is told apart by its toolbar title and text.
        form.findViewById(R.id.activity_details_cta_TV_terms).performClick();
        assertTrue(Host.text(next(form, ActivityOfferTerms.class), R.id.activity_terms_TV_text).contains("3-dniowym"));
        form.findViewById(R.id.activity_details_cta_TV_pers_data_process_rules).performClick();
        ActivityOfferTerms rules = next(form, ActivityOfferTerms.class);
        assertEquals(form.getString(R.string.offer_rules_title), Host.text(rules, R.id.toolbar_TV_title));
        assertTrue(Host.text(rules, R.id.activity_terms_TV_text).contains("Zgoda na kontakt"));

        type(form, R.id.activity_details_cta_ET_name, "Ewa");
        type(form, R.id.activity_details_cta_ET_surname, "Lis");
        form.findViewById(R.id.activity_details_cta_BT_send).performClick();
        // Name and surname alone are refused because neither an email nor a phone is filled in.
        assertEquals(form.getString(R.string.enter_name_surname_email_or_phone), Host.message(form));
        type(form, R.id.activity_details_cta_ET_phone, "600900900");
        ((CheckBox) form.findViewById(R.id.activity_details_cta_CB_terms_accept)).setChecked(true);
        form.findViewById(R.id.activity_details_cta_BT_send).performClick();
        // With the phone and terms filled but the data-processing box unchecked, sending is
        // refused locally, so no lead reaches the server.
        assertEquals(form.getString(R.string.terms_and_data_process_accept_error), Host.message(form));
        assertTrue(StubServer.api().leads.isEmpty());

        ((CheckBox) form.findViewById(R.id.activity_details_cta_CB_pers_data_process_agreement)).setChecked(true);
        form.findViewById(R.id.activity_details_cta_BT_send).performClick();
        Host.pump();
        Map<String, String> lead = StubServer.api().leads.get(0);
        // The lead arrives as string fields, with the offer id sent as "811" under the key "id".
        assertEquals(List.of("811", "Ewa", "Lis", "600900900"), List.of(lead.get("id"), lead.get("name"), lead.get("surname"), lead.get("phone")));
        assertEquals(form.getString(R.string.data_sent_thank_you), dialogMessage());
        ok();
        // Confirming the thank-you dialog is what finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void couponIsRedeemedWithTheCompanyPinAndLeavesTheList() throws Exception {
        Activity categories = openModule("Kupony", ActivityCouponsCategoriesList.class).get();
        assertEquals(List.of(831L, 832L), rowIds(categories));
        clickRow(categories, 831);
        // Keeps the controller instead of using next, so the list can be paused and resumed at the
        // end to force a reload.
        ActivityController<ActivityCouponsList> listController = start(categories, ActivityCouponsList.class);
        ActivityCouponsList list = listController.get();
        assertEquals(List.of(821L), rowIds(list));
        clickRow(list, 821);
        ActivityCouponDetails coupon = next(list, ActivityCouponDetails.class);
        assertEquals("Drożdżówka gratis", Host.text(coupon, R.id.activity_details_coupon_TV_title));
        assertEquals("Piekarnia Kłos, ul. Rynek 3, Barlinek", Host.text(coupon, R.id.activity_details_coupon_TV_company_address));
        coupon.findViewById(R.id.activity_details_coupon_TV_terms).performClick();
        assertTrue(Host.text(next(coupon, ActivityTerms.class), R.id.activity_terms_TV_text).contains("Jeden kupon na osobę"));

        coupon.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        // Without a session, the redeem button starts the sign-in screen instead of asking for a
        // PIN.
        assertEquals(ActivitySignIn.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
        Host.signIn();
        coupon.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        assertEquals(coupon.getString(R.string.terms_accept_error), Host.message(coupon));
        ((CheckBox) coupon.findViewById(R.id.activity_details_coupon_CB_terms_accept)).setChecked(true);
        // An empty PIN is rejected on the device with enter_pin, before any request.
        enterPin(coupon, "");
        assertEquals(coupon.getString(R.string.enter_pin), Host.message(coupon));
        enterPin(coupon, "4321");
        Host.pump();
        // A wrong PIN does reach the server (hence the pump), and the server's own message is
        // shown instead of a string resource.
        assertEquals("Nieprawidłowy PIN", Host.message(coupon));
        assertTrue(StubServer.api().redeemed.isEmpty());

        enterPin(coupon, "1234");
        Host.pump();
        // Only the correct PIN records a redemption, stored as the single string "821:1".
        assertEquals(Set.of("821:1"), StubServer.api().redeemed);
        assertEquals(coupon.getString(R.string.coupon_realized), dialogMessage());
        ok();
        assertTrue(coupon.isFinishing());
        listController.pause().resume();
        // After pause and resume the list reloads, and the redeemed coupon no longer appears,
        // leaving it empty.
        assertEquals(List.of(), rowIds(list));
    }

    @Test
    public void pollIsFilledOnceWithAllAnswersAndTheTerms() throws Exception {
        Activity polls = openModule("Ankiety", ActivityPollsList.class).get();
        clickRow(polls, 1001);
        // Without a session, tapping a poll shows sign_in_required and starts no screen.
        assertEquals(polls.getString(R.string.sign_in_required), Host.message(polls));
        assertEquals(null, shadowOf(polls).getNextStartedActivity());
        Host.signIn();
        // Discards any intents already recorded on the polls screen, so the next() below sees only
        // the one from the following click.
        drain(polls);

        clickRow(polls, 1001);
        ActivityPollFill fill = next(polls, ActivityPollFill.class);
        assertEquals("Park miejski", Host.text(fill, R.id.activity_poll_fill_TV_name));
        ListView questions = fill.findViewById(R.id.listView);
        // RadioGroup.check takes a view id, so 1 and 3 are the ids the question rows give their
        // options, not positions; answering only row 0 is refused.
        answer(questions, 0, 1);
        fill.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        assertEquals(fill.getString(R.string.poll_fill_answer_all_questions), Host.message(fill));
        answer(questions, 1, 3);
        fill.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        // With all questions answered, the unchecked terms box is the next refusal, and nothing is
        // stored yet.
        assertEquals(fill.getString(R.string.terms_accept_error), Host.message(fill));
        assertTrue(StubServer.api().pollAnswers.isEmpty());

        ((CheckBox) fill.findViewById(R.id.activity_poll_fill_CB_terms_accept)).setChecked(true);
        fill.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        Host.pump();
        // Passes the screen's message as the failure text, so a failed send shows what the screen
        // said.
        assertTrue(Host.message(fill), fill.isFinishing());
        // Stored answers are a JSON array pairing each question id with the chosen answer's text,
        // filed under poll 1001 and key 1.
        assertEquals(JsonParser.parseString("[{\"id\":1011,\"answer\":\"Tak\"},{\"id\":1012,\"answer\":\"Ławki\"}]"),
                StubServer.api().pollAnswers.get(1001L).get(1L));
        clickRow(polls, 1001);
        // A second tap on the same poll is refused with poll_filled_already and opens nothing.
        assertEquals(polls.getString(R.string.poll_filled_already), Host.message(polls));
        assertEquals(null, shadowOf(polls).getNextStartedActivity());

        // A poll that is not stored has nothing to answer.
        ActivityPollFill unknown = Robolectric.buildActivity(ActivityPollFill.class, new Intent().putExtra(ActivityPollFill.EXTRA_POLL_ID, 999L)).setup().get();
        unknown.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        // The unknown poll shows no questions, so sending trips the all-questions check; fill's
        // string is used because both screens share the app's resources.
        assertEquals(fill.getString(R.string.poll_fill_answer_all_questions), Host.message(unknown));
    }

    @Test
    public void endedPollShowsTheCountsTheServerComputed() throws Exception {
        // Seeds three stored responses to question 1021: two "Dobrze" and one "Źle".
        StubServer.api().pollAnswers.put(1002L, Map.of(
                1L, JsonParser.parseString("[{\"id\":1021,\"answer\":\"Dobrze\"}]").getAsJsonArray(),
                2L, JsonParser.parseString("[{\"id\":1021,\"answer\":\"Dobrze\"}]").getAsJsonArray(),
                3L, JsonParser.parseString("[{\"id\":1021,\"answer\":\"Źle\"}]").getAsJsonArray()));
        Activity polls = openModule("Ankiety", ActivityPollsList.class).get();
        clickRow(polls, 1002);
        ActivityPollResults results = next(polls, ActivityPollResults.class);
        ListView list = results.findViewById(R.id.listView);
        // One question gives one result row; getView with a null convertView inflates a fresh row
        // to inspect.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jak oceniasz komunikację?", Host.text(row, R.id.list_item_poll_result_TV_question));
        ViewGroup answers = row.findViewById(R.id.list_item_poll_result_LL_answers);
        // 2 of 3 is 66.67%, shown as 67%, and 1 of 3 as 33%, so percentages are rounded to the
        // nearest whole number, not truncated.
        assertEquals("Dobrze: 2 (67%)", ((TextView) answers.getChildAt(0)).getText().toString());
        assertEquals("Źle: 1 (33%)", ((TextView) answers.getChildAt(1)).getText().toString());
    }

    @Test
    public void budgetProjectGetsAVoteAndDecidedBudgetsShowOnlyWinners() throws Exception {
        // Signs in before opening the module, so the vote button is usable later without a sign-in
        // detour.
        Host.signIn();
        Activity budgets = openModule("Budżet obywatelski", ActivityBudgetsList.class).get();
        assertEquals(List.of(1101L, 1102L), rowIds(budgets));
        clickRow(budgets, 1102);
        ActivityBudgetProjectsList decided = next(budgets, ActivityBudgetProjectsList.class);
        // The decided budget 1102 lists only project 1121 in this test's data.
        assertEquals(List.of(1121L), rowIds(decided));
        clickRow(decided, 1121);
        ActivityBudgetProjectDetails winner = next(decided, ActivityBudgetProjectDetails.class);
        assertEquals(winner.getString(R.string.budget_project_votes, 41), Host.text(winner, R.id.activity_details_budget_project_TV_votes));
        // A decided budget shows the vote count, 41 here, and hides the vote button.
        assertEquals(View.GONE, winner.findViewById(R.id.activity_details_budget_project_BTN_vote).getVisibility());

        // The intent from the earlier click was consumed by next at 227, so start below sees only
        // the one for budget 1101.
        clickRow(budgets, 1101);
        ActivityController<ActivityBudgetProjectsList> projectsController = start(budgets, ActivityBudgetProjectsList.class);
        assertEquals(List.of(1111L, 1112L, 1113L), rowIds(projectsController.get()));
        clickRow(projectsController.get(), 1111);
        ActivityBudgetProjectDetails project = next(projectsController.get(), ActivityBudgetProjectDetails.class);
        assertEquals("Plac zabaw na Osiedlu Północ", Host.text(project, R.id.activity_details_budget_project_TV_name));
        // While a budget is open for voting, the vote count view is hidden.
        assertEquals(View.GONE, project.findViewById(R.id.activity_details_budget_project_TV_votes).getVisibility());
        project.findViewById(R.id.activity_details_budget_project_BTN_vote).performClick();
        Host.pump();
        // The vote is recorded as the string "1:1101:1111", which carries the budget and project
        // ids.
        assertEquals(Set.of("1:1101:1111"), StubServer.api().budgetVotes);
        assertEquals(project.getString(R.string.budget_vote_sent), Host.message(project));
        TextView vote = project.findViewById(R.id.activity_details_budget_project_BTN_vote);
        assertEquals(project.getString(R.string.budget_project_voted), vote.getText().toString());
        // After a successful vote, the button is relabelled and disabled, so the same screen
        // cannot vote twice.
        assertFalse(vote.isEnabled());
        projectsController.pause().resume();
        ListView rows = projectsController.get().findViewById(R.id.listView);
        // After reload, only the voted project, row 0 (1111), shows the vote icon; row 1 does not.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_item_budget_project_IMG_vote).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.list_item_budget_project_IMG_vote).getVisibility());
    }

    @Test
    public void reportWithLocationAndPickedPhotoIsSentAndListed() throws Exception {
        Host.signIn();
        ActivityController<ActivityReportsList> listController = openModule("Zgłoszenia", ActivityReportsList.class);
        ActivityReportsList reports = listController.get();
        reports.findViewById(R.id.list_fab_add).performClick();
        ActivityCreateReport create = next(reports, ActivityCreateReport.class);
        // The user field comes prefilled with the signed-in name.
        assertEquals("Jan Kowalski", Host.text(create, R.id.activity_create_report_ET_user));

        // Validation order: with both fields blank (a single space counts as blank),
        // report_title_error comes first; once the report name is filled, the still-blank user
        // field yields report_name_error; restoring the user moves on to the address check.
        type(create, R.id.activity_create_report_ET_user, " ");
        assertRefused(create, R.string.report_title_error);
        type(create, R.id.activity_create_report_ET_name, "Złamana ławka");
        assertRefused(create, R.string.report_name_error);
        type(create, R.id.activity_create_report_ET_user, "Jan Kowalski");
        assertRefused(create, R.string.report_address_error);

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so tapping the location button goes straight to the address dialog
        // checked below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.9921);
        here.setLongitude(15.2175);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS fix only needs to exist; DeviceGeocoder ignores the coordinates and returns
        // whatever list the test sets.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address lineOnly = new Address(new Locale("pl", "PL"));
        lineOnly.setAddressLine(0, "ul. Szosowa 12, 74-320 Barlinek");
        DeviceGeocoder.addresses = List.of(lineOnly);
        create.findViewById(R.id.activity_create_report_IB_address).performClick();
        // An address that has only an address line is shown with that line as is.
        assertEquals(create.getString(R.string.location_found_question, "ul. Szosowa 12, 74-320 Barlinek"), dialogMessage());
        Address address = new Address(new Locale("pl", "PL"));
        address.setThoroughfare("ul. Szosowa");
        address.setSubThoroughfare("12");
        address.setLocality("Barlinek");
        DeviceGeocoder.addresses = List.of(address);
        create.findViewById(R.id.activity_create_report_IB_address).performClick();
        // A structured address is built as thoroughfare and sub-thoroughfare joined by a space,
        // then a backslash separator and the locality: "ul. Szosowa 12 \ Barlinek"; the Java
        // literal "\\" is one backslash.
        assertEquals(create.getString(R.string.location_found_question, "ul. Szosowa 12 \\ Barlinek"), dialogMessage());
        ok();
        assertEquals("ul. Szosowa 12 \\ Barlinek", Host.text(create, R.id.activity_create_report_ET_address));
        // With the address accepted, the missing photo becomes the next refusal.
        assertRefused(create, R.string.report_photo_error);

        ComponentName picker = new ComponentName("com.android.photopicker", "com.android.photopicker.PhotoPickerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pickImages = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        pickImages.addCategory(Intent.CATEGORY_DEFAULT);
        pickImages.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickImages);
        create.findViewById(R.id.activity_create_report_IMG_photo).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Chooses the first source in the dialog; that choice is expected to start an activity for
        // result, read back on the next line.
        sources.performItemClick(null, 0, 0);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "lawka.png");
        // A 400×300 solid-colour PNG written to the cache dir stands as the picked image and is
        // returned as a file Uri with RESULT_OK.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        // Once the main looper has run, the visible remove-photo control shows that the image was
        // attached.
        assertEquals(View.VISIBLE, create.findViewById(R.id.activity_create_report_TV_remove_photo).getVisibility());

        // Clearing the stub's tokens makes the next send fail on the server; the error is shown
        // and the screen stays open, keeping the filled form.
        StubServer.api().tokens.clear();
        create.findViewById(R.id.activity_create_report_BTN_create).performClick();
        Host.pump();
        assertEquals("Sesja wygasła. Zaloguj się ponownie.", Host.message(create));
        assertFalse(create.isFinishing());

        // Signing in again and resending the same form succeeds and finishes the screen.
        Host.signIn();
        create.findViewById(R.id.activity_create_report_BTN_create).performClick();
        Host.pump();
        assertTrue(Host.message(create), create.isFinishing());
        assertEquals(1, StubServer.api().uploads.size());
        byte[] jpeg = StubServer.api().uploads.values().iterator().next();
        // The first two bytes FF D8 are the JPEG start-of-image marker, so the picked PNG is
        // uploaded as JPEG.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        // Reloading the list shows the new report first, and its thumbnail column ends with the
        // uploaded file's key under "uploads/".
        listController.pause().resume();
        Host.pump();
        ListView rows = reports.findViewById(R.id.listView);
        Cursor first = (Cursor) rows.getAdapter().getItem(0);
        assertEquals("Złamana ławka", Host.text(rows.getAdapter().getView(0, null, rows), R.id.list_item_report_TV_name));
        String thumbnail = first.getString(first.getColumnIndex("thumbnail"));
        assertTrue(thumbnail, thumbnail.endsWith("uploads/" + StubServer.api().uploads.keySet().iterator().next()));
    }

    /** The device's geocoding backend: answers every location with the addresses a test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so its value survives from one test to the next; setUp does not reset it, so a
         * test that geocodes sets it first. The default is an empty list.
         */
        static List<Address> addresses = List.of();

        /**
         * Replaces Geocoder.getFromLocation: latitude, longitude and maxResults are ignored, and
         * the same list is returned on every call.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    // ---- helpers ----

    /** Runs the app to the grid and taps the module with the given name; returns the screen it opens. */
    private static <T extends Activity> ActivityController<T> openModule(String name, Class<T> screen) throws InterruptedException {
        // Index 1 of the intents from StartTest.startApp is the one used to build the main grid.
        Intent[] started = StartTest.startApp();
        ActivityMainMenuModulesGrid grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, started[1]).setup().get();
        Host.pump();
        RecyclerView list = grid.findViewById(R.id.main_grid_recycler_view);
        // Measuring and laying out a 1080×100000 area gives every grid item a bound view holder;
        // without layout, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        ModulesGridAdapter adapter = (ModulesGridAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Clicks every item whose name matches, with no break; if none matches, start below
            // fails its null check naming the expected screen.
            if (adapter.getItem(i).name.equals(name)) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Builds the module screen from the grid's intent first, then drain drops any other
        // intents the grid recorded, such as sign-in or permission screens.
        ActivityController<T> controller = start(grid, screen);
        drain(grid);
        return controller;
    }

    /** Forgets the screens started so far (sign-in and permission screens). */
    private static void drain(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) ;
    }

    /** Starts the screen the given one started last, which must be of the class given. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // built only once, and a later call sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The assertion message is the expected screen's simple name, so a missing start names the
        // screen the test was waiting for.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the pump afterwards
        // lets its loading finish before the caller reads views.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Host.pump();
        return controller;
    }

    /**
     * Drops the controller; tests use start instead when they later need to pause and resume a
     * screen to reload it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    private static List<Long> rowIds(Activity screen) {
        // Every list screen is expected to use R.id.listView, and its adapter's item ids are the
        // record ids the tests assert on.
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItemId(i));
        return ids;
    }

    private static void clickRow(Activity screen, long id) {
        ListView list = screen.findViewById(R.id.listView);
        // Finds the position by record id, failing with "row <id>" if the row is absent, so a test
        // never clicks a wrong position silently.
        int position = rowIds(screen).indexOf(id);
        assertTrue("row " + id, position >= 0);
        // Passes a freshly inflated row view along with the position and id; the idle afterwards
        // runs what the click posted before the caller checks the started intents or messages.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
        ShadowLooper.idleMainLooper();
    }

    private static void answer(ListView questions, int position, int choice) {
        // Works on a freshly inflated row, not on a view shown on screen, so the choice reaches
        // the screen only through what the adapter hooks onto the radio group.
        View row = questions.getAdapter().getView(position, null, questions);
        ((RadioGroup) row.findViewById(R.id.list_item_poll_question_RG_answers)).check(choice);
    }

    private static void enterPin(ActivityCouponDetails coupon, String pin) {
        // Each call taps redeem again to open a new PIN dialog, so the terms box must already be
        // checked or no dialog appears.
        coupon.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_coupon_ET_pin)).setText(pin);
        ok();
    }

    private static void assertRefused(ActivityCreateReport create, int messageRes) {
        // Taps create and expects the given refusal message, so the caller's field order decides
        // which check fires.
        create.findViewById(R.id.activity_create_report_BTN_create).performClick();
        assertEquals(create.getString(messageRes), Host.message(create));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        // Idles first so a dialog posted by the last action is already showing; it then reads the
        // standard message view of the latest dialog.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
