/*
 * Robolectric tests that pin down the rules the game screens rest on: how GameRepository splits
 * one day's games into favourite, final and in-progress lists, how Game picks its status, clock
 * and date text, how start times are shifted into the default zone, which header rows the game
 * list gets, and which day GameListActivity opens on. Each test first starts the shared stub
 * server through Host.server() and sets the static GameTimes.favoriteTeamIds back to null. The
 * expected game ids are the stub server's sample data for days counted from today.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.obdetec.games.Game;
import com.obdetec.games.GameRepository;
import com.obdetec.games.GameTimes;
import com.obdetec.games.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The rules that jobs 1-5 rest on: the repository's split, Game's display, the list's headers, the day shown. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * The stub days are asked for relative to the run date, so TODAY.minusDays(1) or plusDays(3)
     * always name the same sample day.
     */
    static final LocalDate TODAY = LocalDate.now();
    Context context;

    @Before
    public void pointAtStubServer() throws Exception {
        // Host.server() sets the base URL property, so it has to run before any code here loads
        // ApiUrls.
        Host.server();
        // This field is static and shared by every test in the JVM, so a favourite marked in an
        // earlier test could otherwise reach this one.
        GameTimes.favoriteTeamIds = null;
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps the games' order, so the assertions check order as well as membership.
     */
    static List<Integer> ids(List<Game> games) {
        List<Integer> ids = new ArrayList<>();
        for (Game game : games) ids.add(game.getGameId());
        return ids;
    }

    @Test
    public void repositorySplitsADayAndAnswersEmptyDaysMissingKeysAndNoServer() throws Exception {
        // Marking team 12 a favourite before the load moves its game 204 out of the finals and
        // into the favourite list.
        Team bruins = new Team(context);
        bruins.setTeamId(12);
        bruins.setFavorite(true);
        GameRepository day = new GameRepository(context);
        // Yesterday holds three games: 204 as the favourite, 202 and 203 as finals, and none in
        // progress.
        assertTrue(day.loadGames(ApiUrls.gameListUrl + TODAY.minusDays(1), false));
        assertEquals(3, day.getGames().getCount());
        assertEquals(List.of(204), ids(day.getFavoriteGames()));
        assertEquals(List.of(202, 203), ids(day.getFinalGames()));
        assertEquals(2, day.getFinalGames().getCount());
        assertTrue(day.getInProgressGames().isEmpty());
        // In the combined list the favourite comes ahead of the finals, which keep their own
        // order.
        assertEquals(List.of(204, 202, 203), ids(day.getAllGames()));
        // Game 204 went to a shootout: the away score is 2, its SO stat is 1, and it lists three
        // goals.
        Game shootout = day.getFavoriteGames().get(0);
        assertEquals(2, shootout.getTeam("AWAY").score);
        assertEquals(1, shootout.getTeam("AWAY").getStat("SO"));
        assertEquals(3, shootout.getGoals().size());

        GameRepository empty = new GameRepository(context);
        // A day with no games still loads successfully, but with a zero count and an empty
        // combined list.
        assertTrue(empty.loadGames(ApiUrls.gameListUrl + TODAY.plusDays(3), false));
        assertEquals(0, empty.getGames().getCount());
        assertTrue(empty.getAllGames().isEmpty());

        // The team list has none of the game list's keys.
        assertFalse(new GameRepository(context).loadGames(ApiUrls.activeTeamsUrl, false));
        // With the server stopped the load returns false instead of throwing, and whileServerDown
        // restarts the server on the same port afterwards.
        Host.whileServerDown(() -> assertFalse(new GameRepository(context).loadGames(ApiUrls.gameListUrl + TODAY, false)));
    }

    /**
     * Builds a game without the server; period "3rd" and the 19:05 start text are fixed, and the
     * start is parsed into the game's calendar.
     */
    static Game game(String status, boolean finished, String clock, int home, int away) {
        Game game = new Game();
        game.setStatus(status);
        game.setFinished(finished);
        game.setPeriod("3rd");
        game.setClock(clock);
        game.setStartTime("2026-03-07T19:05:00");
        game.parseStartTime();
        Team homeTeam = new Team(null), awayTeam = new Team(null);
        homeTeam.score = home;
        awayTeam.score = away;
        game.setTeam("HOME", homeTeam);
        game.setTeam("AWAY", awayTeam);
        return game;
    }

    @Test
    public void gameShowsStatusClockAndDateByItsState() {
        Game scheduled = game("Scheduled", false, "20:00", 0, 0);
        // A scheduled game shows its status in capitals and its start time as the clock, not its
        // own "20:00".
        assertEquals("SCHEDULED", scheduled.getDisplayStatus());
        assertEquals(DateFormat.format("h:mm a", scheduled.getStartCalendar()).toString(), scheduled.getDisplayClock());
        Game fin = game("Final OT", true, "00:00", 3, 2);
        assertEquals("Final OT", fin.getDisplayStatus());
        // Finished and postponed games both show an empty clock.
        assertEquals("", fin.getDisplayClock());
        assertEquals("", game("Postponed", false, "20:00", 0, 0).getDisplayClock());
        Game live = game("3rd", false, "09:45", 1, 1);
        assertEquals("3rd", live.getDisplayStatus());
        // A live clock loses one leading zero, so "09:45" shows "9:45" while "12:01" stays as it
        // is.
        assertEquals("9:45", live.getDisplayClock());
        assertEquals("12:01", game("3rd", false, "12:01", 1, 1).getDisplayClock());

        Calendar start = scheduled.getStartCalendar();
        // Expected as month/day/year with no padding and the zero-based month plus one, built from
        // the parsed calendar so it holds in any default zone.
        assertEquals((start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.DAY_OF_MONTH) + "/" + start.get(Calendar.YEAR), scheduled.getDisplayDate());
        // Without a start time: today's date, and the clock stays the game's own.
        Game unparsed = new Game();
        unparsed.setStatus("Scheduled");
        unparsed.setClock("20:00");
        assertTrue(unparsed.getDisplayDate().endsWith("/" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals("20:00", unparsed.getDisplayClock());

        // Equality ignores the id but compares the clock and the scores: 999 equals live, while
        // home score 2 or clock "09:44" makes a different game.
        Game same = game("3rd", false, "09:45", 1, 1);
        same.setGameId(999);
        assertEquals(live, same);
        assertNotEquals(live, game("3rd", false, "09:45", 2, 1));
        assertNotEquals(live, game("3rd", false, "09:44", 1, 1));
    }

    @Test
    public void startTimesAreShiftedByTheZoneOffsetAndBadTextIsNow() {
        // The default zone is global to the JVM, so it is put back in finally even if an assertion
        // fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            // In GMT-05:00, "19:00" becomes 14:00 on the same day, which means the text is read as
            // UTC and shifted by the zone offset.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            Calendar start = GameTimes.parseStartTime("2026-03-07T19:00:00");
            assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
            assertEquals(7, start.get(Calendar.DAY_OF_MONTH));
            // Null, blank and unparseable text each fall back to the current time, checked here to
            // within five seconds.
            for (String bad : new String[] {null, " ", "7 PM"}) {
                long now = System.currentTimeMillis();
                assertTrue(Math.abs(GameTimes.parseStartTime(bad).getTimeInMillis() - now) < 5000);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void headerRowsFollowTheFavourites() throws Exception {
        // No games and no favourites: the scheduled header and the no-games row.
        assertEquals(List.of(2, 3), GamesTest.rows(GamesTest.gameList(TODAY.plusDays(3))));
        // With team 13 a favourite and no game that day, header 0 and its own no-games row 3 come
        // before the scheduled part.
        Team rochester = new Team(context);
        rochester.setTeamId(13);
        rochester.setFavorite(true);
        assertEquals(List.of(0, 3, 2, 3), GamesTest.rows(GamesTest.gameList(TODAY.plusDays(3))));
        // A favourite without a game that day still gets its header, over the no-games row; final
        // games without games in progress get the in-progress header.
        assertEquals(List.of(0, 3, 1, 201), GamesTest.rows(GamesTest.gameList(TODAY.minusDays(2))));
        // One day ahead, the favourite game 211 sits under header 0 and game 210 under the
        // scheduled header 2.
        assertEquals(List.of(0, 211, 2, 210), GamesTest.rows(GamesTest.gameList(TODAY.plusDays(1))));
    }

    static String shownDate(GameListActivity activity) {
        return ((TextView) activity.findViewById(R.id.TextViewGameDate)).getText().toString();
    }

    /**
     * The pattern the date label is expected to use: the weekday on one line, then month, day and
     * year.
     */
    static String dateText(Calendar day) {
        return DateFormat.format("EEEE\nMMMM d, yyyy", day).toString();
    }

    @Test
    public void dayComesFromTheExtraTheSavedStateOrTheClockBeforeEight() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Before 8 o'clock local time the list opens on yesterday; hours 3 and 12 test both
            // sides by moving the default zone to one where it is about that hour now.
            for (int hour : new int[] {3, 12}) {
                Host.zoneWhereItIsNow(hour);
                Calendar expected = Calendar.getInstance();
                if (expected.get(Calendar.HOUR_OF_DAY) < 8) expected.add(Calendar.DAY_OF_MONTH, -1);
                // Checks the setup itself: only at 3 o'clock may the expected day differ from the
                // calendar day.
                assertEquals(hour < 8, expected.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                assertEquals(dateText(expected), shownDate(Robolectric.buildActivity(GameListActivity.class).create().get()));
            }
        } finally {
            TimeZone.setDefault(saved);
        }

        // A "GameDate" extra in ISO form takes precedence over the clock rule.
        Intent extra = new Intent(context, GameListActivity.class).putExtra("GameDate", "2025-02-03");
        assertEquals("Monday\nFebruary 3, 2025", shownDate(Robolectric.buildActivity(GameListActivity.class, extra).create().get()));

        // Without an extra, the saved-state keys gameYear, gameMonth (zero-based, as in Calendar)
        // and gameDay bring the day back.
        Bundle state = new Bundle();
        state.putInt("gameYear", 2024);
        state.putInt("gameMonth", Calendar.DECEMBER);
        state.putInt("gameDay", 25);
        assertEquals("Wednesday\nDecember 25, 2024", shownDate(Robolectric.buildActivity(GameListActivity.class).create(state).get()));
    }
}
