/*
 * Covers the team list, a team's info screen, favourites and per-team notification choices against
 * the stub server. teamList waits for the background load to fill the list. infoOf taps a row,
 * takes the intent that tap started and builds TeamInfoActivity from it, so the info screen gets
 * what the list really sends. pages collects the URLs of the info fragments attached to the pager,
 * and serverRecord reloads teams from the server to read back a device's current choices. Before
 * each test the favourite cache is cleared and a fresh device id is saved, so records from earlier
 * tests do not carry over.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.fragments.TeamInfoFragment;
import com.obdetec.games.GameTimes;
import com.obdetec.games.Team;
import com.obdetec.games.TeamLoader;
import com.obdetec.teams.database.TeamDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9-12: the team list, a team's info, favourite teams and team notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class TeamsTest {
    /**
     * Root URL of the stub server, rebuilt before each test.
     */
    String base;

    @Before
    public void pointAtStubServer() throws Exception {
        base = "http://127.0.0.1:" + Host.server().port();
        // favoriteTeamIds is static, so it is reset here to keep one test's favourites out of the
        // next.
        GameTimes.favoriteTeamIds = null;
        // nanoTime gives each test a device id that the server holds no record for yet.
        ScoreTrackerActivity.savePreference(RuntimeEnvironment.getApplication(), "GCMRegistrationId", "device-" + System.nanoTime());
    }

    static TeamListActivity teamList() throws Exception {
        TeamListActivity activity = Robolectric.buildActivity(TeamListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The list is filled asynchronously; once it has both an adapter and a first child, its
        // rows can be tapped.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return activity;
    }

    /** Taps a team of the list and starts the team screen with the intent that the tap made. */
    static ActivityController<TeamInfoActivity> infoOf(TeamListActivity list, int position) {
        ListView teams = list.findViewById(android.R.id.list);
        // The click handler sits on the team's text view, so that view is tapped rather than the
        // row.
        teams.getChildAt(position).findViewById(R.id.TextViewTeam).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<TeamInfoActivity> controller = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup();
        // Runs the work posted while the screen was set up before the caller reads it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static TeamInfoActivity openTeam(TeamListActivity list, int position) {
        return infoOf(list, position).get();
    }

    @Test
    public void teamListShowsActiveTeamsWithLogosAndOpensATeam() throws Exception {
        TeamListActivity activity = teamList();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        TextView first = list.getChildAt(0).findViewById(R.id.TextViewTeam);
        assertEquals("Hershey Bears", first.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, where the logo must be.
        assertNotNull(first.getCompoundDrawables()[0]);
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The team travels as a Parcelable extra; the first row's team has id 11.
        assertEquals(11, ((Team) intent.getParcelableExtra("Team")).getTeamId());
    }

    @Test
    public void teamListSaysWhenOfflineOrTheLoadFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TeamListActivity offline = Robolectric.buildActivity(TeamListActivity.class).setup().get();
        assertEquals("No Network Connection.", Host.snackbar(offline));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        Host.whileServerDown(() -> {
            TeamListActivity failed = Robolectric.buildActivity(TeamListActivity.class).setup().get();
            Host.waitFor(() -> "Error Retrieving Team List".equals(Host.snackbar(failed)));
            Host.leaveBeforeTheLoadEnds(Robolectric.buildActivity(TeamListActivity.class));
        });
    }

    @Test
    public void teamInfoShowsNameLogoLinksAndTabs() throws Exception {
        TeamListActivity list = teamList();
        TeamInfoActivity info = openTeam(list, 2);
        assertEquals("Rochester Americans", info.getSupportActionBar().getTitle().toString());
        assertNotNull(((android.widget.ImageView) info.findViewById(R.id.ImageViewTeamLogo)).getDrawable());
        // Only the icon for the link the team has is visible. The others are INVISIBLE, which
        // keeps their space, not GONE.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ImageViewTwitter).getVisibility());
        for (int hidden : new int[] {R.id.ImageViewFacebook, R.id.ImageViewYouTube, R.id.ImageViewPintrest, R.id.ImageViewInstagram}) {
            assertEquals(View.INVISIBLE, info.findViewById(hidden).getVisibility());
        }
        info.findViewById(R.id.ImageViewTwitter).performClick();
        assertEquals("https://twitter.com/amerks", shadowOf(info).getNextStartedActivity().getDataString());

        // The two tabs load the schedule and roster pages for team 13 from the stub server, in tab
        // order.
        assertEquals(List.of(base + "/team/schedule/13", base + "/team/roster/13"), pages(info));

        shadowOf(info).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(info).getNextStartedActivity();
        assertEquals(TeamListActivity.class.getName(), up.getComponent().getClassName());
        // Up navigation starts the list with CLEAR_TOP, so it returns to the list already on the
        // back stack instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The addresses that the team's pages, as views under its pager, show. */
    static List<String> pages(TeamInfoActivity info) {
        List<String> loaded = new ArrayList<>();
        for (Fragment page : info.getSupportFragmentManager().getFragments()) {
            // Only fragments whose view is a direct child of the pager count, so other fragments
            // that the manager still lists are skipped.
            if (page instanceof TeamInfoFragment && page.getView() != null && page.getView().getParent() == info.findViewById(R.id.viewTeamInfo)) {
                loaded.add(((android.webkit.WebView) page.getView().findViewById(R.id.ScoreTrackerWebView)).getUrl());
            }
        }
        return loaded;
    }

    @Test
    public void turningThePhoneKeepsBothTeamPagesAndTheTab() throws Exception {
        ActivityController<TeamInfoActivity> controller = infoOf(teamList(), 2);
        ((ViewPager) controller.get().findViewById(R.id.viewTeamInfo)).setCurrentItem(1);
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            // A real WebView keeps the page that it loaded in the history that saveState stores.
            ShadowWebView web = shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.ScoreTrackerWebView));
            web.pushEntryToHistory(web.getLastLoadedUrl());
        }
        for (int turn = 0; turn < 2; turn++) {
            // recreate saves and restores state as a rotation does; a second turn checks that the
            // restored state is itself saved again.
            TeamInfoActivity turned = controller.recreate().get();
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(base + "/team/schedule/13", base + "/team/roster/13"), pages(turned));
            assertEquals(1, ((TabLayout) turned.findViewById(R.id.teaminfotabs)).getSelectedTabPosition());
        }
    }

    @Test
    public void favouriteSwitchStoresTheTeamAndItsGamesShowFirst() throws Exception {
        TeamInfoActivity info = openTeam(teamList(), 0);
        Switch favorite = info.findViewById(R.id.FavoriteTeamSwitch);
        assertFalse(favorite.isChecked());
        favorite.performClick();
        // Team 11, from the first row, becomes the only id in the favourites table.
        assertEquals(List.of(11), new TeamDatabase(info).getFavoriteTeamIds());

        GameListActivity games = GamesTest.gameList(LocalDate.now());
        // With team 11 a favourite, a fresh game list for today must give exactly this sequence
        // from GamesTest.rows.
        assertEquals(List.of(0, 207, 1, 206, 205, 2, 208, 209), GamesTest.rows(games));
    }

    @Test
    public void notificationSwitchesChangeTheServersRecordAndTheSummary() throws Exception {
        TeamInfoActivity info = openTeam(teamList(), 1);
        TextView summary = info.findViewById(R.id.NotficiationSummary);
        View switches = info.findViewById(R.id.TeamNotificationLayout);
        assertEquals("None - Click to add.", summary.getText().toString());

        info.findViewById(R.id.NotificationLayout).performClick();
        // Advancing the clock one second lets the switch panel finish opening before isShown is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(switches.isShown());

        String device = ScoreTrackerActivity.loadPreference(info, "GCMRegistrationId", "");
        ((Switch) info.findViewById(R.id.GameStartedSwitch)).performClick();
        // serverRecord gives five words: whether the device follows the team, then GameStarted,
        // PeriodEnd, ScoreChange and GameEnd. Turning on the first switch also makes the device
        // follow the team, and turning off the last one clears that flag.
        Host.waitFor(() -> serverRecord(device).equals("true true false false false"));
        ((Switch) info.findViewById(R.id.ScoreChangeSwitch)).performClick();
        Host.waitFor(() -> serverRecord(device).equals("true true false true false"));
        // The summary lists the enabled choices joined by a comma and a space, and shows the add
        // prompt when none is on.
        assertEquals("Game Started, Score Change", summary.getText().toString());
        ((Switch) info.findViewById(R.id.GameStartedSwitch)).performClick();
        Host.waitFor(() -> serverRecord(device).equals("true false false true false"));
        assertEquals("Score Change", summary.getText().toString());
        ((Switch) info.findViewById(R.id.ScoreChangeSwitch)).performClick();
        Host.waitFor(() -> serverRecord(device).equals("false false false false false"));
        assertEquals("None - Click to add.", summary.getText().toString());

        info.findViewById(R.id.NotificationLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second click on the header collapses the panel to GONE.
        assertEquals(View.GONE, switches.getVisibility());
    }

    /** The Providence Bruins' notification choices that the server keeps for this device. */
    static String serverRecord(String device) {
        TeamLoader loader = new TeamLoader(RuntimeEnvironment.getApplication(), device);
        // loadTeams must succeed, and index 1 is the team opened from row 1, whose switches the
        // test toggles.
        assertTrue(loader.loadTeams(ApiUrls.activeTeamsUrl));
        Team team = loader.getTeams().get(1);
        return team.getNotificationTeam() + " " + team.getGameStarted() + " " + team.getPeriodEnd() + " " + team.getScoreChange() + " " + team.getGameEnd();
    }
}
