/*
 * Tests for push notifications that feed FCM data messages straight into
 * MyFirebaseMessagingService.onMessageReceived and read back what the shadow NotificationManager
 * holds. Each push gets a freshly created service. The intent saved in a notification's content
 * PendingIntent is then built into its screen, to check that the screen opens and loads the right
 * item. Host.start gives each test new server data and a new database.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 31: push notifications, handed to the app as the push service does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Hands the push with these data pairs to the app; returns the notifications shown. */
    private static List<Notification> push(String... pairs) {
        // The builder needs a target address; onMessageReceived reads only the data pairs added
        // below.
        RemoteMessage.Builder message = new RemoteMessage.Builder("gminy@fcm.googleapis.com");
        // Arguments alternate key, value, key, value, so ("type", "REPORT_ANSWER") becomes one
        // data entry.
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        // Returns every notification posted so far in the test, not only this push's. The third
        // assertion of the last test counts 1 because the two earlier pushes posted none.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The shadow keeps the intent the PendingIntent was created with, so the screen it opens
        // can be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void reportAnswerRefreshesTheModuleAndOpensTheReport() {
        List<Notification> shown = push("type", "REPORT_ANSWER", "reportId", "1202", "moduleId", "14", "unitId", "47",
                "answer", "<p>Latarnia zostanie naprawiona.</p>");
        assertEquals(1, shown.size());
        assertEquals("Odpowiedź na Twoje zgłoszenie: Latarnia zostanie naprawiona.",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
        Intent intent = opens(shown.get(0));
        assertEquals(ActivityReportDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(1202L, intent.getLongExtra("report_id", 0));
        Activity details = Robolectric.buildActivity(ActivityReportDetails.class, intent).setup().get();
        // Building the details screen from the notification's intent shows that report's name.
        assertEquals("Nie świeci latarnia", ((TextView) details.findViewById(R.id.activity_details_report_TV_name)).getText().toString());
    }

    @Test
    public void reportsStayInTheirModuleListAfterAReportAnswer() throws InterruptedException {
        ActivityMainMenuModulesGrid grid = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class, StartTest.startApp()[1]).setup().get();
        Host.pump();
        assertEquals(2, ((ListView) SocialTest.openModule(grid, 14).get().findViewById(R.id.listView)).getCount());
        push("type", "REPORT_ANSWER", "reportId", "1202", "moduleId", "14", "unitId", "47", "answer", "Naprawimy");

        SocialTest.tapModule(grid, 14);
        Activity reports = SocialTest.next(grid).get();
        assertEquals(2, ((ListView) reports.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void newElementOpensItsDetailsScreenWhichDownloadsIt() {
        List<Notification> shown = push("type", "NEW_ELEMENT", "subject", "Nowa aktualność", "text", "Jarmark na rynku",
                "elementType", "news", "moduleId", "1", "elementId", "102");
        assertEquals("Nowa aktualność", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent intent = opens(shown.get(0));
        assertEquals(ActivityNewsDetails.class.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(ActivityNewsDetails.class, intent).setup().get();
        Host.pump();
        assertEquals("Jarmark bożonarodzeniowy", ((TextView) details.findViewById(R.id.activity_details_news_TV_title)).getText().toString());
    }

    @Test
    public void companyMessageShowsAndIdsThatAreNoNumbersShowNothing() {
        // A reportId or moduleId that is not a number posts no notification at all.
        assertEquals(0, push("type", "REPORT_ANSWER", "reportId", "abc", "moduleId", "14", "unitId", "47", "answer", "x").size());
        assertEquals(0, push("type", "NEW_ELEMENT", "subject", "s", "text", "t", "elementType", "news", "moduleId", "jeden", "elementId", "102").size());
        List<Notification> shown = push("type", "COMPANY_MESSAGE", "subject", "Piekarnia Kłos", "text", "Świeże pieczywo od 6:00");
        assertEquals(1, shown.size());
        assertEquals("Piekarnia Kłos", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Świeże pieczywo od 6:00", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A company message opens no particular screen, so its saved intent has no component.
        assertNull(opens(shown.get(0)).getComponent());
    }
}
