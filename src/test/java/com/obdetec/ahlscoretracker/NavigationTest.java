/*
 * Exercises the navigation drawer and the web-view screens for standings and playoffs against the
 * stub server that Host runs. openDrawer opens a screen's drawer, drains the looper and lays out
 * its list so its rows exist to tap. checkPage drives a screen's WebViewClient by hand: it checks
 * the loaded URL and the loading dialog, then an intercepted API request and which links stay in
 * the view and which go out through an ACTION_VIEW intent.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/** Jobs 6-8: the navigation drawer, standings and playoffs. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Root URL of the stub server, rebuilt before each test from the port Host reports, so page
     * paths are compared as full addresses.
     */
    String base;

    @Before
    public void pointAtStubServer() throws Exception {
        base = "http://127.0.0.1:" + Host.server().port();
    }

    /** Opens the drawer of a screen and lays out its list. */
    static RecyclerView openDrawer(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.NavigationDrawerLayout)).openDrawer(Gravity.START);
        // Runs the work posted by openDrawer before the list is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView drawer = activity.findViewById(R.id.navigationdrawerfragment);
        drawer.measure(0, 0);
        // The same fixed layout box as in LauncherTest, so the RecyclerView binds its rows.
        drawer.layout(0, 0, 600, 2000);
        return drawer;
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(StandingsActivity.class, PlayoffsActivity.class, TeamListActivity.class)) {
            // The adapter holds seven items on each of these screens, one more than the six
            // labelled rows that LauncherTest reads.
            assertEquals(7, openDrawer(Robolectric.buildActivity(screen).setup().get()).getAdapter().getItemCount());
        }
        Activity games = LauncherTest.launch();
        // The expected screen for each drawer position; null at position 4 means tapping that row
        // starts no activity.
        Class<?>[] opens = {GameListActivity.class, StandingsActivity.class, TeamListActivity.class, PlayoffsActivity.class,
                null, SettingsScreenActivity.class, AboutActivity.class};
        DrawerLayout drawerLayout = games.findViewById(R.id.NavigationDrawerLayout);
        for (int position = 0; position < opens.length; position++) {
            Host.tap(openDrawer(games), position);
            // Advancing the clock one second lets the drawer's close and any delayed start run
            // before the checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
            // getNextStartedActivity consumes the recorded intent, so each tap is checked only
            // against the intent that it produced.
            Intent started = shadowOf(games).getNextStartedActivity();
            if (opens[position] == null) assertNull(started);
            else assertEquals(opens[position].getName(), started.getComponent().getClassName());
        }
    }

    /** The screen's web view: its page, its loading dialog and its client. */
    void checkPage(Class<? extends Activity> screen, String path) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView web = activity.findViewById(R.id.ScoreTrackerWebView);
        assertEquals(base + path, shadowOf(web).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's web view loads nothing, so onPageFinished is called directly, and the
        // dialog must close in response.
        client.onPageFinished(web, base + path);
        assertFalse(loading.isShowing());

        // A request to the API path is answered by the client itself. The body must contain a
        // Teams key, and the stub server must have received the device's default time-zone display
        // name.
        WebResourceResponse api = client.shouldInterceptRequest(web, base + "/api/AHLTeams/GetActiveTeams");
        assertTrue(new String(api.getData().readAllBytes(), StandardCharsets.UTF_8).contains("\"Teams\""));
        assertEquals(TimeZone.getDefault().getDisplayName(), Host.server().lastTimeZone);

        // A link on the same host returns false and starts nothing, so the web view follows it. A
        // link to another host returns true and leaves as an ACTION_VIEW intent whose data is the
        // URL.
        assertFalse(client.shouldOverrideUrlLoading(web, base + "/playoffs/ahl"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.league.example/news"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.league.example/news", outside.getDataString());
    }

    @Test
    public void standingsPageLoadsWithTheDialogAndKeepsItsHost() throws Exception {
        checkPage(StandingsActivity.class, "/standings/ahl");
    }

    @Test
    public void playoffsPageLoadsWithTheDialogAndKeepsItsHost() throws Exception {
        checkPage(PlayoffsActivity.class, "/playoffs/ahl");
    }

    @Test
    public void webViewLetsOtherRequestsThroughAndSendsOtherHostsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(StandingsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.ScoreTrackerWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page request, as opposed to the API path, returns null, so the web view fetches it
        // normally.
        assertNull(client.shouldInterceptRequest(web, base + "/standings/ahl"));
        for (String link : new String[] {"http://www.127.0.0.1/standings", "mailto:help@developer.example", "/relative"}) {
            assertTrue(link, client.shouldOverrideUrlLoading(web, link));
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
