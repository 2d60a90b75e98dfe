package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.obdetec.games.Game;
import com.obdetec.games.GameList;
import com.obdetec.games.GameRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Job 17: the home-screen widget, run as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static final LocalDate TODAY = LocalDate.now();
    final Context context = RuntimeEnvironment.getApplication();
    final TimeZone savedZone = TimeZone.getDefault();
    ShadowAppWidgetManager widgets;
    ShadowAlarmManager alarms;
    int widget;

    @Before
    public void placeWidget() throws Exception {
        Host.server();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Sets a zone in which it is now between 9 AM and 8 PM of the stub server's day 0. */
    static void daytimeOfDayZero() {
        for (int hours = -12; hours <= 14; hours++) {
            ZonedDateTime local = ZonedDateTime.now(ZoneOffset.ofHours(hours));
            if (local.toLocalDate().equals(TODAY) && local.getHour() >= 9 && local.getHour() <= 20) {
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
                return;
            }
        }
        throw new AssertionError("no zone has daytime on " + TODAY);
    }

    View view(int id) {
        return widgets.getViewFor(widget).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /**
     * Cancels the refresh alarm, runs the action, then waits for the receiver's load to set the
     * next one. Android delivers the broadcasts and fires due alarms meanwhile.
     */
    void andWait(Runnable action) throws Exception {
        PendingIntent refresh = PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetBroadcastReceiver.class), 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(refresh);
        action.run();
        Host.waitFor(() -> !alarms.getScheduledAlarms().isEmpty() && nextAlarm().triggerAtTime > System.currentTimeMillis());
    }

    /** The update broadcast, whose alarm is due at once. */
    void update() throws Exception {
        andWait(() -> {
            new WidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            assertTrue(nextAlarm().triggerAtTime <= System.currentTimeMillis());
            alarms.fireAlarm(nextAlarm());
        });
    }

    /** A tap on a widget button sends its broadcast. */
    void tap(int button) throws Exception {
        andWait(() -> view(button).performClick());
    }

    /** The refresh alarm's broadcast. */
    void refresh() throws Exception {
        andWait(() -> context.sendBroadcast(new Intent(context, WidgetBroadcastReceiver.class)));
    }

    @Test
    public void widgetShowsAGameStepsThroughTheDayAndOpensIt() throws Exception {
        update();

        Calendar day = Calendar.getInstance();
        if (day.get(Calendar.HOUR_OF_DAY) < 8) day.add(Calendar.DAY_OF_MONTH, -1);
        GameRepository repository = new GameRepository(context);
        repository.loadGames(ApiUrls.widgetGamesUrl + DateFormat.format("yyyy-MM-dd", day), true);
        GameList games = repository.getAllGames();
        assertEquals(DateFormat.format("E M/d/yy", day).toString(), text(R.id.WidgetGameDate));
        assertEquals("1/" + games.size(), text(R.id.WidgetGameID));
        assertEquals(games.get(0).getTeam("AWAY").getShortName(), text(R.id.WidgetAwayTeamName));
        assertEquals(Integer.toString(games.get(0).getTeam("HOME").score), text(R.id.WidgetHomeTeamScore));

        tap(R.id.WidgetPrevGameButton);
        assertEquals(games.size() + "/" + games.size(), text(R.id.WidgetGameID));
        assertEquals(games.get(games.size() - 1).getTeam("HOME").getShortName(), text(R.id.WidgetHomeTeamName));
        tap(R.id.WidgetNextGameButton);
        assertEquals("1/" + games.size(), text(R.id.WidgetGameID));
        tap(R.id.WidgetNextGameButton);
        assertEquals("2/" + games.size(), text(R.id.WidgetGameID));

        view(R.id.WidgetGameInfoLinearLayout).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(games.get(1).getGameId(), details.getIntExtra("GameID", 0));
        view(R.id.WidgetTitleBar).performClick();
        assertEquals(GameListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostConnectionAndDisablingStopTheRefreshes() throws Exception {
        update();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertEquals("No Network Connection.", text(R.id.WidgetMessageTextView));
        assertEquals(View.GONE, view(R.id.WidgetGameInfoLinearLayout).getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        view(R.id.WidgetMessageTextView).performClick();
        assertEquals(GameListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        andWait(() -> context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
        assertEquals(View.VISIBLE, view(R.id.WidgetGameInfoLinearLayout).getVisibility());
        new WidgetProvider().onDisabled(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextRefreshIsTheIntervalTheStartOrEightTomorrow() throws Exception {
        daytimeOfDayZero();
        ScoreTrackerActivity.savePreference(context, "WidgetUpdateInterval", "5");
        update();
        // Game 206 is in progress: the interval.
        assertEquals("Milwaukee", text(R.id.WidgetHomeTeamName));
        long inFive = System.currentTimeMillis() + 5 * 60_000;
        assertTrue(Math.abs(nextAlarm().triggerAtTime - inFive) < 61_000);

        // Game 207 is scheduled: its start, unless that has passed.
        tap(R.id.WidgetNextGameButton);
        assertEquals("Hershey", text(R.id.WidgetHomeTeamName));
        long start = TODAY.atTime(23, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
        long expected = System.currentTimeMillis() < start ? start : System.currentTimeMillis() + 5 * 60_000;
        assertTrue(Math.abs(nextAlarm().triggerAtTime - expected) < 61_000);

        // The last game, 205, is final: 8 AM tomorrow; the winner's score is blue.
        tap(R.id.WidgetNextGameButton);
        tap(R.id.WidgetNextGameButton);
        assertEquals("PPD", text(R.id.WidgetPeriod));
        tap(R.id.WidgetNextGameButton);
        assertEquals("Final", text(R.id.WidgetPeriod));
        assertEquals(Color.BLUE, ((TextView) view(R.id.WidgetAwayTeamScore)).getCurrentTextColor());
        Calendar eight = Calendar.getInstance();
        eight.add(Calendar.DAY_OF_MONTH, 1);
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        eight.set(Calendar.SECOND, 0);
        eight.set(Calendar.MILLISECOND, 0);
        assertEquals(eight.getTimeInMillis(), nextAlarm().triggerAtTime);

        // A failed load says so and tries again after the interval.
        Host.whileServerDown(this::refresh);
        assertEquals("Unable to load Game Data.", text(R.id.WidgetMessageTextView));
        assertTrue(Math.abs(nextAlarm().triggerAtTime - inFive) < 61_000);
    }

    @Test
    public void dayShownIsYesterdayBeforeEightAndTodayAfter() throws Exception {
        for (int hour : new int[] {3, 12}) {
            Host.zoneWhereItIsNow(hour);
            Calendar expected = Calendar.getInstance();
            if (hour < 8) expected.add(Calendar.DAY_OF_MONTH, -1);
            refresh();
            assertEquals(DateFormat.format("E M/d/yy", expected).toString(), text(R.id.WidgetGameDate));
        }
        // The refresh's broadcast stayed open until its load had updated the widget.
        ShadowBroadcastReceiver receiver = shadowOf(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).get(0));
        assertTrue(receiver.wentAsync());
        assertTrue(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());
    }
}
