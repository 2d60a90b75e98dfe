/*
 * Robolectric tests that use GameListActivity and GameDetailsActivity against the stub score
 * server the way a user would: opening a day's list, changing the day with the buttons and the
 * date picker, turning the phone, swiping to refresh, tapping into a game, and loading its summary
 * and report web pages. Loads run in the background, so waitForList and waitForHeader run the main
 * looper through Host.waitFor until the spinner stops or the details header shows. Row ids 0 to 3
 * stand for header and no-games rows, and game ids from 201 up come from the stub's sample days
 * counted from TODAY. Before each test the static GameTimes.favoriteTeamIds is set to null.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.fragments.ScoreTrackerPageFragment;
import com.obdetec.ahlscoretracker.pager.GameListAdapter;
import com.obdetec.games.Game;
import com.obdetec.games.GameTimes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-5: the game list of a day, changing the day, refreshing, game details and the web tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class GamesTest {
    /**
     * The sample days are asked for relative to the run date, so each offset from TODAY always
     * names the same stub day.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Before
    public void pointAtStubServer() throws Exception {
        // Must start before any activity touches ApiUrls, because it sets the base URL property
        // that points the app at the server.
        Host.server();
        GameTimes.favoriteTeamIds = null;
    }

    /** Opens the game list on day, as the Up navigation does, and waits for its load. */
    static ActivityController<GameListActivity> openList(LocalDate day) throws Exception {
        // LocalDate.toString gives the yyyy-MM-dd text that the "GameDate" extra expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class).putExtra("GameDate", day.toString());
        // setup() runs create, start and resume and makes the activity visible, so the views are
        // laid out and the first load has begun.
        ActivityController<GameListActivity> controller = Robolectric.buildActivity(GameListActivity.class, intent).setup();
        waitForList(controller.get());
        return controller;
    }

    static GameListActivity gameList(LocalDate day) throws Exception {
        return openList(day).get();
    }

    static void waitForList(GameListActivity activity) throws InterruptedException {
        // A null layout keeps the wait going; the list counts as loaded once the spinner stops.
        Host.waitFor(() -> {
            SwipeRefreshLayout refresh = activity.findViewById(R.id.gamelistSwipeRefreshLayout);
            return refresh != null && !refresh.isRefreshing();
        });
    }

    static RecyclerView list(GameListActivity activity) {
        return activity.findViewById(R.id.gamelistRecyclerView);
    }

    /** The game ids of the list's rows; 0-3 are the header and "no games" rows. */
    static List<Integer> rows(GameListActivity activity) {
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter's backing list rather than the views, so rows that are off screen
        // count too.
        for (Game game : ((GameListAdapter) list(activity).getAdapter()).getGames()) ids.add(game.getGameId());
        return ids;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean bold(TextView view) {
        // A view with a null typeface counts as not bold.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static String date(GameListActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.TextViewGameDate);
    }

    @Test
    public void gameListShowsTheDaysGamesUnderTheirHeaders() throws Exception {
        GameListActivity activity = gameList(TODAY);
        // Today has in-progress header 1 over 206 and the final 205, then scheduled header 2 over
        // 207, 208 and 209; with no favourites there is no header 0.
        assertEquals(List.of(1, 206, 205, 2, 207, 208, 209), rows(activity));

        RecyclerView list = list(activity);
        assertEquals("Games In Progress", text(list.getChildAt(0), R.id.TextViewSectionHeader));
        View live = list.getChildAt(1);
        assertEquals("Texas Stars", text(live, R.id.TextViewAwayTeam));
        assertEquals("1", text(live, R.id.TextViewAwayScore));
        assertEquals("2", text(live, R.id.TextViewHomeScore));
        assertEquals("2nd", text(live, R.id.TextViewPeriod));
        assertEquals("8:45", text(live, R.id.TextViewTimeLeft));
        View fin = list.getChildAt(2);
        assertEquals("Final", text(fin, R.id.TextViewPeriod));
        // In the final game the away name is bold and the home name is not.
        assertTrue(bold(fin.findViewById(R.id.TextViewAwayTeam)));
        assertFalse(bold(fin.findViewById(R.id.TextViewHomeTeam)));
        assertEquals("Scheduled Games", text(list.getChildAt(3), R.id.TextViewSectionHeader));
        // A scheduled row's time-left field holds its start time, such as "7:05 PM".
        assertTrue(text(list.getChildAt(4), R.id.TextViewTimeLeft).matches("\\d{1,2}:\\d\\d [AP]M"));
        // Child 6 is the postponed game 209, and its period reads PPD.
        assertEquals("PPD", text(list.getChildAt(6), R.id.TextViewPeriod));
        assertNotNull(((android.widget.ImageView) live.findViewById(R.id.ImageViewHomeTeamLogo)).getDrawable());

        GameListActivity empty = gameList(TODAY.plusDays(3));
        assertEquals(List.of(2, 3), rows(empty));
        // A day without games shows only the scheduled header and the no-games message row.
        assertEquals("No games found.", text(list(empty).getChildAt(1), R.id.TextViewNoGames));
    }

    @Test
    public void previousNextAndThePickedDateReloadTheList() throws Exception {
        GameListActivity activity = gameList(TODAY);
        // Previous loads yesterday, whose three games sit under header 1 because there are no
        // favourites.
        activity.findViewById(R.id.PreviousButton).performClick();
        waitForList(activity);
        assertTrue(date(activity).endsWith(android.text.format.DateFormat.format("MMMM d, yyyy", java.sql.Date.valueOf(TODAY.minusDays(1))).toString()));
        assertEquals(List.of(1, 202, 203, 204), rows(activity));

        // Both clicks come before any wait, so the list has to settle on the day after today
        // whatever happened to the first click's load.
        activity.findViewById(R.id.NextButton).performClick();
        activity.findViewById(R.id.NextButton).performClick();
        waitForList(activity);
        assertEquals(List.of(2, 210, 211), rows(activity));

        activity.findViewById(R.id.TextViewGameDate).performClick();
        // The picker appears only after the main looper runs the click.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate picked = TODAY.minusDays(2);
        // updateDate takes a zero-based month, hence getMonthValue() minus one.
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(activity);
        assertEquals(List.of(1, 201), rows(activity));
        assertTrue(date(activity).contains(android.text.format.DateFormat.format("MMMM dd, yyyy", java.sql.Date.valueOf(picked))));
    }

    @Test
    public void turningThePhoneKeepsTheListsDay() throws Exception {
        // The intent still names today while the list moves on to tomorrow, so recreating shows
        // whether the saved day, not the intent, wins.
        ActivityController<GameListActivity> controller = openList(TODAY);
        controller.get().findViewById(R.id.NextButton).performClick();
        waitForList(controller.get());
        // A second turn checks that the day also survives state restored from a screen that was
        // itself recreated.
        for (int turn = 0; turn < 2; turn++) {
            GameListActivity turned = controller.recreate().get();
            waitForList(turned);
            assertEquals(List.of(2, 210, 211), rows(turned));
            assertTrue(date(turned).endsWith(android.text.format.DateFormat.format("MMMM d, yyyy", java.sql.Date.valueOf(TODAY.plusDays(1))).toString()));
        }
    }

    /**
     * A swipe shows the spinner and ends in the refresh layout's listener, which the layout keeps
     * in mListener.
     */
    static void swipe(GameListActivity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.gamelistSwipeRefreshLayout);
        // The spinner is set first, as a real swipe does, so the test can see the listener turn it
        // off.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection needs setAccessible before it can read the field.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void swipeRefreshesOrSaysWhyItCannot() throws Exception {
        GameListActivity activity = gameList(TODAY);
        // Making team 11 a favourite after the first load takes effect on the refresh: game 207
        // moves under header 0, ahead of the other sections.
        com.obdetec.games.Team hershey = new com.obdetec.games.Team(activity);
        hershey.setTeamId(11);
        hershey.setFavorite(true);
        swipe(activity);
        waitForList(activity);
        assertEquals(List.of(0, 207, 1, 206, 205, 2, 208, 209), rows(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the swipe never reaches the server; it shows the no-network
        // snackbar and stops the spinner straight away.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        swipe(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("No Network Connection.", Host.snackbar(activity));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.gamelistSwipeRefreshLayout)).isRefreshing());
        // The saved network is put back so the server-down case that follows fails for its own
        // reason.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the server down, the refresh fails in the background, so the test waits for the
        // error snackbar instead of checking once.
        Host.whileServerDown(() -> {
            swipe(activity);
            Host.waitFor(() -> "Error Retrieving Game Data".equals(Host.snackbar(activity)));
        });
    }

    static ActivityController<GameDetailsActivity> detailsOf(GameListActivity list, int position) throws Exception {
        Host.tap(list(list), position);
        // Robolectric only records the intent the tap started, so the details screen is built from
        // that intent.
        Intent details = shadowOf(list).getNextStartedActivity();
        ActivityController<GameDetailsActivity> controller = Robolectric.buildActivity(GameDetailsActivity.class, details).setup();
        waitForHeader(controller.get());
        return controller;
    }

    static void waitForHeader(GameDetailsActivity activity) throws InterruptedException {
        // The header table becomes visible only once the game's data has arrived.
        Host.waitFor(() -> activity.findViewById(R.id.TableLayoutGameDetailsHeader).getVisibility() == View.VISIBLE);
    }

    static GameDetailsActivity openGame(GameListActivity list, int position) throws Exception {
        return detailsOf(list, position).get();
    }

    @Test
    public void tappingAGameShowsItsDetails() throws Exception {
        GameListActivity list = gameList(TODAY);
        // Position 1 is the first game after the in-progress header, 206, and the list passes it
        // as the "GameID" extra.
        GameDetailsActivity details = openGame(list, 1);
        assertEquals(206, details.getIntent().getIntExtra("GameID", 0));
        View root = details.getWindow().getDecorView();
        assertEquals("1", text(root, R.id.TextViewGDAwayScore));
        assertEquals("2", text(root, R.id.TextViewGDHomeScore));
        // Period and time left share one view, separated by a line break.
        assertEquals("2nd\n8:45", text(root, R.id.TextViewPeriodAndTL));
        assertEquals("0", text(root, R.id.TextViewAway1));
        assertEquals("1", text(root, R.id.TextViewAway2));
        assertEquals("1", text(root, R.id.TextViewHome1));
        // The OT and SO columns stay hidden for this game, which is still in the 2nd period.
        assertEquals(View.GONE, root.findViewById(R.id.TextViewOT).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.TextViewSO).getVisibility());
        assertEquals("14", text(root, R.id.TextViewAwayShots));
        assertEquals("2", text(root, R.id.TextViewHomePPOps));
        assertEquals("1", text(root, R.id.TextViewAwayPPGoals));
        assertEquals("Panther Arena", text(root, R.id.TextViewVenue));
        assertEquals("Milwaukee, WI", text(root, R.id.TextViewVenueLocation));
        assertEquals("Attendance: 7110", text(root, R.id.TextViewAttendance));
        TableLayout scoring = root.findViewById(R.id.ScoringSummaryTableLayout);
        assertEquals(3, scoring.getChildCount());
        assertEquals("Ryan Hale", text(scoring.getChildAt(2), R.id.TextViewGoalPlayer));
        // The goal rows show the running score, so after this goal the home team has 2.
        assertEquals("2", text(scoring.getChildAt(2), R.id.TextViewHomeGoals));

        root.findViewById(R.id.ButtonTicketsUrl).performClick();
        // The tickets button opens a view intent for the game's tickets URL.
        assertEquals("https://tickets.example/admirals/206", shadowOf(details).getNextStartedActivity().getDataString());

        // The update item reloads the game; the table still has three rows afterwards, so a reload
        // replaces the goal rows rather than adding to them.
        shadowOf(details).clickMenuItem(R.id.gameinfo_update_menu_item);
        Host.waitFor(() -> !details.findViewById(R.id.toolbar_progress).isShown());
        assertEquals(3, scoring.getChildCount());

        shadowOf(details).clickMenuItem(android.R.id.home);
        // Host.UpShadow stores the intent instead of navigating, and the list must reopen on the
        // game's own day.
        Intent up = Host.UpShadow.upIntent;
        assertEquals(GameListActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(TODAY.toString(), up.getStringExtra("GameDate"));
    }

    @Test
    public void turningThePhoneKeepsTheGameAndItsTab() throws Exception {
        ActivityController<GameDetailsActivity> controller = detailsOf(gameList(TODAY), 1);
        ((ViewPager) controller.get().findViewById(R.id.viewGameDetails)).setCurrentItem(1);
        for (int turn = 0; turn < 2; turn++) {
            GameDetailsActivity turned = controller.recreate().get();
            waitForHeader(turned);
            assertEquals("2nd\n8:45", text(turned.getWindow().getDecorView(), R.id.TextViewPeriodAndTL));
            assertEquals(1, ((TabLayout) turned.findViewById(R.id.gamedetailstabs)).getSelectedTabPosition());
        }
    }

    @Test
    public void leavingAGameBeforeItLoadsEndsItsLoad() throws Exception {
        Intent game = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("GameID", 206).putExtra("GameDate", TODAY.toString());
        // The load is held in AsyncTask's serial executor until the screen is destroyed, and its
        // late result must then run without throwing.
        Host.leaveBeforeTheLoadEnds(Robolectric.buildActivity(GameDetailsActivity.class, game));
    }

    @Test
    public void aReboundRowShowsTheFieldsOfItsGamesState() throws Exception {
        RecyclerView list = list(gameList(TODAY));
        GameListAdapter adapter = (GameListAdapter) list.getAdapter();
        // A single holder is rebound to rows of different states, so each bind must set both
        // visibilities and never keep the previous row's.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 207);
        // Rows 4, 2 and 6 are the scheduled 207, the final 205 and the postponed 209.
        for (int position : new int[] {4, 2, 4, 6}) {
            adapter.onBindViewHolder(row, position);
            // Scheduled rows hide the period and show the start time, while final and postponed
            // rows do the reverse.
            assertEquals(position == 4 ? View.GONE : View.VISIBLE, row.itemView.findViewById(R.id.TextViewPeriod).getVisibility());
            assertEquals(position == 4 ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.TextViewTimeLeft).getVisibility());
        }
    }

    @Test
    public void summaryAndReportTabsLoadTheGamesPages() throws Exception {
        GameDetailsActivity details = openGame(gameList(TODAY), 2);
        ViewPager pager = details.findViewById(R.id.viewGameDetails);
        // Moving the pager to page 2 makes it create the web pages, which load their URLs once the
        // looper runs.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        List<String> loaded = new ArrayList<>();
        for (Fragment page : details.getSupportFragmentManager().getFragments()) {
            if (page instanceof ScoreTrackerPageFragment) {
                ShadowWebView web = shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.ScoreTrackerWebView));
                loaded.add(web.getLastLoadedUrl());
            }
        }
        // Both web pages load from the stub server's base URL with the game id 205 as the last
        // part of the path.
        String base = "http://127.0.0.1:" + Host.server().port();
        assertTrue(loaded.contains(base + "/game/summary/205"));
        assertTrue(loaded.contains(base + "/game/report/205"));
    }
}
