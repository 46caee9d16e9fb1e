/*
 * Runs the app's server requests on the background thread of a JobIntentService. A caller enqueues
 * an Intent whose action picks a handler; the handler reads its inputs from the Intent's extras,
 * fetches or posts through Downloader, parses the JSON reply with Gson, and stores the outcome in
 * DBAdapter or in the default SharedPreferences. Each handler builds a reply Intent named by a
 * RESULT_ constant, carrying RESULT_CODE and, when the server sent one, RET_ERROR_MSG;
 * onHandleWork copies the caller's ACTION_ID onto it and broadcasts it. Most handlers read back
 * the session token that sign-in saves under "access_token". The device id lives in a separate
 * preferences file named after the package.
 */
package com.lorrorio.gminy.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.Unit;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.CompanyCounters;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.RadioSongInfo;
import com.lorrorio.gminy.data.responses.ResponseBase;
import com.lorrorio.gminy.data.responses.ResponseComment;
import com.lorrorio.gminy.data.responses.ResponseComments;
import com.lorrorio.gminy.data.responses.ResponseCompletedIds;
import com.lorrorio.gminy.data.responses.ResponseCouncils;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.data.responses.ResponseModules;
import com.lorrorio.gminy.data.responses.ResponseNewsroomContents;
import com.lorrorio.gminy.data.responses.ResponsePollResults;
import com.lorrorio.gminy.data.responses.ResponseSignIn;
import com.lorrorio.gminy.data.responses.ResponseSocialData;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;
import com.lorrorio.gminy.utils.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * JobIntentService calls onHandleWork once per enqueued Intent, one at a time, on a background
 * thread, so the handlers below may block on network calls. A handler that needs the result of
 * another one can call it directly, as processGetModules does, or enqueue a new Intent, as
 * processSignIn does.
 */
public class ConnectionService extends JobIntentService {

    private static final String TAG = "gminylogConnServ";
    /**
     * RESULT_CODE is the extra key, and the RESULT_CODE_* values below are what it holds. Handlers
     * start from RESULT_CODE_ERROR and switch to RESULT_CODE_OK only after a parsed reply whose
     * error flag is false. The network and JSON codes appear only in handlers that catch
     * IOException and JsonParseException separately; the others report every failure as
     * RESULT_CODE_ERROR.
     */
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_CODE_OK = "result_ok";
    public static final String RESULT_CODE_ERROR = "error";
    public static final String RESULT_CODE_NETWORK_ERROR = "network_error";
    public static final String RESULT_CODE_LOGIN_ERROR = "login_error";
    public static final String RESULT_CODE_JSON_ERROR = "json_error";
    /**
     * Key of the server's own message. A handler sets it only when the reply is marked as an error
     * and its msg is non-null and non-empty, so receivers must allow for it to be absent.
     */
    public static final String RET_ERROR_MSG = "ret_error_msg";
    /**
     * Long extra that a caller may set on the request. onHandleWork reads it with a default of -1
     * and writes the same value onto the reply, so a receiver can match a broadcast to the request
     * that caused it.
     */
    public static final String ACTION_ID = "com.lorrorio.gminy.action_id";
    public static final String ACTION_REGISTER = "com.lorrorio.gminy.register_action";
    public static final String ACTION_SIGN_IN = "com.lorrorio.gminy.sign_in_action";
    public static final String ACTION_GET_PROFILE = "com.lorrorio.gminy.get_profile_action";
    public static final String ACTION_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_action";
    public static final String ACTION_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_action";
    public static final String ACTION_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_action";
    public static final String ACTION_GET_MODULES = "com.lorrorio.gminy.get_modules_action";
    public static final String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_action";
    public static final String ACTION_GET_COMMENTS = "com.lorrorio.gminy.get_comments_action";
    public static final String ACTION_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_action";
    public static final String ACTION_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_action";
    public static final String ACTION_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_action";
    public static final String ACTION_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_action";
    public static final String ACTION_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_action";
    public static final String ACTION_CREATE_REPORT = "com.lorrorio.gminy.create_report_action";
    public static final String ACTION_SEND_CARD_FORM = "com.lorrorio.gminy.send_card_form_action";
    public static final String ACTION_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_action";
    public static final String ACTION_GET_RSS = "com.lorrorio.gminy.get_rss_action";
    public static final String ACTION_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_action";
    public static final String ACTION_REGISTER_PUSH = "com.lorrorio.gminy.register_push_action";
    public static final String ACTION_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_action";
    public static final String ACTION_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_action";
    public static final String ACTION_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_action";
    public static final String ACTION_SEND_COUPON = "com.lorrorio.gminy.send_coupon_action";
    public static final String ACTION_SEND_LEAD = "com.lorrorio.gminy.send_lead_action";
    public static final String ACTION_SEND_RENEW_CARD_FORM = "com.lorrorio.gminy.send_renew_card_form_action";

    /**
     * Actions of the reply Intents sent through sendBroadcast, one per request type. A receiver
     * registers for the ones it cares about and reads RESULT_CODE from them.
     */
    public static final String RESULT_REGISTER = "com.lorrorio.gminy.register_result";
    public static final String RESULT_SIGN_IN = "com.lorrorio.gminy.sign_in_result";
    public static final String RESULT_GET_PROFILE = "com.lorrorio.gminy.get_profile_result";
    public static final String RESULT_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_result";
    public static final String RESULT_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_result";
    public static final String RESULT_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_result";
    public static final String RESULT_GET_MODULES = "com.lorrorio.gminy.get_modules_result";
    public static final String RESULT_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_result";
    public static final String RESULT_GET_COMMENTS = "com.lorrorio.gminy.get_comments_result";
    public static final String RESULT_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_result";
    public static final String RESULT_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_result";
    public static final String RESULT_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_result";
    public static final String RESULT_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_result";
    public static final String RESULT_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_result";
    public static final String RESULT_CREATE_REPORT = "com.lorrorio.gminy.create_report_result";
    public static final String RESULT_SEND_CARD_FORM = "com.lorrorio.gminy.send_card_form_result";
    public static final String RESULT_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_result";
    public static final String RESULT_GET_RSS = "com.lorrorio.gminy.get_rss_result";
    /**
     * These two constants are used both as the request action matched in onHandleWork's switch and
     * as the action of the reply Intent that processViewModule and processViewCategory build.
     * Callers therefore enqueue them directly and also listen for them.
     */
    public static final String RESULT_VIEW_MODULE = "com.lorrorio.gminy.view_module";
    public static final String RESULT_VIEW_CATEGORY = "com.lorrorio.gminy.view_category";
    public static final String RESULT_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_result";
    public static final String RESULT_REGISTER_PUSH = "com.lorrorio.gminy.register_push_result";
    public static final String RESULT_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_result";
    public static final String RESULT_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_result";
    public static final String RESULT_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_result";
    public static final String RESULT_SEND_COUPON = "com.lorrorio.gminy.send_coupon_result";
    public static final String RESULT_SEND_LEAD = "com.lorrorio.gminy.send_lead_result";
    public static final String RESULT_SEND_RENEW_CARD_FORM = "com.lorrorio.gminy.send_renew_card_form_result";


    /**
     * Extra keys filled only by processGetSongInfo, and only when the song info reply parsed to a
     * non-null object.
     */
    public static final String RET_ARTIST = "radio_artist";
    public static final String RET_SONG_TITLE = "radio_song_title";
    public static final String RET_COVER_IMAGE_URL = "radio_cover_image";
    public static final String RET_END_AT = "radio_end_at";

    /**
     * Keys of the extras that callers put on request Intents. From PARAM_POLL_ID onward, several
     * values are also used verbatim as POST field names, so changing such a value changes both the
     * extra and the request sent to the server.
     */
    public static final String PARAM_OBJECT_ID = "param_object_id";
    public static final String PARAM_OBJECT_TYPE = "param_object_type";
    public static final String PARAM_COMMENT = "param_comment";
    public static final String PARAM_COMMENT_AUTHOR = "param_author";
    public static final String PARAM_COMMENT_ID = "param_comment_id";
    public static final String PARAM_LIKE = "param_like";
    public static final String PARAM_ID = "param_id";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_PUSH_ID = "param_push_id";
    public static final String PARAM_POLL_ID = "poll_id";
    public static final String PARAM_OFFER_ID = "offer_id";
    public static final String PARAM_COUPON_ID = "coupon_id";
    public static final String PARAM_PARENT_CATEGORY_ID = "category_id";
    public static final String PARAM_POLL_ANSWERS = "answers";
    public static final String PARAM_BUDGET_PROJECT_ID = "project_id";
    public static final String PARAM_BUDGET_ID = "budget_id";
    public static final String PARAM_RADIO_STATION_ID = "radio_station_id";

    // Sign in params
    public static final String PARAM_EMAIL = "email";
    /**
     * Like PARAM_EMAIL, these values serve both as extra keys and as POST field names in
     * processSignIn, processUpdateProfile and the other user requests.
     */
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_PIN = "pin";

    // Register user params
    public static final String PARAM_NAME = "name";
    /**
     * Each of these values is both the extra key a caller sets and the POST field name that
     * processRegister and processUpdateProfile send. PARAM_PESEL goes only into the profile update
     * and card form requests, not into registration.
     */
    public static final String PARAM_SURNAME = "surname";
    public static final String PARAM_NICK = "nick";
    public static final String PARAM_BIRTH = "birth";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PESEL = "pesel";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_ALLOW_COMMUNICATIONS = "allow_communication";

    // Create report params
    public static final String PARAM_MODULE_ID = "module_id";
    /**
     * Used as extra keys and as POST field names by processCreateReport. PARAM_FILE_PATH is only
     * an extra; it holds the local path of the image file that is uploaded with the form.
     */
    public static final String PARAM_DESCR = "descr";
    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LON = "lon";
    public static final String PARAM_FILE_PATH = "file_path";

    /**
     * JobIntentService expects every piece of work enqueued for one service class to use the same
     * job id. enqueueWork below always passes this one.
     */
    static final int JOB_ID = 100011;


    /**
     * Overwritten at the start of every onHandleWork from the package-named preferences, so it
     * holds an empty string when no "device_id" was stored. The handlers read the device id again
     * themselves instead of using this field.
     */
    public static String deviceIdMod;
    /**
     * Reopened from the package-named preferences on each onHandleWork call. This is a different
     * file from the default SharedPreferences that holds the token and user data.
     */
    public SharedPreferences privatePref;

    /**
     * Entry point for callers. The Intent's action picks the handler in onHandleWork, and its
     * extras are the PARAM_ keys that handler reads. The Intent may also carry an ACTION_ID long
     * extra, which is echoed back on the reply.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConnectionService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {
        String packName = this.getPackageName();
        privatePref = this.getSharedPreferences(packName, Activity.MODE_PRIVATE);
        // The device id is kept in the package-named preferences file rather than the default one.
        // As a result, processDeleteProfile's clearing of the default preferences does not remove
        // it.
        deviceIdMod = privatePref.getString("device_id", "");
        if (workIntent == null) return;

        // If the Intent has no action, or an action that no case below matches, retIntent stays
        // null and nothing is broadcast, so a caller waiting for a reply would wait forever.
        final String action = workIntent.getAction();
        if (action == null) return;

        // -1 is the value echoed back when the caller did not set ACTION_ID.
        long actionId = workIntent.getLongExtra(ACTION_ID, -1L);

        Intent retIntent = null;
        // Each case runs its handler synchronously on this worker thread. The handler returns its
        // reply Intent and does not broadcast it itself; only this method broadcasts.
        switch (action) {
            case ACTION_SIGN_IN:
                retIntent = processSignIn(workIntent);
                break;
            case ACTION_REGISTER:
                retIntent = processRegister(workIntent);
                break;
            case ACTION_GET_PROFILE:
                retIntent = processGetProfile(workIntent);
                break;
            case ACTION_UPDATE_PROFILE:
                retIntent = processUpdateProfile(workIntent);
                break;
            case ACTION_DELETE_PROFILE:
                retIntent = processDeleteProfile(workIntent);
                break;
            case ACTION_RESET_PASSWORD:
                retIntent = processResetPassword(workIntent);
                break;
            case ACTION_GET_MODULES:
                retIntent = processGetModules(workIntent);
                break;
            case ACTION_GET_MODULE_OR_CATEGORY_CONTENTS:
                retIntent = processGetCategoryContents(workIntent);
                break;
            case ACTION_GET_COMMENTS:
                retIntent = processGetComments(workIntent);
                break;
            case ACTION_CREATE_COMMENT:
                retIntent = processCreateComment(workIntent);
                break;
            case ACTION_LIKE_DISLIKE_COMMENT:
                retIntent = processLikeComment(workIntent);
                break;
            case ACTION_REPORT_COMMENT:
                retIntent = processReportComment(workIntent);
                break;
            case ACTION_REMOVE_COMMENT:
                retIntent = processRemoveComment(workIntent);
                break;
            case ACTION_LIKE_DISLIKE_CONTENT:
                retIntent = processLikeContent(workIntent);
                break;
            case ACTION_CREATE_REPORT:
                retIntent = processCreateReport(workIntent);
                break;
            case ACTION_SEND_CARD_FORM:
                retIntent = processSendCardForm(workIntent);
                break;
            case ACTION_GET_SONG_INFO:
                retIntent = processGetSongInfo(workIntent);
                break;
            case ACTION_GET_RSS:
                retIntent = processGetRss(workIntent);
                break;
            case ACTION_REGISTER_PUSH:
                retIntent = processRegisterPush(workIntent);
                break;
            case ACTION_GET_POLL_RESULTS:
                retIntent = processGetPollResults(workIntent);
                break;
            case ACTION_SEND_POLL_ANSWERS:
                retIntent = processSendPollAnswers(workIntent);
                break;
            case ACTION_SEND_BUDGET_VOTE:
                retIntent = processSendBudgetVote(workIntent);
                break;
            case ACTION_SEND_COUPON:
                retIntent = processSendCoupon(workIntent);
                break;
            case ACTION_SEND_LEAD:
                retIntent = processSendLead(workIntent);
                break;
            case ACTION_SEND_RENEW_CARD_FORM:
                retIntent = processSendRenewCardForm(workIntent);
                break;
            case RESULT_VIEW_MODULE:
                retIntent = processViewModule(workIntent);
                break;
            case RESULT_VIEW_CATEGORY:
                retIntent = processViewCategory(workIntent);
                break;
            case ACTION_SEND_VIEW_OFFER:
                retIntent = processSendViewOffer(workIntent);
                break;
        }

        if (retIntent != null) {
            // The echo is added after the handler returns, so handlers need not know about
            // ACTION_ID. A receiver compares this value with the one it enqueued.
            retIntent.putExtra(ACTION_ID, actionId);
            sendBroadcast(retIntent);
        }
    }

    /**
     * Posts email, password and the unit id to the sign-in endpoint. On success it saves the
     * session and starts the follow-up syncs that depend on the new token: the modules download,
     * completed polls and voted budget projects. On failure it leaves the stored session
     * untouched.
     */
    private Intent processSignIn(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SIGN_IN);
        String resultCode = RESULT_CODE_ERROR;

        try {
            DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String email = workIntent.getStringExtra(PARAM_EMAIL);
            String password = workIntent.getStringExtra(PARAM_PASSWORD);

            final String url =UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_sign_in) ;

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_EMAIL,email));
            postData.add(new NameValuePair(PARAM_PASSWORD,password));
            // Unit.ID ties the sign-in to the unit this build serves; it is sent as a decimal
            // string.
            postData.add(new NameValuePair("unit_id", String.valueOf(Unit.ID)));
            String responseStr = Downloader.downloadString(url,postData);
            ResponseSignIn response = gson.fromJson(responseStr, ResponseSignIn.class);

            if (response != null) {
                // A reply whose error flag is false but which carries no token is still treated as
                // a failure, because every later request needs that token.
                if (response.error || response.token == null) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    // Saves the token, the user id and the whole reply re-serialised as JSON under
                    // "user_data_full". processGetProfile and processUpdateProfile later replace
                    // that JSON with their own replies.
                    SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefEdit.putString("access_token", response.token);
                    prefEdit.putLong("user_id", response.userId);
                    prefEdit.putString("user_data_full", new Gson().toJson(response));
                    // The modules download is queued rather than run here. Because
                    // JobIntentService handles work one item at a time, it starts only after this
                    // handler returns, by which time apply() below has already put the new token
                    // in the in-memory preferences, so the download carries it.
                    Intent getModulesIntent = new Intent();
                    getModulesIntent.setClass(getApplicationContext(),ConnectionService.class);
                    getModulesIntent.setAction(ConnectionService.ACTION_GET_MODULES);
                    ConnectionService.enqueueWork(getApplicationContext(),getModulesIntent);
                    // apply() updates the in-memory preferences at once, even though it writes to
                    // disk later. It must run before getCompletedPolls and getVotedBudgetProjects,
                    // because both read "access_token" from these preferences and return early
                    // when the token is missing.
                    prefEdit.apply();
                    // The local flags are cleared first and then refilled from the server, so they
                    // match the account that just signed in. If either fetch fails, it fails
                    // silently and leaves that set empty.
                    dbAdapter.clearFilledPolls();
                    getCompletedPolls();
                    dbAdapter.clearVotedBudgetProjects();
                    getVotedBudgetProjects();
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            // Only download failures that surface as IOException reach this branch; any earlier
            // failure would have happened before the network call.
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            // Any other exception, for example a null extra inside NameValuePair or a failing
            // database call, leaves resultCode at RESULT_CODE_ERROR.
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Fetches the signed-in user's data with the stored token and replaces "user_data_full" with
     * the fresh reply. It needs no extras from the request Intent.
     */
    private Intent processGetProfile(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_PROFILE);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);
            // Without a token there is nothing to ask for, so the handler replies with an error at
            // once and skips the network call. The early return still goes through onHandleWork,
            // so the broadcast happens.
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return retIntent;
            }

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_get);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_TOKEN, accessToken));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseUserData response = gson.fromJson(responseStr, ResponseUserData.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefEdit.putString("user_data_full", new Gson().toJson(response));
                    prefEdit.apply();
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Posts the registration form. Besides the broadcast, it always writes a RegistrationStatus as
     * JSON under "registration_status" in the default preferences, because the registration screen
     * reads its outcome from there.
     */
    private Intent processRegister(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_REGISTER);
        String resultCode = RESULT_CODE_ERROR;
        ActivityRegister.RegistrationStatus status = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        try {
            Gson gson = new Gson();

            final String url = new StringBuilder().append(UrlHelper.getApiUrl(this)).append(getString(R.string.url_suffix_user_register)).toString();

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_EMAIL, workIntent.getStringExtra(PARAM_EMAIL)));
            postData.add(new NameValuePair(PARAM_PASSWORD, workIntent.getStringExtra(PARAM_PASSWORD)));
            postData.add(new NameValuePair(PARAM_NAME, workIntent.getStringExtra(PARAM_NAME)));
            postData.add(new NameValuePair(PARAM_SURNAME, workIntent.getStringExtra(PARAM_SURNAME)));
            postData.add(new NameValuePair(PARAM_NICK, workIntent.getStringExtra(PARAM_NICK)));
            postData.add(new NameValuePair(PARAM_BIRTH, workIntent.getStringExtra(PARAM_BIRTH)));
            postData.add(new NameValuePair(PARAM_CITY, workIntent.getStringExtra(PARAM_CITY)));
            postData.add(new NameValuePair(PARAM_DISTRICT, workIntent.getStringExtra(PARAM_DISTRICT)));
            postData.add(new NameValuePair(PARAM_PHONE, workIntent.getStringExtra(PARAM_PHONE)));
            postData.add(new NameValuePair(PARAM_SEX, workIntent.getStringExtra(PARAM_SEX)));
            // The boolean is turned into the string "true" or "false" by concatenation; an absent
            // extra sends "false".
            postData.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + workIntent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                // A server error with an empty or missing msg leaves status null here. It then
                // falls through to the default (false, null) below.
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                        status = new ActivityRegister.RegistrationStatus(false, response.msg);
                    }
                } else {
                    status = new ActivityRegister.RegistrationStatus(true, null);
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);

        // The registration screen reads the outcome from the preferences
        if (status == null) {
            // Network, JSON and other failures also end here, so for example an IOException stores
            // (false, null) next to RESULT_CODE_NETWORK_ERROR in the broadcast.
            status = new ActivityRegister.RegistrationStatus(false, null);
        }
        Gson gson = new Gson();
        final String json = gson.toJson(status);
        prefs.edit().putString("registration_status", json).apply();

        return retIntent;
    }

    /**
     * Sends the whole profile form together with the token. On success it stores the server's
     * returned user data as the new "user_data_full".
     */
    private Intent processUpdateProfile(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_UPDATE_PROFILE);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String password = workIntent.getStringExtra(PARAM_PASSWORD);

            String accessToken = prefs.getString("access_token", null);
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return retIntent;
            }

            final String url = new StringBuilder().append(UrlHelper.getApiUrl(this)).append(getString(R.string.url_suffix_user_profile_update)).toString();

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            // TextUtils.isEmpty covers both null and "", so the password field is sent only when
            // the user typed a new one; in every other case the request has no password field at
            // all.
            if (!TextUtils.isEmpty(password)) {
                postData.add(new NameValuePair(PARAM_PASSWORD, password));
            }
            postData.add(new NameValuePair(PARAM_EMAIL, workIntent.getStringExtra(PARAM_EMAIL)));
            postData.add(new NameValuePair(PARAM_NAME, workIntent.getStringExtra(PARAM_NAME)));
            postData.add(new NameValuePair(PARAM_SURNAME, workIntent.getStringExtra(PARAM_SURNAME)));
            postData.add(new NameValuePair(PARAM_NICK, workIntent.getStringExtra(PARAM_NICK)));
            postData.add(new NameValuePair(PARAM_BIRTH, workIntent.getStringExtra(PARAM_BIRTH)));
            postData.add(new NameValuePair(PARAM_CITY, workIntent.getStringExtra(PARAM_CITY)));
            postData.add(new NameValuePair(PARAM_DISTRICT, workIntent.getStringExtra(PARAM_DISTRICT)));
            postData.add(new NameValuePair(PARAM_PHONE, workIntent.getStringExtra(PARAM_PHONE)));
            // The PESEL number is part of the profile update but not of registration.
            postData.add(new NameValuePair(PARAM_PESEL, workIntent.getStringExtra(PARAM_PESEL)));
            postData.add(new NameValuePair(PARAM_SEX, workIntent.getStringExtra(PARAM_SEX)));
            postData.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + workIntent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseUserData response = gson.fromJson(responseStr, ResponseUserData.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    prefEdit.putString("user_data_full", new Gson().toJson(response));
                    prefEdit.apply();
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Asks the server to delete the account tied to the stored token. On success it signs the user
     * out locally.
     */
    private Intent processDeleteProfile(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_DELETE_PROFILE);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return retIntent;
            }

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_profile_delete);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_TOKEN, accessToken));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    // clear() removes every key in the default preferences: "access_token",
                    // "user_id", "user_data_full", "registration_status", "modules_downl_ts" and
                    // "fcm_reg_id_sent". The package-named file that holds "device_id" is a
                    // different file and is kept.
                    prefs.edit().clear().apply(); // log out
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Sends only the email address and needs no token, so it works while signed out. Nothing is
     * stored locally; the result is reported only through the broadcast.
     */
    private Intent processResetPassword(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_RESET_PASSWORD);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String email = workIntent.getStringExtra(PARAM_EMAIL);

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_user_password_reset);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_EMAIL, email));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }

        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Registers the push id passed in PARAM_PUSH_ID for the signed-in user. On success it records
     * in the default preferences that this was done.
     */
    private Intent processRegisterPush(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_REGISTER_PUSH);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String pushId = workIntent.getStringExtra(PARAM_PUSH_ID);

            String accessToken = prefs.getString("access_token", null);
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return retIntent;
            }

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_fcm_register);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            // The request carries the id under "fcm_id" and a fixed "system" value of "android"
            // next to the token.
            postData.add(new NameValuePair("fcm_id", pushId));
            postData.add(new NameValuePair("system", "android"));


            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    // The "fcm_reg_id_sent" flag is set only after a reply without error.
                    // processDeleteProfile's clear() resets it along with the rest of the session.
                    prefs.edit().putBoolean("fcm_reg_id_sent", true).apply();
                    resultCode = RESULT_CODE_OK;
                }
            }

        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Downloads the full module list and keeps the general modules plus the modules of the
     * councils the user selected. It attaches each kept module's unread count and stores the
     * result. If no radio is stored yet, it also fetches the contents of every radio module so
     * that one exists.
     */
    private Intent processGetModules(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_MODULES);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        String packName = this.getPackageName();
        // The device id is read again here from the package-named preferences, and "" is sent when
        // none was stored.
        String deviceId = this.getSharedPreferences(packName, Activity.MODE_PRIVATE).getString("device_id", "");
        ArrayList<Council> councils = dbAdapter.getAllSelectedCouncils();
        List<String> councilIds = new ArrayList<>();
        // The ids are turned into strings because the filter below compares them with
        // List.contains against each module's councilId.
        for (int i = 0; i < councils.size(); i++) {
            councilIds.add(String.valueOf(councils.get(i).id));
        }

        // ts is always 0 here, so the request asks for the complete list each time rather than
        // changes since the last download.
        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_modules) + "?unit_id=" + Unit.ID + "&ts=0&device_id=" + deviceId;


        String accessToken = prefs.getString("access_token", null);
        final String finalUrl;
        // isEmpty treats a missing token and an empty one alike, so in both cases the list is
        // requested without a token.
        if (!TextUtils.isEmpty(accessToken)) {
            finalUrl = url + "&token=" + accessToken;
        } else {
            finalUrl = url;
        }

        try {
            ResponseModules response;
            {
                String responseStr = Downloader.downloadString(finalUrl);
                response = gson.fromJson(responseStr, ResponseModules.class);
            }
            // A null reply or one marked as an error leaves RESULT_CODE_ERROR. A valid reply with
            // no modules still reports OK but stores nothing and keeps the previous modules.
            if (response != null && !response.error) {
                if (response.modules != null && response.modules.length > 0) {
                    // The server's ts is saved as "modules_downl_ts" even though the request above
                    // always sends ts=0.
                    prefs.edit().putLong("modules_downl_ts", response.ts).apply();
                    List<Module> modulesList = new ArrayList<>();
                    List<Counter> counterList = new ArrayList<>();

                    Log.i("** Response length: ", "" + response.modules.length);
                    Log.i("** CouncilsID length: ", "" + councilIds.size());
                    for (int g = 0; g < councilIds.size(); g++) {
                        Log.i("** CouncilsID element: ", "" + councilIds.get(g));
                    }
                    // Keep general modules and council modules of the selected councils only
                    for (int i = 0; i < response.modules.length; i++) {
                        // Duplicates are skipped according to Module.equals, so a module that
                        // appears twice in the reply is kept once, with the counter at its first
                        // position.
                        if (!modulesList.contains(response.modules[i])) {


                            // A councilModule of 0 marks a general module, which is kept whichever
                            // councils are selected. Example: with the selected ids ["4"], a
                            // general module at index 0 and council modules for "4" and "9" at
                            // indexes 1 and 2, the lists become modules [0, 1] and counters
                            // [counters[0], counters[1]].
                            if (response.modules[i].councilModule == 0) {
                                modulesList.add(response.modules[i]);
                                // counters is read at the same index as modules, so the server
                                // must send both arrays in the same order and counters must be at
                                // least as long. When a module is dropped, its counter is dropped
                                // with it, so the two lists stay aligned for
                                // linkModulesAndBadges.
                                counterList.add(response.counters[i]);

                            }
                            // When no council is selected, every council module is dropped and
                            // only the general ones remain.
                            if (response.modules[i].councilModule != 0 && councilIds.size() > 0) {
                                if (councilIds.contains(response.modules[i].councilId)) {
                                    modulesList.add(response.modules[i]);
                                    counterList.add(response.counters[i]);
                                }
                            }

                        }
                    }


                    // linkModulesAndBadges copies the counters' item counts onto the modules'
                    // unread field by matching ids. The resulting array is what storeModules
                    // receives.
                    dbAdapter.storeModules(linkModulesAndBadges(modulesList, counterList));
                    // The returned list is not used here; only the call itself happens.
                    dbAdapter.getAllModules(true);

                    // The radio check goes through every module in the reply, including the ones
                    // the council filter dropped above.
                    if (dbAdapter.getAnyRadio() == null) {
                        if (response.modules != null && response.modules.length > 0) {
                            for (Module module : response.modules) {
                                if ("radio".equals(module.type)) {
                                    Intent getModulesContentsIntent = new Intent();
                                    getModulesContentsIntent.putExtra(PARAM_MODULE_ID, module.id);
                                    // This calls the contents handler directly on this thread,
                                    // with a bare Intent that only carries the module id, so it
                                    // takes the module_id branch. Its reply Intent is discarded
                                    // and never broadcast.
                                    processGetCategoryContents(getModulesContentsIntent);
                                }
                            }
                        }
                    }
                }
                resultCode = RESULT_CODE_OK;
            }

        } catch (Exception e) {
            // Every failure here, including network and parse errors, is only printed and reported
            // as RESULT_CODE_ERROR.
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Static, so it can be called with any Context, outside this service. It downloads the unit's
     * data, stores both the councils array and the whole data block, and returns the councils. It
     * returns null when the download, the parse or the reply fails.
     */
    public static Council[] processGetCouncils(Context context) {
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        // The path is written inline here rather than taken from a string resource. The id query
        // comes from Unit.ID.
        final String url = UrlHelper.getApiUrl(context) + "unit/get?id=" + Unit.ID;
        Log.i("___ URL: ", url);
        Council[] retVal = null;
        try {
            ResponseCouncils responseCouncils;
            {
                String responseStr = Downloader.downloadString(url);
                responseCouncils = gson.fromJson(responseStr, ResponseCouncils.class);
            }
            if (responseCouncils != null && !responseCouncils.error) {
                if (responseCouncils != null) {
                    // retVal is assigned before storing, so if a store call throws afterwards, the
                    // caller still gets the downloaded array. If data is null, the assignment
                    // throws and the method returns null.
                    retVal = responseCouncils.data.councils;
                    dbAdapter.storeCouncils(retVal);
                    dbAdapter.storeResponseCouncils(responseCouncils.data);

                    // The result of getAllCouncils is discarded.
                    dbAdapter.getAllCouncils();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Same request as processGetCouncils, but it stores only the reply's data block, leaves the
     * councils table alone and returns nothing. Failures are printed and otherwise ignored.
     */
    public static void processGetCouncilsRules(Context context) {
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        final String url = UrlHelper.getApiUrl(context) + "unit/get?id=" + Unit.ID;
        Log.i("___ URL: ", url);
        try {
            ResponseCouncils responseCouncils;
            {
                String responseStr = Downloader.downloadString(url);
                responseCouncils = gson.fromJson(responseStr, ResponseCouncils.class);
            }
            if (responseCouncils != null && !responseCouncils.error) {
                if (responseCouncils != null) {
                    dbAdapter.storeResponseCouncils(responseCouncils.data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the contents of one category or of one module, copies the per-item counters onto
     * the categories, companies and coupon categories, and then lets the response store itself.
     * Counters are merged before storing, so the stored objects already carry them.
     */
    private Intent processGetCategoryContents(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        // Both ids default to 0 when the extra is absent. processGetModules relies on this, since
        // it sets only the module id.
        long module_id = workIntent.getLongExtra(PARAM_MODULE_ID, 0);
        long category_id = workIntent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        String packName = this.getPackageName();
        String deviceId = this.getSharedPreferences(packName, Activity.MODE_PRIVATE).getString("device_id", "");
        final String url;
        // A category id greater than 0 takes priority. Example: module_id 3 with category_id 12
        // requests "?cat_id=12". The module id is still passed to storeResponse below.
        if (category_id > 0) {
            url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?cat_id=" + category_id + "&ts=0&device_id=" + deviceId;
        } else {
            url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?module_id=" + module_id + "&ts=0&device_id=" + deviceId;
        }

        String accessToken = prefs.getString("access_token", null);
        final String finalUrl;
        if (!TextUtils.isEmpty(accessToken)) {
            finalUrl = url + "&token=" + accessToken;
        } else {
            finalUrl = url;
        }
        try {
            ResponseModuleOrCategoryContents response;
            {
                String responseStr = Downloader.downloadString(finalUrl);
                response = gson.fromJson(responseStr, ResponseModuleOrCategoryContents.class);
            }
            // Each category's items becomes the absolute value of the counter with the same id.
            // For example, a counter of -3 gives 3. When several counters share an id, the last
            // one wins.
            if (response.cats != null) {

                    if (response.cats.length != 0) {
                        for (Category category : response.cats) {

                            for (Counter counter : response.counters) {
                                if (category.id == counter.getId()) {
                                    category.items = Math.abs(counter.getItems());
                                }
                            }
                    }

                }
            }

            Log.e("f",response.toString());
            if (response.companies == null || response.companies.length == 0) {

            } else {
                // A company takes the three display values from the companyCounters entry with its
                // id. A company with no matching entry keeps the values it was parsed with.
                for (Company company : response.companies) {

                    for (CompanyCounters counter : response.companyCounters) {
                        if (company.id == counter.getId()) {
                            company.couponsDisplayAppValue = counter.getCouponsDisplayAppValue();
                            company.docsDisplayAppValue = counter.getDocsDisplayAppValue();
                            company.offersDisplayAppValue = counter.getOffersDisplayAppValue();

                        }
                    }
                }
            }

            if (response.couponsCategories == null || response.couponsCategories.length == 0) {

            } else {
                // Coupon categories take their counter's items as is, without the absolute value
                // applied to categories above. They are matched against the same counters array.
                for (CouponCategory category : response.couponsCategories) {
                    for (Counter counter : response.counters) {
                        if (category.id == counter.getId()) {
                            category.items = counter.getItems();
                        }
                    }
                }
            }

            // Storing happens only here, at the end. If any step above throws, the exception is
            // caught below, nothing is stored, and the code stays RESULT_CODE_ERROR.
            if (response != null && !response.error) {
                    response.storeResponse(dbAdapter,category_id,module_id);
                resultCode = RESULT_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Fetches the comments of one object, given by its id and type, newer than the last download
     * recorded for it, and stores them. No token is needed.
     */
    private Intent processGetComments(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_COMMENTS);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        long objectId = workIntent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = workIntent.getStringExtra(PARAM_OBJECT_TYPE);
        // The ts sent to the server comes from getCommentsLastDownloadTime for this id and type.
        // The reply's ts is handed to storeComments together with the comments.
        long ts = dbAdapter.getCommentsLastDownloadTime(objectId, objectType);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_comments) + "?id=" + objectId + "&type=" + objectType + "&ts=" + ts;

        try {
            ResponseComments response;
            {
                String responseStr = Downloader.downloadString(url);
                response = gson.fromJson(responseStr, ResponseComments.class);
            }
            if (response != null && !response.error) {
                // An empty reply is still a success; it just stores nothing.
                if (response.comments != null && response.comments.length > 0) {
                    dbAdapter.storeComments(response.comments, objectId, objectType, response.ts);
                }
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Posts a new comment on an object for the signed-in user. It stores the comment the server
     * returns and refreshes the object's comment count.
     */
    private Intent processCreateComment(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_CREATE_COMMENT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        // This check happens before the try block. Without a token, the handler replies with an
        // error before reading any other extra.
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long objectId = workIntent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = workIntent.getStringExtra(PARAM_OBJECT_TYPE);
        String comment = workIntent.getStringExtra(PARAM_COMMENT);
        String author = workIntent.getStringExtra(PARAM_COMMENT_AUTHOR);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_add_comment);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair("id", String.valueOf(objectId)));
        postData.add(new NameValuePair("type", objectType));
        postData.add(new NameValuePair("comment", comment));
        // The author field is optional and is sent only when it is non-empty.
        if (!TextUtils.isEmpty(author)) {
            postData.add(new NameValuePair("author", author));
        }

        try {
            ResponseComment response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseComment.class);
            }
            if (response != null && !response.error) {
                // The server's copy of the comment is stored, not the text that was sent, so the
                // local copy gets its server id and timestamps from the reply.
                dbAdapter.storeComments(new Comment[]{response.getComment()}, objectId, objectType, response.ts);
                dbAdapter.updateCommentsCount(objectId, objectType);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Sends a like or a dislike for one comment. It updates the local counts from the comment the
     * server returns rather than changing them locally.
     */
    private Intent processLikeComment(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_LIKE_DISLIKE_COMMENT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long commentId = workIntent.getLongExtra(PARAM_COMMENT_ID, 0);
        // When PARAM_LIKE is missing, the request counts as a like.
        boolean like = workIntent.getBooleanExtra(PARAM_LIKE, true);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_like_comment);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair("id", String.valueOf(commentId)));
        postData.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            ResponseComment response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseComment.class);
            }
            if (response != null && !response.error) {
                dbAdapter.updateCommentLikesDislikes(response.getComment());
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Reports one comment. Depending on the server's reply it may remove the comment locally, and
     * in every successful case it refreshes the comment count of the object the comment belongs
     * to.
     */
    private Intent processReportComment(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_REPORT_COMMENT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long commentId = workIntent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = workIntent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = workIntent.getStringExtra(PARAM_OBJECT_TYPE);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_report_comment);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            ResponseBase response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                // The comment is deleted locally only when the reply's reported field is exactly
                // the string "3". For any other value it stays.
                if (response.reported.equals("3")) {
                    dbAdapter.removeComment(commentId);
                }
                dbAdapter.updateCommentsCount(objectId, objectType);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Asks the server to delete one comment. On success it deletes it locally too and recounts the
     * object's comments, which is why the request also needs the object id and type.
     */
    private Intent processRemoveComment(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_REMOVE_COMMENT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long commentId = workIntent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = workIntent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = workIntent.getStringExtra(PARAM_OBJECT_TYPE);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_remove_comment);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            ResponseBase response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                dbAdapter.removeComment(commentId);
                dbAdapter.updateCommentsCount(objectId, objectType);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Sends a like or a dislike for a piece of content of the given type. It then saves the likes
     * and dislikes the server returns, so the local counts follow the server's totals.
     */
    private Intent processLikeContent(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_LIKE_DISLIKE_CONTENT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long objectId = workIntent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = workIntent.getStringExtra(PARAM_OBJECT_TYPE);
        boolean like = workIntent.getBooleanExtra(PARAM_LIKE, true);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_like_content);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair("type", objectType));
        postData.add(new NameValuePair("id", String.valueOf(objectId)));
        postData.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            ResponseSocialData response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseSocialData.class);
            }
            if (response != null && !response.error) {
                dbAdapter.updateContentLikesDislikes(objectId, objectType, response.likes, response.dislikes);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Fetches the answer totals of one poll and stores them under its id. It sends no token, so it
     * works while signed out.
     */
    private Intent processGetPollResults(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_POLL_RESULTS);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        long pollId = workIntent.getLongExtra(PARAM_POLL_ID, 0);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_poll_results);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));

        try {
            ResponsePollResults response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponsePollResults.class);
            }
            if (response != null && !response.error) {
                dbAdapter.storePollResults(response.answers, pollId);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Sends the user's answers to one poll. On success it marks the poll as filled in the local
     * database.
     */
    private Intent processSendPollAnswers(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_POLL_ANSWERS);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long pollId = workIntent.getLongExtra(PARAM_POLL_ID, 0);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_poll_answers);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));
        // The answers extra is passed on untouched as a single string; the caller decides its
        // format.
        postData.add(new NameValuePair("answers", workIntent.getStringExtra(PARAM_POLL_ANSWERS)));

        try {
            ResponseBase response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                dbAdapter.markPollsAsFilled(pollId);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Called only from processSignIn, after the filled-poll flags were cleared. It marks every
     * poll id the server lists as filled. It broadcasts nothing and fails silently, leaving the
     * flags empty.
     */
    private void getCompletedPolls() {
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            return;
        }

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_completed_polls);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));

        try {
            ResponseCompletedIds response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseCompletedIds.class);
            }
            if (response != null && !response.error) {
                dbAdapter.markPollsAsFilled(response.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a coupon id with the PIN the user typed. The outcome is reported through the broadcast
     * only; nothing is stored locally.
     */
    private Intent processSendCoupon(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_COUPON);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return retIntent;
            }

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_coupon);

            long couponId = workIntent.getLongExtra(PARAM_COUPON_ID, 0);
            String pin = workIntent.getStringExtra(PARAM_PIN);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            // The id is sent as a decimal string; a missing extra sends "0".
            postData.add(new NameValuePair("id", "" + couponId));
            postData.add(new NameValuePair(PARAM_PIN, pin));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Sends the contact details entered for an offer. Unlike most handlers, it does not require a
     * signed-in user.
     */
    private Intent processSendLead(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_LEAD);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_lead);

            long offerId = workIntent.getLongExtra(PARAM_OFFER_ID, 0);
            String name = workIntent.getStringExtra(PARAM_NAME);
            String surname = workIntent.getStringExtra(PARAM_SURNAME);
            String email = workIntent.getStringExtra(PARAM_EMAIL);
            String phone = workIntent.getStringExtra(PARAM_PHONE);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            // The token is added only when it is non-null and non-empty, so a signed-out user's
            // request carries no token field.
            if (accessToken != null && accessToken.length() > 0) {
                postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            }
            postData.add(new NameValuePair("id", "" + offerId));
            postData.add(new NameValuePair(PARAM_NAME, name));
            postData.add(new NameValuePair(PARAM_SURNAME, surname));
            postData.add(new NameValuePair(PARAM_EMAIL, email));
            postData.add(new NameValuePair(PARAM_PHONE, phone));

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Tells the server that an offer was viewed. It works with or without a signed-in user and
     * stores nothing.
     */
    private Intent processSendViewOffer(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_VIEW_OFFER);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_view_offer);

            long offerId = workIntent.getLongExtra(PARAM_OFFER_ID, 0);

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair("id", "" + offerId));
            // Here only a null token is left out; an empty stored token would still be sent,
            // unlike in processSendLead.
            if (accessToken != null) {
                postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            }

            String responseStr = Downloader.downloadString(url, postData);
            ResponseBase response = gson.fromJson(responseStr, ResponseBase.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Posts a vote for one project of a budget. On success it marks that project as voted in the
     * local database.
     */
    private Intent processSendBudgetVote(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_BUDGET_VOTE);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        long projectId = workIntent.getLongExtra(PARAM_BUDGET_PROJECT_ID, 0);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_send_budget_vote);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        // The budget id is read straight from the extra and defaults to "0" when missing; only the
        // project id is kept for the local update.
        postData.add(new NameValuePair(PARAM_BUDGET_ID, String.valueOf(workIntent.getLongExtra(PARAM_BUDGET_ID, 0))));
        postData.add(new NameValuePair(PARAM_BUDGET_PROJECT_ID, String.valueOf(projectId)));

        try {
            ResponseBase response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                dbAdapter.markBudgetProjectsAsVoted(projectId);
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Called only from processSignIn, after the voted flags were cleared. It marks every project
     * id the server lists as voted. Like getCompletedPolls, it returns nothing and fails silently.
     */
    private void getVotedBudgetProjects() {
        Gson gson = new Gson();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        String accessToken = prefs.getString("access_token", null);
        if (accessToken == null) {
            return;
        }

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_veted_budget_projects);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));

        try {
            ResponseCompletedIds response;
            {
                String responseStr = Downloader.downloadString(url, postData);
                response = gson.fromJson(responseStr, ResponseCompletedIds.class);
            }
            if (response != null && !response.error) {
                dbAdapter.markBudgetProjectsAsVoted(response.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a report form together with one image file, sending the token and form fields with
     * the file through Downloader.sendFileToServer. Nothing is stored locally.
     */
    private Intent processCreateReport(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_CREATE_REPORT);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();

        String accessToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_create_report);

        // The caller must set PARAM_FILE_PATH, because the File is created here, before the try
        // block.
        String filePath = workIntent.getStringExtra(PARAM_FILE_PATH);
        File file = new File(filePath);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(workIntent.getLongExtra(PARAM_MODULE_ID, 0))));
        postData.add(new NameValuePair(PARAM_NAME, workIntent.getStringExtra(PARAM_NAME)));
        postData.add(new NameValuePair(PARAM_DESCR, workIntent.getStringExtra(PARAM_DESCR)));
        postData.add(new NameValuePair(PARAM_ADDRESS, workIntent.getStringExtra(PARAM_ADDRESS)));

        Calendar calendar = Calendar.getInstance();
        // The uploaded name comes from the current time in milliseconds. For example, 1234567
        // gives "1234567.jpg", whatever the local file is called.
        String fileName = "" + calendar.getTimeInMillis() + ".jpg";
        try {
            ResponseBase response;
            {
                String responseStr = Downloader.sendFileToServer(url, fileName, postData, file);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Uploads the card form, made of the module id, the PESEL number and an image, to the
     * verification add endpoint. It is built exactly like processCreateReport, with the same
     * timestamp-based file name.
     */
    private Intent processSendCardForm(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_CARD_FORM);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();

        String accessToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_verification_add);

        String filePath = workIntent.getStringExtra(PARAM_FILE_PATH);
        File file = new File(filePath);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(workIntent.getLongExtra(PARAM_MODULE_ID, 0))));
        // The PESEL number is read from the Intent rather than from the stored user data, so the
        // caller must supply it.
        postData.add(new NameValuePair(PARAM_PESEL, workIntent.getStringExtra(PARAM_PESEL)));

        Calendar calendar = Calendar.getInstance();
        String fileName = "" + calendar.getTimeInMillis() + ".jpg";
        try {
            ResponseBase response;
            {
                String responseStr = Downloader.sendFileToServer(url, fileName, postData, file);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Same request as processSendCardForm, but sent to the verification update endpoint; the
     * fields, the file handling and the result codes match.
     */
    private Intent processSendRenewCardForm(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_SEND_RENEW_CARD_FORM);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();

        String accessToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("access_token", null);
        if (accessToken == null) {
            retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return retIntent;
        }

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_verification_update);

        String filePath = workIntent.getStringExtra(PARAM_FILE_PATH);
        File file = new File(filePath);

        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
        postData.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(workIntent.getLongExtra(PARAM_MODULE_ID, 0))));
        postData.add(new NameValuePair(PARAM_PESEL, workIntent.getStringExtra(PARAM_PESEL)));

        Calendar calendar = Calendar.getInstance();
        String fileName = "" + calendar.getTimeInMillis() + ".jpg";
        try {
            ResponseBase response;
            {
                String responseStr = Downloader.sendFileToServer(url, fileName, postData, file);
                response = gson.fromJson(responseStr, ResponseBase.class);
            }
            if (response != null && !response.error) {
                resultCode = RESULT_CODE_OK;
            } else if (response != null) {
                if (response.msg != null && response.msg.length() > 0) {
                    retIntent.putExtra(RET_ERROR_MSG, response.msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Fetches what a radio station is playing now and returns it in the broadcast extras rather
     * than storing it. No request goes out when the station id is 0 or missing.
     */
    private Intent processGetSongInfo(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_SONG_INFO);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        final Resources resources = getApplicationContext().getResources();

        // The station id is an int extra; a caller that puts a long under this key gets the
        // default 0 and therefore no request.
        int radioStationId = workIntent.getIntExtra(PARAM_RADIO_STATION_ID, 0);

        if (radioStationId != 0) {
            // The base URL is a string resource, not the API address from UrlHelper, and the
            // station id is appended as a "radio" query parameter.
            final String url = resources.getString(R.string.radio_king_song_info_url) + "&radio=" + radioStationId;

            try {
                RadioSongInfo response;
                {
                    String responseStr = Downloader.downloadString(url);
                    response = gson.fromJson(responseStr, RadioSongInfo.class);
                }
                // This reply type has no error flag, so any reply that parses to a non-null object
                // counts as OK. Its fields are copied as they are, including nulls.
                if (response != null) {
                    retIntent.putExtra(RET_ARTIST, response.artist);
                    retIntent.putExtra(RET_SONG_TITLE, response.title);
                    retIntent.putExtra(RET_COVER_IMAGE_URL, response.cover);
                    retIntent.putExtra(RET_END_AT, response.end_at);
                    resultCode = RESULT_CODE_OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Downloads the RSS news of one category and stores it under both the module and the category
     * id. The request itself carries only the category id.
     */
    private Intent processGetRss(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_GET_RSS);
        String resultCode = RESULT_CODE_ERROR;
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

        long category_id = workIntent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        long module_id = workIntent.getLongExtra(PARAM_MODULE_ID, 0);

        final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_rss) + "?cat_id=" + category_id;

        try {
            ResponseNewsroomContents response;
            {
                String responseStr = Downloader.downloadString(url);
                response = gson.fromJson(responseStr, ResponseNewsroomContents.class);
            }
            if (response != null && !response.error) {
                if (response.rssnews != null && response.rssnews.length > 0) {
                    // An empty news list still counts as success but leaves the stored news
                    // unchanged.
                    dbAdapter.storeRssNews(response.rssnews, module_id, category_id);
                }
                resultCode = RESULT_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Matches modules and counters by id with a nested loop and sets each module's unread count to
     * the counter's items. When several counters share an id, the last one wins, and a module with
     * no counter keeps its parsed value. Example: modules with ids [5, 7] and counters [(7, 3),
     * (5, 1)] give unread 1 and 3. The modules are changed in place and then copied into an array
     * in list order.
     */
    private static Module[] linkModulesAndBadges(List<Module> modulesList, List<Counter> badgesList) {
        for (int i = 0; i < modulesList.size(); i++) {
            for (int j = 0; j < badgesList.size(); j++) {
                if (modulesList.get(i).id == badgesList.get(j).getId()) {
                    modulesList.get(i).unread = badgesList.get(j).getItems();
                }
            }
        }
        return modulesList.toArray(new Module[modulesList.size()]);
    }

    /**
     * Same matching as the list version above, but over the raw arrays of the reply, with no
     * council filtering. It changes the reply's own modules and returns that same array.
     */
    private Module[] linkModulesAndBadges(ResponseModules response){
        for (int i = 0; i < response.modules.length; i++) {
            for (int j = 0; j < response.counters.length; j++) {
                if (response.modules[i].id == response.counters[j].getId()) {
                    response.modules[i].unread = response.counters[j].getItems();
                }
            }
        }
        return response.modules;
    }

    /**
     * Tells the server that a module was opened, sending its id and type, the device id and the
     * current time. The reply is read only for its error flag and message.
     */
    private Intent processViewModule(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_VIEW_MODULE);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);
            // Unlike most handlers, a missing token does not return early: the request goes out
            // without a token. The RESULT_CODE written here is replaced by the one written at the
            // end of the method.
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            }

            long moduleId = workIntent.getLongExtra(PARAM_ID, 0);
            String moduleType = workIntent.getStringExtra(PARAM_TYPE);

            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_view_module);

            // The time is sent in whole seconds. For example, 1500 milliseconds gives "1".
            long ts = System.currentTimeMillis() / 1000;

            ArrayList<NameValuePair> postData = new ArrayList<>();
            postData.add(new NameValuePair("id", "" + moduleId));
            if (accessToken != null) {
                postData.add(new NameValuePair(PARAM_TOKEN, accessToken));
            }
            String packName = this.getPackageName();
            String deviceId = this.getSharedPreferences(packName, Activity.MODE_PRIVATE).getString("device_id", "");
            postData.add(new NameValuePair("device_id", deviceId));
            postData.add(new NameValuePair("ts", "" + ts));
            postData.add(new NameValuePair("type", moduleType));

            String responseStr = Downloader.downloadString(url, postData);
            // The reply is parsed as ResponseUserData only to read its error flag and msg; none of
            // its data is stored.
            ResponseUserData response = gson.fromJson(responseStr, ResponseUserData.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }

    /**
     * Tells the server that a category was opened by requesting the contents endpoint with the
     * current time, the module id, the category id and the device id. The reply is checked for
     * errors and then dropped; nothing is stored.
     */
    private Intent processViewCategory(Intent workIntent) {
        Intent retIntent = new Intent(RESULT_VIEW_CATEGORY);
        String resultCode = RESULT_CODE_ERROR;

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();

            String accessToken = prefs.getString("access_token", null);
            if (accessToken == null) {
                retIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            }

            // Both ids are always put in the URL, so a missing extra sends 0. This differs from
            // processGetCategoryContents, which picks one of the two.
            long moduleId = workIntent.getLongExtra(PARAM_MODULE_ID, 0);
            long categoryId = workIntent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
            String moduleType = workIntent.getStringExtra(PARAM_TYPE);

            long ts = System.currentTimeMillis() / 1000;

            String packName = this.getPackageName();
            String deviceId = this.getSharedPreferences(packName, Activity.MODE_PRIVATE).getString("device_id", "");

            // Here ts is the current time in seconds, not the 0 used by
            // processGetCategoryContents.
            final String url = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?ts=" + ts + "&module_id=" + moduleId + "&cat_id=" + categoryId + "&device_id=" + deviceId;

            final String finalUrl;
            if (!TextUtils.isEmpty(accessToken)) {
                finalUrl = url + "&token=" + accessToken;
            } else {
                finalUrl = url;
            }

            String responseStr = Downloader.downloadString(finalUrl);
            // As in processViewModule, the reply is parsed only for its error flag and message;
            // the returned contents are not kept.
            ResponseUserData response = gson.fromJson(responseStr, ResponseUserData.class);

            if (response != null) {
                if (response.error) {
                    if (response.msg != null && response.msg.length() > 0) {
                        retIntent.putExtra(RET_ERROR_MSG, response.msg);
                    }
                } else {
                    resultCode = RESULT_CODE_OK;
                }
            }
        } catch (IOException e) {
            resultCode = RESULT_CODE_NETWORK_ERROR;
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JsonParseException e) {
            resultCode = RESULT_CODE_JSON_ERROR;
            Log.e(TAG, "JsonParseException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        retIntent.putExtra(RESULT_CODE, resultCode);
        return retIntent;
    }
}
