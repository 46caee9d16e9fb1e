/*
 * Shared setup and helpers for the app's screens. onCreate takes the DBAdapter and opens both
 * preference files. readSettings runs there and again on every onResume, and it caches the
 * contrast flag, toolbar colour and access token in fields the subclasses read. Subclasses call
 * initToolbar and initNavigationDrawer after setContentView. setContrastMenuButtonToolbar and
 * inflateNavigationMenu use fields that only initNavigationDrawer sets, so that call must come
 * first. Like, push-registration and category requests are intents queued to ConnectionService.
 */
package com.lorrorio.gminy.activities.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.activities.SettingsActivity;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Base of every screen: database, both preference files, contrast mode, toolbar, navigation drawer,
 * messages, progress indicators, dialogs and the content download request.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Set in onCreate before readSettings, so subclasses can use it in their own onCreate once
     * they have called super.
     */
    protected DBAdapter mDb;
    /**
     * Preferences file named after the package: high_contrast_status, device_id, firstrun...
     */
    protected SharedPreferences prefs;
    /**
     * Default preferences: access_token, user_id, user_data_full, fcm_reg_id, radio state...
     */
    protected SharedPreferences mPrefs;
    /**
     * Read again from high_contrast_status on every resume; subclasses use it to pick colours.
     */
    protected boolean contrastStatus;
    /**
     * Toolbar color of the current contrast mode.
     */
    protected int colorInt;
    /**
     * Null when no user is signed in.
     */
    protected String mAccessToken;
    /**
     * Content downloads requested by this screen; initializeContent methods ask for data only while
     * it is zero.
     */
    protected int contentRequestsCount;

    private Snackbar mSnackbar;
    /**
     * Created on the first showProgressWheel and reused after that; hideProgressWheel and
     * onDestroy dismiss it.
     */
    private ProgressDialog mProgressWheel;
    private ProgressDialog mProgressDialog;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = DBAdapter.getInstance(getApplicationContext());
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        readSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A contrast change or sign-in made on another screen applies when the user returns.
        readSettings();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed before the activity goes, so their windows are not
        // leaked.
        hideProgressWheel();
        hideProgressDialog();
        super.onDestroy();
    }

    private void readSettings() {
        contrastStatus = prefs.getBoolean("high_contrast_status", false);
        // One ARGB int serves both the toolbar and the status bar.
        colorInt = getResources().getColor(contrastStatus ? R.color.colorContrast : R.color.colorPrimary);
        mAccessToken = mPrefs.getString("access_token", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back key, so it returns to whichever screen is
            // below.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // *********************
    // region toolbar and navigation drawer
    // *********************

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the window title out of the toolbar, also when a screen sets the
        // toolbar as action bar again; the screens write their own toolbar_TV_title.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(colorInt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(colorInt);
    }

    protected void setContrastBackButtonToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar, or with no navigation icon yet, are left as they are.
        // SRC_ATOP tints the icon's pixels and keeps its shape.
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(
                    contrastStatus ? R.color.colorContrastYellow : R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void setContrastMenuButtonToolbar() {
        // Needs a toolbar in the layout and an earlier initNavigationDrawer call, because
        // mDrawerToggle and mNavigationView are set only there.
        findViewById(R.id.toolbar).setBackgroundColor(colorInt);
        getWindow().setStatusBarColor(colorInt);
        int textColor = getResources().getColor(contrastStatus ? R.color.colorContrastYellow : R.color.colorText);
        mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(
                contrastStatus ? R.color.colorContrastYellow : R.color.colorWhite));
        mNavigationView.setBackgroundColor(getResources().getColor(contrastStatus ? R.color.colorContrast : R.color.colorWhite));
        mNavigationView.setItemTextColor(ColorStateList.valueOf(textColor));
    }

    /**
     * The drawer reaches the screens nothing else opens: favourites, councils, settings, and sign
     * in or the profile.
     */
    protected void initNavigationDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        // Passing the toolbar lets the toggle draw its icon there and open the drawer when it is
        // tapped.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.menu_open, R.string.menu_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the icon match whether the drawer is open right now.
        mDrawerToggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes before the new screen starts, so it is shut when the user
                // comes back.
                mDrawerLayout.closeDrawers();
                int id = item.getItemId();
                Class<?> screen;
                if (id == R.id.nav_favourites) {
                    screen = ActivityFavouritesList.class;
                } else if (id == R.id.nav_councils) {
                    screen = CouncilsActivity.class;
                } else if (id == R.id.nav_settings) {
                    screen = SettingsActivity.class;
                } else if (id == R.id.nav_profile) {
                    screen = ActivityProfile.class;
                } else {
                    // Any other item, nav_sign_in included, opens sign in.
                    screen = ActivitySignIn.class;
                }
                startActivity(new Intent(ActivityBase.this, screen));
                return true;
            }
        });
    }

    /**
     * Rebuilds the drawer menu for the current sign-in state.
     */
    protected void inflateNavigationMenu() {
        Menu menu = mNavigationView.getMenu();
        // Without the clear, each rebuild would add the menu items a second time.
        menu.clear();
        mNavigationView.inflateMenu(R.menu.navigation_menu);
        boolean signedIn = isSignedIn();
        // Exactly one of sign in and profile is visible.
        menu.findItem(R.id.nav_sign_in).setVisible(!signedIn);
        menu.findItem(R.id.nav_profile).setVisible(signedIn);
    }

    // *********************
    // region messages and progress
    // *********************

    protected void showMessage(int messageRes) {
        showMessage(getString(messageRes));
    }

    protected void showMessage(String message) {
        // android.R.id.content is the root view of every activity, so any screen can show the
        // message. The field keeps only the latest snackbar, for hideMessage.
        mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }

    protected void showMessageWithAction(int messageRes, int actionRes, View.OnClickListener listener) {
        showMessageWithAction(getString(messageRes), getString(actionRes), listener);
    }

    /**
     * The message stays until its action is tapped or hideMessage is called.
     */
    protected void showMessageWithAction(String message, String action, View.OnClickListener listener) {
        mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, listener)
                .setActionTextColor(getResources().getColor(R.color.colorSnackbarAction));
        mSnackbar.show();
    }

    protected void hideMessage() {
        // Dismisses only the latest snackbar; it is null before the first message.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    /**
     * A dialog, so it shows above layouts whose content is hidden while loading.
     */
    protected void showProgressWheel() {
        if (mProgressWheel == null) {
            mProgressWheel = new ProgressDialog(this);
            // It cannot be cancelled, so each show needs a matching hide on both success and
            // failure.
            mProgressWheel.setCancelable(false);
        }
        mProgressWheel.show();
    }

    protected void hideProgressWheel() {
        // Does nothing when the wheel was never created or is already gone, so result handlers may
        // call it without tracking whether it is up.
        if (mProgressWheel != null && mProgressWheel.isShowing()) {
            mProgressWheel.dismiss();
        }
    }

    /**
     * Bar of the list layouts; layouts without it ignore the call.
     */
    protected void showProgressBar() {
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar() {
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        // One dialog is reused, and each call sets its message and cancel rule again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // *********************
    // region dialogs
    // *********************

    protected void messageDialog(int messageRes) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void messageDialogQuitResultOK(int messageRes) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // RESULT_OK tells the screen that started this one that the action succeeded.
                    setResult(RESULT_OK);
                    finish();
                })
                .show();
    }

    /**
     * The screen has nothing to show without its content, so it closes on OK.
     */
    protected void offlineMessageDialog(int messageRes) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }

    // *********************
    // region user and connection
    // *********************

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    protected boolean isSignedIn() {
        // Reads the preference, not mAccessToken, so a sign-in saved since the last resume counts.
        return mPrefs.getString("access_token", null) != null;
    }

    protected void showSignInMessage() {
        showMessageWithAction(R.string.sign_in_required, R.string.sign_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityBase.this, ActivitySignIn.class));
            }
        });
    }

    /**
     * Sends the stored push id once a user is signed in. ConnectionService sets fcm_reg_id_sent
     * when the server accepts it.
     */
    protected void checkSendFCMToken() {
        String fcmRegId = mPrefs.getString("fcm_reg_id", null);
        // All three must hold: there is a push id, a user is signed in, and no earlier send was
        // accepted. Until fcm_reg_id_sent is stored, each call sends the id again.
        if (fcmRegId != null && isSignedIn() && !mPrefs.getBoolean("fcm_reg_id_sent", false)) {
            Intent intent = new Intent(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.register_push_action");
            intent.putExtra("param_push_id", fcmRegId);
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    // *********************
    // region social actions, shared by the social lists and details
    // *********************

    public void likeDislikeContent(long id, String content_type, boolean roleLike) {
        // A signed-out user gets the sign-in prompt, and no request is queued.
        if (!isSignedIn()) {
            showSignInMessage();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.like_dislike_content_action");
        intent.putExtra("param_object_id", id);
        intent.putExtra("param_object_type", content_type);
        intent.putExtra("param_like", roleLike);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void openComments(long id, String content_type) {
        // Opens the concrete comments screen with the two extras that ActivityAbstractCommentsList
        // reads in onCreate.
        Intent intent = new Intent(this, ActivityCommentsList.class);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_ID, id);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_TYPE, content_type);
        startActivity(intent);
    }

    /**
     * The favourite icons call this in both states, so it toggles.
     */
    public void addToFavourites(long id, String content_type) {
        // isFavourite is the new state. An item not yet saved gives true and is added; a saved one
        // gives false and is removed.
        boolean isFavourite = !mDb.isInFavourites(content_type, id);
        if (isFavourite) {
            mDb.addToFavourites(content_type, id);
        } else {
            mDb.removeFromFavourites(content_type, id);
        }
        // The empty hook below lets subclasses redraw an icon or, as the favourites list does, run
        // the query again.
        changeFavouritesIcon(isFavourite);
    }

    protected void changeFavouritesIcon(boolean isFavourite) {
    }

    protected String getTrimmedString(EditText editText) {
        // A field holding only spaces gives an empty string.
        return editText.getText().toString().trim();
    }

    // *********************
    // region content download
    // *********************

    protected long getModuleId() {
        // Both ids default to 0 when the starting intent lacks them.
        return getIntent().getLongExtra("module_id", 0);
    }

    protected long getParentCategoryId() {
        return getIntent().getLongExtra("parent_cat_id", 0);
    }

    protected void downloadCategoryContent() {
        showProgressWheel();
        // Raised before the request is queued, so a check made while the service still works
        // already sees it.
        contentRequestsCount++;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_category_contents_action");
        intent.putExtra("module_id", getModuleId());
        // The intent's parent_cat_id extra is sent under the key category_id.
        intent.putExtra("category_id", getParentCategoryId());
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }
}
