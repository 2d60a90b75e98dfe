/*
 * Covers push messages and device registration. Messages go straight into
 * FcmListenerService.onMessageReceived, and the posted notifications are read back from
 * Robolectric's NotificationManager. Token refresh runs through FcmIDListenerService, and its
 * results are checked against the stub server's device map and with checkDevice, a raw HTTP call
 * to the CheckDevice endpoint. The last test runs DeviceRegistrar against its own HttpServer,
 * which answers from a fixed list of status codes, to observe retries, failure messages and the
 * exact request bodies.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obdetec.games.DeviceRegistrar;
import com.obdetec.games.TeamLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 15 and 16: push notifications and device registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Application context used both by the preference helpers and to look up system services.
     */
    final Context context = RuntimeEnvironment.getApplication();
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Called only for its effect of making sure the stub server is running before any request
        // is made.
        Host.server();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void receive(RemoteMessage message) {
        // Each message goes to a newly created service instance; only onCreate runs before
        // onMessageReceived.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void dataMessagePostsAGameNotificationThatOpensTheGame() {
        receive(new RemoteMessage("sender", Map.of("GameID", "206", "Ticker", "Goal!", "Title", "TEX 1 MIL 2",
                "Message", "Ryan Hale scores", "LongMessage", "Ryan Hale scores at 10:58 of the 2nd", "GameDate", "2026-12-16"), null));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Goal!", posted.tickerText.toString());
        assertEquals("TEX 1 MIL 2", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ryan Hale scores", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ryan Hale scores at 10:58 of the 2nd", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Auto-cancel means that tapping the notification also removes it.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The content intent carries a back stack: the game list first, then the game details
        // screen. GameID arrives as text and is expected as an int, while GameDate stays text.
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(GameListActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(GameDetailsActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(206, stack[1].getIntExtra("GameID", 0));
        assertEquals("2026-12-16", stack[1].getStringExtra("GameDate"));

        // Another game's notification leaves this one opening its own game.
        receive(new RemoteMessage("sender", Map.of("GameID", "205", "GameDate", "2026-12-16"), null));
        assertEquals(206, shadowOf(posted.contentIntent).getSavedIntents()[1].getIntExtra("GameID", 0));
    }

    @Test
    public void notificationPayloadPostsAPlainOneAndBothFollowTheSettings() {
        receive(new RemoteMessage("sender", Map.of(), new RemoteMessage.Notification("Playoffs", "Tickets on sale")));
        Notification plain = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Playoffs", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tickets on sale", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no saved settings the notification uses the default notification sound and the
        // green LED. Its vibrate pattern alternates off and on times, so 0,500,500,500,500 gives
        // two 500 ms buzzes with a 500 ms gap.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), plain.sound);
        assertArrayEquals(new long[] {0, 500, 500, 500, 500}, plain.vibrate);
        assertEquals(Color.GREEN, plain.ledARGB);
        // A notification payload without a GameID gets no content intent, so tapping it opens
        // nothing.
        assertNull(plain.contentIntent);

        ScoreTrackerActivity.savePreference(context, "NotificationSound", "Silent");
        ScoreTrackerActivity.savePreference(context, "NotificationVibrate", "false");
        // These keys must match, letter for letter, the ones the service reads.
        ScoreTrackerActivity.savePreference(context, "NotifciationLED", "false");
        notifications.cancelAll();
        // A message with both data and a notification payload yields two notifications once
        // cancelAll has cleared the earlier one. With LongMessage set to None, neither has big
        // text, and all the settings saved above turn off sound, vibration and LED on both.
        receive(new RemoteMessage("sender", Map.of("GameID", "205", "LongMessage", "None"), new RemoteMessage.Notification("Final", "CHI 2 ROC 0")));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        for (Notification quiet : shadowOf(notifications).getAllNotifications()) {
            assertNull(quiet.sound);
            assertNull(quiet.vibrate);
            assertEquals(0, quiet.ledARGB);
            assertNull(quiet.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }
    }

    /**
     * Returns the HTTP status: 200 when the server knows the device and 404 when it does not. The
     * device id goes in a request header, not in the URL.
     */
    static int checkDevice(String device) throws Exception {
        HttpURLConnection check = (HttpURLConnection) new URL(ApiUrls.notificationDevicesUrl + "CheckDevice").openConnection();
        check.setRequestProperty("ObdeTec-DeviceId", device);
        return check.getResponseCode();
    }

    @Test
    public void tokenRefreshSavesTheTokenAndRegistersOrMovesTheDevice() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Removing the token first means that the later 200 can only come from this refresh
        // registering it.
        Host.server().devices.remove(token);
        Robolectric.buildService(FcmIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(token, ScoreTrackerActivity.loadPreference(context, "GCMRegistrationId", ""));
        assertEquals(200, checkDevice(token));

        // An old id's record, with its team choices, moves to the new token.
        new DeviceRegistrar(ApiUrls.notificationDevicesUrl).registerDevice(context, "old-device");
        Host.server().devices.get("old-device").put(12, new java.util.HashMap<>(Map.of("GameStarted", true, "PeriodEnd", false, "ScoreChange", false, "GameEnd", false)));
        Host.server().devices.remove(token);
        // The saved id differs from the new token, so the refresh moves the server record instead
        // of adding one. old-device then answers 404, and its GameStarted choice shows up on the
        // team at index 1 when teams are loaded for the new token.
        ScoreTrackerActivity.savePreference(context, "GCMRegistrationId", "old-device");
        Robolectric.buildService(FcmIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(404, checkDevice("old-device"));
        TeamLoader loader = new TeamLoader(context, token);
        loader.loadTeams(ApiUrls.activeTeamsUrl);
        assertTrue(loader.getTeams().get(1).getGameStarted());
    }

    @Test
    public void gameListStartRegistersADeviceThatTheServerDoesNotKnow() throws Exception {
        ScoreTrackerActivity.savePreference(context, "GCMRegistrationId", "unknown-device");
        assertEquals(404, checkDevice("unknown-device"));
        Robolectric.buildActivity(GameListActivity.class).setup();
        // Registration runs in the background after the activity starts, so the test polls the
        // server until CheckDevice answers 200.
        Host.waitFor(() -> {
            try {
                return checkDevice("unknown-device") == 200;
            } catch (Exception e) {
                // An I/O error inside the poll fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void registrarRetriesUntilTheServerAcceptsReportsFailedTeamChangesAndSendsItsJson() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Status for each request in order: request n gets answers[n-1], and any request after the
        // sixth gets the last code again. Registration sees 503 then 200, the update sees 500 then
        // 200, addTeam sees 500 and removeTeam sees 200.
        int[] answers = {503, 200, 500, 200, 500, 200};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            bodies.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The body has just been added, so bodies.size() is already the 1-based number of this
            // request.
            ex.sendResponseHeaders(answers[Math.min(bodies.size(), answers.length) - 1], -1);
            ex.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(GameListActivity.class).create().get();
            DeviceRegistrar registrar = new DeviceRegistrar("http://127.0.0.1:" + server.getAddress().getPort() + "/devices/");
            // registerDevice returns true after its second attempt, so exactly two requests were
            // made and the second body is the accepted one.
            assertTrue(registrar.registerDevice(activity, "new-id"));
            assertEquals(2, bodies.size());
            // The JSON field order and the null OldDeviceId of an add are compared as literal
            // text.
            assertEquals("/devices/RegisterDevice {\"Operation\":\"Add\",\"DeviceId\":\"new-id\",\"OldDeviceId\":null}", bodies.get(1));

            assertTrue(registrar.updateDevice(activity, "old-id", "new-id"));
            assertEquals(4, bodies.size());
            assertEquals("/devices/RegisterDevice {\"Operation\":\"Update\",\"DeviceId\":\"new-id\",\"OldDeviceId\":\"old-id\"}", bodies.get(3));

            // addTeam makes a single request, since removeTeam's request is the sixth. Its 500 is
            // reported in a snackbar on the activity passed in, which the test polls for.
            registrar.addTeam(activity, "new-id", 12, "PeriodEnd", true);
            Host.waitFor(() -> "Error Adding Team to Device on Server".equals(Host.snackbar(activity)));
            assertEquals("/devices/RegisterTeam {\"Operation\":\"Add\",\"DeviceId\":\"new-id\",\"TeamId\":12,\"Notification\":\"PeriodEnd\",\"Enabled\":true}", bodies.get(4));
            registrar.removeTeam(activity, "new-id", 12);
            Host.waitFor(() -> bodies.size() == 6);
            assertEquals("/devices/RegisterTeam {\"Operation\":\"Remove\",\"DeviceId\":\"new-id\",\"TeamId\":12}", bodies.get(5));
        } finally {
            // stop(0) shuts the server down at once, also when an assertion has failed.
            server.stop(0);
        }
    }
}
