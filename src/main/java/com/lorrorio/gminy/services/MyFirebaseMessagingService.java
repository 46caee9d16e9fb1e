/*
 * Handles Firebase Cloud Messaging events. A new token is saved in the default shared preferences
 * and handed to ConnectionService as queued registration work. A data message is dispatched by its
 * "type" value to one of three handlers; each builds an Intent and passes it to sendNotification.
 * The channels those notifications post to are created in onCreate, one per push type, with the
 * type string as the channel id. The static NOTIF_ID counter is bumped for every notification and
 * serves as both the notification id and the PendingIntent request code, so within one process
 * each notification gets its own slot.
 */
package com.lorrorio.gminy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.DetailsIntent;
import com.lorrorio.gminy.utils.UrlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "____PUSH";
    public static final String PUSH_TYPE_REPORT_ANSWER = "REPORT_ANSWER";
    public static final String PUSH_TYPE_NEW_ELEMENT = "NEW_ELEMENT";
    public static final String PUSH_TYPE_COMPANY_MESSAGE = "COMPANY_MESSAGE";
    /**
     * Shared by all instances and pre-incremented in sendNotification, so the first notification
     * uses id 2. It restarts at 1 whenever the process starts.
     */
    public static int NOTIF_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channels must exist before sendNotification posts to them, because the Builder
        // receives the push type string as its channel id.
        createNotificationChannels();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Nowy token: " + token);
        // The new token is recorded with the sent flag reset to false, marking it as not yet
        // delivered to the backend.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("fcm_reg_id_sent", false)
                .putString("fcm_reg_id", token)
                .apply();
        Intent registerIntent = new Intent(getApplicationContext(), ConnectionService.class);
        registerIntent.putExtra("com.lorrorio.gminy.action_id", 0L);
        registerIntent.setAction("com.lorrorio.gminy.register_push_action");
        registerIntent.putExtra("param_push_id", token);

        // The registration runs as background work in ConnectionService rather than in this
        // callback.
        ConnectionService.enqueueWork(getApplicationContext(), registerIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // The notification payload is only logged; everything shown to the user comes from the
        // data map.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "____Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A message with no data entries produces no notification.
        if (data == null || data.size() <= 0) return;

        Log.d(TAG, "______Message data payload: " + remoteMessage.getData());

        Log.d(TAG, "______Message data payload v2: " + data);

        String subject = data.get("subject");
        String unitId = data.get("unitId");
        String moduleId = data.get("moduleId");
        String elementId = data.get("elementId");
        String text = data.get("text");
        String type = data.get("type");
        String elementType = data.get("elementType");

        Log.d(TAG, "Subject: " + subject);
        Log.d(TAG, "Unit ID: " + unitId);
        Log.d(TAG, "Module ID: " + moduleId);
        Log.d(TAG, "Element ID: " + elementId);
        Log.d(TAG, "Text: " + text);
        Log.d(TAG, "Type: " + type);
        Log.d(TAG, "Element Type: " + elementType);

        // The key check keeps a missing "type" out of the switch, since switching on a null String
        // throws. Unknown type values match no case and are ignored.
        if (data.containsKey("type")) {
            switch (type) {
                case PUSH_TYPE_REPORT_ANSWER:
                    processReportResponsePush(data);
                    break;

                case PUSH_TYPE_NEW_ELEMENT:
                    processNewElementPush(data);
                    break;

                case PUSH_TYPE_COMPANY_MESSAGE:
                    processCompanyMessage(data);
                    break;

            }
        }
    }


    /**
     * Parses reportId, moduleId and unitId with Long.valueOf. A missing or non-numeric value
     * throws NumberFormatException, which the outer catch logs, so no notification is shown.
     */
    private void processReportResponsePush(Map<String, String> data) {
        try {
            long reportId = Long.valueOf(data.get("reportId"));
            long moduleId = Long.valueOf(data.get("moduleId"));
            long unitId = Long.valueOf(data.get("unitId"));

            String answer = data.get("answer");

            Gson gson = new Gson();
            DBAdapter db = DBAdapter.getInstance(getApplicationContext());
            // The URL is the API base plus the module-contents suffix, with ts fixed at 0. For
            // example, moduleId 12 gives "...?module_id=12&ts=0".
            String contentsUrl = UrlHelper.getApiUrl(this) + getString(R.string.url_suffix_get_module_or_category_contents) + "?module_id=" + moduleId + "&ts=" + 0;
            // A network or JSON failure here is swallowed so the user is still notified. The
            // report may then be missing locally, which sends the tap to the main menu below.
            try {
                String resp = Downloader.downloadString(contentsUrl);
                ResponseModuleOrCategoryContents respObj = gson.fromJson(resp, ResponseModuleOrCategoryContents.class);
                if (respObj != null && !respObj.error) {
                    // The server's ts from the response is stored as the module's last contents
                    // download time.
                    db.storeModuleLastContentsDownloadTime(moduleId, respObj.ts);
                    // Only reports are stored here
                    if (respObj.reports != null && respObj.reports.length > 0)
                        db.storeReports(respObj.reports, moduleId, 0L);
                }
            } catch (Exception e) {
                // If fetching contents fails, proceed to the notification.
                e.printStackTrace();
            }

            Intent intent;
            // If the report is stored locally, the tap opens its details screen with report_id.
            // Otherwise the tap opens the modules grid. CLEAR_TOP reuses an existing instance of
            // the target activity in the task.
            if (db.getReportWithId(reportId) != null) {
                intent = new Intent(this, ActivityReportDetails.class);
                intent.putExtra("report_id", reportId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, ActivityMainMenuModulesGrid.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // The answer is treated as HTML and rendered into the formatted report-response string
            // resource.
            sendNotification(intent,
                    getString(R.string.app_name),
                    getString(R.string.notification_report_response_message, Html.fromHtml(answer)),
                    PUSH_TYPE_REPORT_ANSWER
            );
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Ids that are absent or empty stay 0. Non-numeric ids throw inside the try, so nothing is
     * shown for that push.
     */
    private void processNewElementPush(Map<String, String> data) {
        try {
            String text = data.get("text");
            String subject = data.get("subject");
            String elementType = data.get("elementType");
            String type = data.get("type");
            long catId = 0L;
            long moduleId = 0L;
            long elementId = 0L;

            // catId takes precedence over moduleId; empty values are skipped.
            if (data.containsKey("catId") && !data.get("catId").isEmpty()) {
                // For example, with catId "5" and moduleId "7" the result is catId 5 and moduleId
                // 0. With catId "" and moduleId "7" it is catId 0 and moduleId 7.
                catId = Long.parseLong(data.get("catId"));
            } else if (data.containsKey("moduleId") && !data.get("moduleId").isEmpty()) {
                moduleId = Long.parseLong(data.get("moduleId"));
            }
            // elementId is not always present.
            if (data.containsKey("elementId") && !data.get("elementId").isEmpty()) {
                elementId = Long.parseLong(data.get("elementId"));
            }
            Log.i(TAG, "_____Dane w processNewElementPush : "+ new Gson().toJson(data));

            // DetailsIntent.create receives the element type and all three ids, with zeros for any
            // that were not supplied.
            Intent intent = DetailsIntent.create(this, elementType, elementId, moduleId, catId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            sendNotification(intent,
                    subject,
                    text,
                    PUSH_TYPE_NEW_ELEMENT
            );
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the key is absent. If the key is present with an empty or non-numeric value,
     * Long.parseLong throws NumberFormatException.
     */
    private long getValueOf(Map<String, String> data, String key) {
        if (data.containsKey(key)) {
            return Long.parseLong(data.get(key));
        } else {
            return 0L;
        }
    }

    /**
     * The intent names no activity. It carries only the NOTIF_ID extra added in sendNotification.
     */
    private void processCompanyMessage(Map<String, String> data) {
        try {
            String text = data.get("text");
            String subject = data.get("subject");

            Intent intent = new Intent();

            sendNotification(intent,
                    subject,
                    text,
                    PUSH_TYPE_COMPANY_MESSAGE
            );
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param intent      activity that should be called on notification tap
     * @param subject     notification title
     * @param messageText FCM message body received.
     * @param channel     Notification channel
     */
    public void sendNotification(Intent intent, String subject, String messageText, String channel) {
        // Pre-increment: with NOTIF_ID at 1 the extra and every id below are 2. The extra is added
        // even when no NotificationManager is available.
        intent.putExtra("NOTIF_ID", ++NOTIF_ID);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            // PendingIntents that differ only in extras are treated as equal. A distinct request
            // code per notification keeps FLAG_UPDATE_CURRENT from overwriting the extras of an
            // earlier notification's intent. FLAG_IMMUTABLE is required for apps targeting Android
            // 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIF_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The channel argument must be one of the ids registered in getChannelsList; each of
            // the three callers passes its PUSH_TYPE constant.
            Notification notification = new NotificationCompat.Builder(this, channel)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(subject)
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(false)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .build();

            // Reusing NOTIF_ID here means each call posts a separate notification instead of
            // replacing the previous one.
            notificationManager.notify(NOTIF_ID, notification);
        }
    }

    /**
     * Runs on every service creation. Re-creating an existing channel id is allowed and does not
     * reset user-changed settings such as importance.
     */
    private void createNotificationChannels() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        if (notificationManager != null) {
            for (NotificationChannel channel : getChannelsList()) {
                // Vibration and lights are turned off on each channel before registration.
                channel.enableVibration(false);
                channel.enableLights(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Builds three channels, all IMPORTANCE_HIGH, whose ids equal the push type constants used by
     * sendNotification.
     */
    private List<NotificationChannel> getChannelsList() {
        List<NotificationChannel> channels = new ArrayList<>();

        channels.add(new NotificationChannel(PUSH_TYPE_REPORT_ANSWER,
                getString(R.string.notification_channel_report_response),
                NotificationManager.IMPORTANCE_HIGH
        ));

        channels.add(new NotificationChannel(PUSH_TYPE_NEW_ELEMENT,
                getString(R.string.notification_channel_new_element),
                NotificationManager.IMPORTANCE_HIGH
        ));

        // Unlike the other two, this channel's display name is a literal rather than a string
        // resource.
        NotificationChannel channel = new NotificationChannel(PUSH_TYPE_COMPANY_MESSAGE,
                "Push korporacyjny",
                NotificationManager.IMPORTANCE_HIGH
        );

        channels.add(channel);

        return channels;
    }
}
