/*
 * Drives the app's user screens under Robolectric against StubServer. Each test builds activities,
 * types into their fields and clicks buttons, then pumps Host before checking messages, dialogs,
 * preferences, the DBAdapter database and the records StubServer.api() keeps. The helpers chain
 * screens by reading the intent an activity started and building the named activity from it, so
 * each screen comes from the one before. Tests share the default SharedPreferences and the
 * server's records. Tests that stop the server restart it in a finally block so that later steps
 * can still reach it.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.activities.details.ActivityVerificationDetails;
import com.lorrorio.gminy.activities.details.ActivityVerificationList;
import com.lorrorio.gminy.activities.details.ActivityVerificationRules;
import com.lorrorio.gminy.activities.details.ActivityVerificationStatus;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Register, sign in, password reset, profile, resident-card verification and push id (jobs 22-25, 32). */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Prefix of the app's intent actions; the tests append a name such as get_modules_action to
     * match intents recorded in Host.sent.
     */
    private static final String ACTION = "com.lorrorio.gminy.";

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Each register call clicks once and expects exactly one refusal, and a field is fixed only
     * after its message has shown. This proves the form's check order: required fields, sex,
     * e-mail format, phone format, password, repeat, PESEL, terms.
     */
    @Test
    public void registerRefusesBadFormsAndCreatesTheAccount() {
        ActivitySignIn signIn = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        signIn.findViewById(R.id.activity_login_BTN_register).performClick();
        // The register screen is built from the intent the sign-in screen's register button
        // started, so this also checks that the button leads there.
        ActivityController<ActivityRegister> screen = Robolectric.buildActivity(ActivityRegister.class, shadowOf(signIn).getNextStartedActivity()).setup();
        ActivityRegister form = screen.get();

        register(form, R.string.fill_all_required_fields);
        // Name, surname, nick and city get a value while e-mail and phone get bad ones, so their
        // checks later have something to refuse.
        for (int field : new int[]{R.id.user_data_ET_name, R.id.user_data_ET_surname, R.id.user_data_ET_nick, R.id.user_data_ET_city}) {
            type(form, field, "Ewa");
        }
        type(form, R.id.user_data_ET_email, "ewa.lis");
        type(form, R.id.user_data_ET_phone, "abc");
        // Sex is checked before the e-mail format even though the e-mail is already bad at this
        // point.
        register(form, R.string.pick_sex_error);
        ((RadioButton) form.findViewById(R.id.user_data_RB_sex_female)).setChecked(true);
        register(form, R.string.wrong_email_format);
        type(form, R.id.user_data_ET_email, "jan.kowalski@example.pl");
        register(form, R.string.wrong_phone_format);
        type(form, R.id.user_data_ET_phone, "600700800");
        register(form, R.string.enter_password);
        type(form, R.id.user_data_ET_password, "Haslo789");
        type(form, R.id.user_data_ET_password_repeat, "Haslo788");
        register(form, R.string.both_passwords_must_be_equal);
        type(form, R.id.user_data_ET_password_repeat, "Haslo789");
        // A three-digit PESEL is refused; the eleven-digit value typed next passes this check and
        // leaves only the terms box.
        type(form, R.id.user_data_ET_pesel, "123");
        register(form, R.string.provide_valid_pesel);
        type(form, R.id.user_data_ET_pesel, "90020212345");
        register(form, R.string.terms_accept_error);
        // None of the refused attempts put anything in Host.sent, so every one of these checks
        // runs before any request.
        assertTrue(Host.sent.isEmpty());

        ((CheckBox) form.findViewById(R.id.user_data_CB_terms_accept)).setChecked(true);
        // The first full submit still uses an address that already has an account. The screen is
        // paused while Host is pumped and resumed after, so the server's message must still be
        // shown once the screen comes back.
        form.findViewById(R.id.activity_register_BTN_register).performClick();
        screen.pause();
        Host.pump();
        screen.resume();
        assertEquals("Konto z tym adresem e-mail już istnieje", Host.message(form));

        // Changing only the e-mail to an unused address lets the same form create the account
        // without refilling it.
        type(form, R.id.user_data_ET_email, "ewa.lis@example.pl");
        form.findViewById(R.id.activity_register_BTN_register).performClick();
        Host.pump();
        // Success appears as an alert dialog, not a message. Its positive button finishes the form
        // once idleMainLooper has run the posted work.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.create_account_success_message), Host.text(done.getWindow().getDecorView(), android.R.id.message));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        // The new account is proven by signing in with it. A finishing sign-in screen means
        // success, as the end of the profile test shows by contrast.
        assertTrue(Host.signIn("ewa.lis@example.pl", "Haslo789").isFinishing());
    }

    /**
     * Empty fields and a bad e-mail are refused locally, with nothing sent. A wrong password does
     * reach the server; its message is shown, the screen stays open and no access token is stored.
     */
    @Test
    public void signInRefusesEmptyFieldsBadEmailAndWrongPassword() {
        ActivitySignIn screen = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        screen.findViewById(R.id.activity_login_BTN_sign_in).performClick();
        assertEquals(screen.getString(R.string.fill_all_fields_error), Host.message(screen));
        type(screen, R.id.activity_login_ET_email, "jan.kowalski");
        type(screen, R.id.activity_login_ET_password, "Haslo123");
        screen.findViewById(R.id.activity_login_BTN_sign_in).performClick();
        assertEquals(screen.getString(R.string.wrong_email_format), Host.message(screen));
        assertTrue(Host.sent.isEmpty());

        type(screen, R.id.activity_login_ET_email, "jan.kowalski@example.pl");
        type(screen, R.id.activity_login_ET_password, "Haslo999");
        screen.findViewById(R.id.activity_login_BTN_sign_in).performClick();
        Host.pump();
        assertEquals("Nieprawidłowy adres e-mail lub hasło", Host.message(screen));
        assertFalse(screen.isFinishing());
        assertNull(prefs().getString("access_token", null));
    }

    @Test
    public void signInStoresTheUserReloadsMarksAndOffersTheProfile() throws InterruptedException {
        // After sign-in the assertions below expect project 1112 marked as voted in the local
        // database and 1111 not.
        StubServer.api().budgetVotes.add("1:1101:1112");
        // An answer entry for poll 1002 from user 1, even with an empty array, is what the test
        // expects to make that poll load as filled.
        StubServer.api().pollAnswers.computeIfAbsent(1002L, poll -> new java.util.HashMap<>()).put(1L, new JsonArray());
        ActivityController<ActivityMainMenuModulesGrid> grid = grid();
        // Signed out, the drawer's sign-in item is visible; the same item is hidden again at the
        // end.
        assertTrue(drawerItem(grid.get(), R.id.nav_sign_in).isVisible());
        ActivitySignIn screen = fromDrawer(grid, R.id.nav_sign_in, ActivitySignIn.class);
        type(screen, R.id.activity_login_ET_email, "jan.kowalski@example.pl");
        type(screen, R.id.activity_login_ET_password, "Haslo123");
        screen.findViewById(R.id.activity_login_BTN_sign_in).performClick();
        Host.pump();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
        // Sign-in stores the token, the user id 1 and the full user JSON in the default
        // preferences. The JSON is checked by a fragment of its text.
        assertNotNull(prefs().getString("access_token", null));
        assertEquals(1L, prefs().getLong("user_id", 0));
        assertTrue(prefs().getString("user_data_full", "").contains("\"surname\":\"Kowalski\""));
        // Sign-in also triggers a fresh get_modules_action, and the reload fills poll and budget
        // marks in DBAdapter.
        assertTrue(Host.sent.stream().anyMatch(i -> (ACTION + "get_modules_action").equals(i.getAction())));
        DBAdapter db = DBAdapter.getInstance(screen);
        assertTrue(db.getPollWithId(1002, false).filled);
        assertFalse(db.isBudgetProjectVoted(1111));
        assertTrue(db.isBudgetProjectVoted(1112));

        // Pausing and resuming the grid refreshes its drawer, which then offers the profile
        // instead of sign-in.
        grid.pause().resume();
        Host.pump();
        assertTrue(drawerItem(grid.get(), R.id.nav_profile).isVisible());
        assertFalse(drawerItem(grid.get(), R.id.nav_sign_in).isVisible());
    }

    @Test
    public void resetPasswordRefusesABadEmailAndShowsNewPasswordSent() {
        ActivitySignIn screen = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        // The e-mail format check is local, so this refusal shows without pumping. The second
        // address is answered by a dialog, and the server's outbox gets an entry for it.
        resetPassword(screen, "jan.kowalski");
        assertEquals(screen.getString(R.string.wrong_email_format), Host.message(screen));
        resetPassword(screen, "jan.kowalski@example.pl");
        Host.pump();
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.new_password_sent), text.getText().toString());
        assertTrue(StubServer.api().outbox.containsKey("jan.kowalski@example.pl"));
    }

    @Test
    public void profileShowsSavesAndDeletesTheAccount() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = grid();
        Host.signIn();
        // The profile is first opened with the server stopped. Loading fails, the progress dialog
        // must be dismissed and the error message shown. Restarting in finally keeps a failed
        // assertion from leaving the server down.
        StubServer.stop();
        try {
            ActivityProfile offline = fromDrawer(grid, R.id.nav_profile, ActivityProfile.class);
            Host.pump();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(offline.getString(R.string.error_loading_data), Host.message(offline));
        } finally {
            StubServer.start();
        }
        // Signs in again after the restart. The grid is then paused and resumed so its drawer
        // offers the profile before it is opened.
        Host.signIn();
        // Keeps the server's own user object so that the saved fields can be checked on the server
        // side after the update.
        JsonObject user = serverUser();
        grid.pause().resume();
        Host.pump();
        ActivityProfile profile = fromDrawer(grid, R.id.nav_profile, ActivityProfile.class);
        Host.pump();
        assertEquals("Jan", Host.text(profile, R.id.user_data_ET_name));
        assertEquals("jan.kowalski@example.pl", Host.text(profile, R.id.user_data_ET_email));
        assertEquals("80010112345", Host.text(profile, R.id.user_data_ET_pesel));
        assertTrue(((RadioButton) profile.findViewById(R.id.user_data_RB_sex_male)).isChecked());

        // Saving a changed city finishes the screen and updates the server's user. The password
        // still equals the old one, so an update without a new password keeps it.
        type(profile, R.id.user_data_ET_city, "Myślibórz");
        profile.findViewById(R.id.activity_profile_BTN_update).performClick();
        Host.pump();
        assertTrue(profile.isFinishing());
        assertEquals("Myślibórz", user.get("city").getAsString());
        assertEquals("Haslo123", user.get("password").getAsString());

        // Reopening the profile shows the saved city, loaded back from the server.
        profile = fromDrawer(grid, R.id.nav_profile, ActivityProfile.class);
        Host.pump();
        assertEquals("Myślibórz", Host.text(profile, R.id.user_data_ET_city));
        // Deleting needs the dialog's confirmation. The screen then returns RESULT_OK, the token
        // is gone both locally and on the server, and signing in with the old credentials no
        // longer finishes the sign-in screen.
        profile.findViewById(R.id.activity_profile_TV_delete_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertNull(prefs().getString("access_token", null));
        assertTrue(StubServer.api().tokens.isEmpty());
        assertFalse(Host.signIn().isFinishing());
    }

    @Test
    public void verificationFormRefusesOpensItsTextsAndSendsANewCard() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = grid();
        // Signed out, clicking the card module shows the sign-in-required message instead of
        // opening a screen.
        clickCardModule(grid.get());
        assertEquals(grid.get().getString(R.string.sign_in_required), Host.message(grid.get()));
        Intent started = shadowOf(grid.get()).getNextStartedActivity();
        assertNull(started == null ? null : started.getComponent()); // the grid's notification permission request only
        Host.signIn();
        // Across these tests the details screen stays as the form when the user has no
        // verification left, forwards to the status screen for one and to the list for several.
        // Removing the first verification here keeps the form.
        serverUser().getAsJsonArray("verifications").remove(0);
        ActivityVerificationDetails form = openVerifications(grid.get(), ActivityVerificationDetails.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.coordinator_layout).getVisibility());
        assertEquals("Jan Kowalski", Host.text(form, R.id.activity_details_verification_name));

        // Each sendCard call expects one refusal. The order shows the checks: required fields,
        // then terms and policy together, then data consent, then photo, and only then PESEL
        // length.
        sendCard(form, R.string.fill_all_required_fields);
        // A ten-digit PESEL fills the required field but is refused by its length only after every
        // box and the photo are in place.
        type(form, R.id.activity_details_verification_pesel, "8001011234");
        sendCard(form, R.string.terms_policy_accept_error);
        ((CheckBox) form.findViewById(R.id.activity_details_verification_terms_accept_checkbox)).setChecked(true);
        // Ticking the terms box alone still gives the terms-and-policy message until the policy
        // box is ticked too.
        sendCard(form, R.string.terms_policy_accept_error);
        ((CheckBox) form.findViewById(R.id.activity_details_verification_policy_accept_checkbox)).setChecked(true);
        sendCard(form, R.string.data_accept_error);
        ((CheckBox) form.findViewById(R.id.activity_details_verification_data_accept_checkbox)).setChecked(true);
        sendCard(form, R.string.report_photo_error);
        pickPhoto(form);
        sendCard(form, R.string.pesel_wrong_length);

        // Each text leads to the rules screen, whose content is matched by a phrase, through
        // rules() below.
        assertTrue(rules(form, R.id.activity_details_verification_terms_accept_text).contains("Regulamin aplikacji"));
        assertTrue(rules(form, R.id.activity_details_verification_policy_text).contains("Polityka prywatności"));
        assertTrue(rules(form, R.id.activity_details_verification_documents_list).contains("Do wniosku dołącz zdjęcie karty"));

        // An eleven-digit PESEL passes, and a single send makes exactly one upload on the server.
        type(form, R.id.activity_details_verification_pesel, "80010112345");
        form.findViewById(R.id.activity_details_verification_send_button).performClick();
        Host.pump();
        assertEquals(1, StubServer.api().uploads.size());
        // The status screen is started only after three seconds of main-looper time. It shows the
        // new-application status that the database now stores first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivityVerificationStatus status = next(form, ActivityVerificationStatus.class);
        Host.pump();
        assertEquals("Nowe Zgłoszenie", DBAdapter.getInstance(form).getAllVerifications().get(0).status);
        assertEquals(form.getString(R.string.status_is_werificated_on_card), Host.text(status, R.id.verification_status_card_active));
    }

    @Test
    public void severalVerificationsOpenTheListAndEachItsStatusAndTheListFollowsARenewal() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = grid();
        Host.signIn("anna.nowak@example.pl", "Haslo456");
        // Adds a rejected deep copy of the user's verification with a new id and an admin comment.
        // The user then has two verifications and the module leads to the list.
        JsonObject rejected = serverUser().getAsJsonArray("verifications").get(0).getAsJsonObject().deepCopy();
        rejected.addProperty("id", 1503);
        rejected.addProperty("status", "Odrzucono");
        rejected.addProperty("admin_comment", "Zdjęcie jest nieczytelne.");
        serverUser().getAsJsonArray("verifications").add(rejected);
        ActivityVerificationList list = openVerifications(grid.get(), ActivityVerificationList.class);
        Host.pump();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(17L, Host.sent.get(Host.sent.size() - 1).getLongExtra("module_id", 0)); // the card module
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());

        // Rows show the status as stored, while the status screen turns Po terminie into the
        // card_terminated string and shows Odrzucono unchanged. Only the rejected entry, which has
        // a comment, shows the message layout.
        String[] stored = {"Po terminie", "Odrzucono"};
        String[] shown = {list.getString(R.string.card_terminated), "Odrzucono"};
        ActivityVerificationStatus[] statuses = new ActivityVerificationStatus[2];
        for (int position = 0; position < 2; position++) {
            // getView with a null convertView builds a fresh row for each position without the
            // ListView being laid out.
            View row = rows.getAdapter().getView(position, null, rows);
            assertEquals(stored[position], Host.text(row, R.id.list_item_offer_TV_sub));
            rows.performItemClick(row, position, 0);
            statuses[position] = next(list, ActivityVerificationStatus.class);
            Host.pump();
            assertEquals(shown[position], Host.text(statuses[position], R.id.verification_status_card_active));
            assertEquals(position == 1, statuses[position].findViewById(R.id.verification_message_layout).getVisibility() == View.VISIBLE);
        }

        // Renewing the expired entry goes through the form and, after the three-second wait, back
        // to the list. Its first row and status screen then show the renewal request.
        statuses[0].findViewById(R.id.verification_status_send_again).performClick();
        ActivityVerificationDetails form = next(statuses[0], ActivityVerificationDetails.class);
        fillRenewal(form);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        list = next(form, ActivityVerificationList.class);
        Host.pump();
        rows = list.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Wniosek o przedłużenie", Host.text(row, R.id.list_item_offer_TV_sub));
        rows.performItemClick(row, 0, 0);
        ActivityVerificationStatus status = next(list, ActivityVerificationStatus.class);
        assertEquals("Złożono wniosek o przedłużenie Karty Mieszkańca", Host.text(status, R.id.verification_status_card_active));

        // Left and resumed twice, the list listens for its download once.
        Intent downloaded = new Intent("com.lorrorio.gminy.get_category_contents_result");
        // Receivers are counted before another list is built, so the check is relative to whatever
        // earlier screens still have registered.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(downloaded).size();
        ActivityController<ActivityVerificationList> again = Robolectric.buildActivity(ActivityVerificationList.class, list.getIntent()).setup();
        again.pause().resume().pause().resume();
        // Two pause/resume cycles on the new list add just one receiver for the download result.
        assertEquals(listening + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(downloaded).size());

        // With the server stopped, a freshly built list must still dismiss its loading dialog.
        StubServer.stop();
        try {
            Robolectric.buildActivity(ActivityVerificationList.class, list.getIntent()).setup();
            Host.pump();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void expiredVerificationSendsARenewal() throws InterruptedException {
        ActivityController<ActivityMainMenuModulesGrid> grid = grid();
        Host.signIn("anna.nowak@example.pl", "Haslo456");
        // This account's single verification has expired, so the module forwards to the status
        // screen, which shows card_terminated.
        ActivityVerificationStatus status = openVerifications(grid.get(), ActivityVerificationStatus.class);
        Host.pump();
        assertEquals(status.getString(R.string.card_terminated), Host.text(status, R.id.verification_status_card_active));
        status.findViewById(R.id.verification_status_send_again).performClick();
        ActivityVerificationDetails form = next(status, ActivityVerificationDetails.class);
        fillRenewal(form);

        // The renewal sends send_renew_card_form_action, and the server marks the first
        // verification as a renewal request before the status screen is started.
        assertTrue(Host.sent.stream().anyMatch(i -> (ACTION + "send_renew_card_form_action").equals(i.getAction())));
        assertEquals("Wniosek o przedłużenie", serverUser().getAsJsonArray("verifications").get(0).getAsJsonObject().get("status").getAsString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        status = next(form, ActivityVerificationStatus.class);
        Host.pump();
        assertEquals("Złożono wniosek o przedłużenie Karty Mieszkańca", Host.text(status, R.id.verification_status_card_active));
    }

    @Test
    public void newPushIdAndLaterSignInRegisterIt() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A token received while signed out is sent with param_push_id, but pushIds stays empty,
        // so nothing is registered for a user yet.
        service.onNewToken("push-1");
        Host.pump();
        assertEquals("push-1", Host.sent.get(0).getStringExtra("param_push_id"));
        assertTrue(StubServer.api().pushIds.isEmpty());

        // Signing in registers the stored token for user 1 with an android: prefix and records
        // fcm_reg_id_sent in the preferences.
        Host.signIn();
        assertEquals("android:push-1", StubServer.api().pushIds.get(1L));
        assertTrue(prefs().getBoolean("fcm_reg_id_sent", false));

        // A later token replaces the registration straight away. Every intent that carried
        // param_push_id used register_push_action.
        service.onNewToken("push-2");
        Host.pump();
        assertEquals("android:push-2", StubServer.api().pushIds.get(1L));
        assertTrue(Host.sent.stream().allMatch(i -> !i.hasExtra("param_push_id") || (ACTION + "register_push_action").equals(i.getAction())));
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        // Screens and assertions read the same default preferences of the application.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The user the stand-in server signed in last. */
    private static JsonObject serverUser() {
        // Takes the first value of tokens. It throws NoSuchElementException when no one is signed
        // in, so callers sign in first.
        return StubServer.api().tokens.values().iterator().next();
    }

    /**
     * Takes the next intent the screen started, checks that it names the expected class and builds
     * that activity from it. Extras therefore arrive as the app passed them. With no started
     * intent this fails with a NullPointerException rather than an assertion.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ActivityController<ActivityMainMenuModulesGrid> grid() throws InterruptedException {
        // Builds the grid from the second intent that StartTest.startApp returns, then pumps once
        // so the grid's first loads finish before the tests look at it.
        Intent[] started = StartTest.startApp();
        ActivityController<ActivityMainMenuModulesGrid> grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, started[1]).setup();
        Host.pump();
        return grid;
    }

    private static android.view.MenuItem drawerItem(Activity grid, int id) {
        // Visibility, not presence, shows what the drawer offers, since both sign-in and profile
        // items exist in the menu.
        return ((NavigationView) grid.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static <T extends Activity> T fromDrawer(ActivityController<ActivityMainMenuModulesGrid> grid, int id, Class<T> screen) {
        ((NavigationView) grid.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // performIdentifierAction runs the item's handler as a tap would, and next() picks up the
        // screen it started.
        return next(grid.get(), screen);
    }

    /** Clicks the resident-card module on the grid and follows the details screen to where it leads. */
    private static <T extends Activity> T openVerifications(ActivityMainMenuModulesGrid grid, Class<T> screen) {
        clickCardModule(grid);
        ActivityVerificationDetails details = next(grid, ActivityVerificationDetails.class);
        Host.pump();
        // The details screen is returned as is when asked for; otherwise the screen it forwarded
        // to is built. Callers thus name where the user's verifications should lead.
        return screen == ActivityVerificationDetails.class ? screen.cast(details) : next(details, screen);
    }

    private static void clickCardModule(ActivityMainMenuModulesGrid grid) {
        RecyclerView list = grid.findViewById(R.id.main_grid_recycler_view);
        // A RecyclerView creates child views only during layout, so it is measured and laid out
        // first. The tall 100000-pixel height lets items far down the grid get children too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Items are matched by their shown name; if none matches nothing is clicked and the
            // caller's next() fails.
            if ("Karta Mieszkańca".equals(Host.text(list.getChildAt(i), R.id.grid_item_TV_name))) list.getChildAt(i).performClick();
        }
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void register(ActivityRegister form, int refusal) {
        form.findViewById(R.id.activity_register_BTN_register).performClick();
        assertEquals(form.getString(refusal), Host.message(form));
    }

    private static void sendCard(ActivityVerificationDetails form, int refusal) {
        form.findViewById(R.id.activity_details_verification_send_button).performClick();
        assertEquals(form.getString(refusal), Host.message(form));
    }

    /** Ticks the rules, types a PESEL, picks a photo and sends the form. */
    private static void fillRenewal(ActivityVerificationDetails form) {
        for (int box : new int[]{R.id.activity_details_verification_terms_accept_checkbox,
                R.id.activity_details_verification_policy_accept_checkbox, R.id.activity_details_verification_data_accept_checkbox}) {
            ((CheckBox) form.findViewById(box)).setChecked(true);
        }
        type(form, R.id.activity_details_verification_pesel, "85050554321");
        pickPhoto(form);
        form.findViewById(R.id.activity_details_verification_send_button).performClick();
        Host.pump();
    }

    private static void resetPassword(ActivitySignIn screen, String email) {
        screen.findViewById(R.id.activity_login_TV_reset_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A text field for an e-mail address, so the keyboard offers itself.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, findEditText(dialog.getWindow().getDecorView()).getInputType());
        findEditText(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText in child order, or null when the tree
        // holds none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the rules text that a link or text of the form leads to; returns its content. */
    private static String rules(ActivityVerificationDetails form, int id) {
        TextView view = form.findViewById(id);
        // Link texts carry a ClickableSpan whose onClick is called directly, while plain texts are
        // clicked as views. A spannable text with no clickable span makes index 0 throw.
        if (view.getText() instanceof Spannable) {
            ((Spannable) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        } else {
            view.performClick();
        }
        ActivityVerificationRules rules = next(form, ActivityVerificationRules.class);
        return Host.text(rules, R.id.rules);
    }

    /** Picks a card photo through the form's gallery choice, as the system picker returns it. */
    private static void pickPhoto(ActivityVerificationDetails form) {
        // Grants the image permission and registers an activity for ACTION_PICK_IMAGES so that the
        // form has a picker to start. The first item of the form's dialog is taken as that choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.photopicker";
        picker.activityInfo.name = "PhotoPickerActivity";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*"), picker);
        form.findViewById(R.id.activity_details_verification_cardPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The form started the pick for a result; it is answered on that same intent with a
        // content URI. The URI's stream holds a real 40 by 30 PNG, so the form can decode an
        // image.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/picker/0/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Runs the form's handling of the result before the caller sends or checks anything.
        ShadowLooper.idleMainLooper();
    }
}
