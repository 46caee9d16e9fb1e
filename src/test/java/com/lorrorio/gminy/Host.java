package com.lorrorio.gminy;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.ConnectionService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app's host under Robolectric: starts the stand-in server and the providers of the manifest
 * that the app uses, runs AsyncTasks inline, and hands the work that the app enqueues for
 * ConnectionService to the service, as the system's job scheduler does on a device.
 */
public final class Host {

    private static PicassoProvider picasso;
    static final ArrayDeque<Intent> work = new ArrayDeque<>();
    /** Every intent the app enqueued for ConnectionService, in order. */
    public static final List<Intent> sent = new ArrayList<>();

    private Host() {
    }

    /** Fresh server data and an empty work queue; call before each test. */
    public static void start() {
        StubServer.start();
        StubServer.reset();
        // The adapter is a process-wide singleton: each test starts on its own fresh database.
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).close();
        work.clear();
        sent.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (picasso == null) {
            picasso = Robolectric.setupContentProvider(PicassoProvider.class, "com.lorrorio.gminy.com.squareup.picasso");
        }
    }

    /** Runs the queued work and the main looper until both are idle. */
    public static void pump() {
        ShadowLooper.idleMainLooper();
        while (!work.isEmpty()) {
            handle(work.poll());
            ShadowLooper.idleMainLooper();
        }
    }

    /** Signs in through the sign-in screen, as a user does; returns the screen. */
    public static ActivitySignIn signIn(String email, String password) {
        ActivitySignIn screen = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.activity_login_ET_email)).setText(email);
        ((EditText) screen.findViewById(R.id.activity_login_ET_password)).setText(password);
        screen.findViewById(R.id.activity_login_BTN_sign_in).performClick();
        pump();
        return screen;
    }

    /** The verified user of the stand-in server's data. */
    public static ActivitySignIn signIn() {
        return signIn("jan.kowalski@example.pl", "Haslo123");
    }

    /** The text of the newest message bar on the screen, after a second of the main looper, or null. */
    public static String message(Activity screen) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView last = lastMessage(screen.getWindow().getDecorView());
        return last == null ? null : last.getText().toString();
    }

    private static TextView lastMessage(View view) {
        TextView last = view.getId() == com.google.android.material.R.id.snackbar_text ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = lastMessage(((ViewGroup) view).getChildAt(i));
                if (found != null) last = found;
            }
        }
        return last;
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void handle(Intent intent) {
        try {
            ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
            Method onHandleWork = ConnectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Keeps the work items that JobIntentService enqueues, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowWorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            sent.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }
}
