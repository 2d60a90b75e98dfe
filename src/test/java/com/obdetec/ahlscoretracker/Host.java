package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ScoreServer;

import java.nio.file.Path;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the stub score server that the app is pointed at, and waiting for
 * the app's background loads while the main looper runs.
 */
public final class Host {
    private static ScoreServer server;

    /** Starts the stub server once and points ApiUrls at it; call before ApiUrls is loaded. */
    public static synchronized ScoreServer server() throws Exception {
        if (server == null) {
            server = ScoreServer.start(0, Path.of("stubs/server/sample-data.txt"));
            System.setProperty("scoretracker.baseUrl", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** What a test does while the stub server is down. */
    public interface Action {
        void run() throws Exception;
    }

    /** Stops the stub server, runs down, then starts it again on the same port. */
    public static void whileServerDown(Action down) throws Exception {
        int port = server().port();
        server.stop();
        try {
            down.run();
        } finally {
            server = ScoreServer.start(port, Path.of("stubs/server/sample-data.txt"));
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /**
     * Starts a screen whose load waits in AsyncTask's serial executor, leaves the screen, then
     * lets the load end and runs what it posts.
     */
    public static void leaveBeforeTheLoadEnds(ActivityController<?> screen) throws InterruptedException {
        CountDownLatch left = new CountDownLatch(1), done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        screen.setup().pause().stop().destroy();
        left.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** The text of the Snackbar that the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Makes the default zone one in which it is now about hour o'clock; the caller restores it. */
    public static void zoneWhereItIsNow(int hour) {
        long utcHour = (System.currentTimeMillis() / 3_600_000L) % 24;
        int offset = (int) ((hour - utcHour + 36) % 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Taps the child at position of a laid-out RecyclerView, as a finger would. */
    public static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The text of every shown TextView under root, one a line, in layout order. */
    public static String visibleText(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /**
     * Android's part of Up: keeps the intent that an activity navigates up to. Named in
     * robolectric.properties, so every test has it.
     */
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        static Intent upIntent;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            return true;
        }
    }

    /**
     * Android's part of a widget update for a provider: the views go to each of its widgets.
     * Named in robolectric.properties, so every test has it.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHostShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
