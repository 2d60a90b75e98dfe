/*
 * Refreshes the score widget. onReceive turns the incoming action into a step through the day's
 * games (gameNumAdd). It then either shows a no-network message and cancels the pending alarm, or
 * holds the broadcast with goAsync and runs LoadGamesTask. The task picks the schedule date,
 * fetches that date's games, wraps gameIndex into range, fills the RemoteViews, sets the next
 * alarm from the game's state, and pushes the views. gameIndex, gameDate and dailyResetDone are
 * static, so they carry over between receiver instances while the process lives; the other fields
 * serve one broadcast.
 */
package com.obdetec.ahlscoretracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obdetec.games.Game;
import com.obdetec.games.GameList;
import com.obdetec.games.GameRepository;
import com.obdetec.games.Team;

import java.util.Arrays;
import java.util.Calendar;

public class WidgetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Position of the shown game in the day's list; stepped by the prev/next buttons and wrapped
	 * into range after each load.
	 */
	private static int gameIndex = 0;
	/**
	 * Date whose schedule is shown; set in onPreExecute and used for the header, the request URL
	 * and the game-details extra.
	 */
	private static Calendar gameDate;
	/**
	 * Limits the 8 o'clock reset to once a day: set when the reset runs, cleared by any run before
	 * 8 AM.
	 */
	private static boolean dailyResetDone = false;
	
	GameList gameSchedule;
	Game currentGame;
	/**
	 * Step asked for by this broadcast: -1 or 1 for previous/next, 99 to restart at the first
	 * game, 100 for lost network, and 0 when the action matched nothing.
	 */
	int gameNumAdd;
	LoadGamesTask task;
	RemoteViews views;
	Context context;
	/** Keeps the broadcast, and so the process, alive until the load has updated the widget. */
	PendingResult pendingResult;
		
	/**
	 * Fills the game panel and hides the message text; relies on views, context, gameSchedule and
	 * gameDate already set by the running task.
	 */
	private void showGame(Game game) {
		views.setViewVisibility(R.id.WidgetGameInfoLinearLayout, View.VISIBLE);
		views.setViewVisibility(R.id.WidgetMessageTextView, View.GONE);
		
		Team homeTeam = game.getTeam("HOME");
		Team awayTeam = game.getTeam("AWAY");
		
		String awayTeamName = game.getTeam("AWAY").getShortName();
		String homeTeamName = game.getTeam("HOME").getShortName();
		
		views.setTextViewText(R.id.WidgetAwayTeamName, awayTeamName);
		views.setTextViewText(R.id.WidgetHomeTeamName, homeTeamName);
		views.setTextViewText(R.id.WidgetAwayTeamScore, Integer.toString(awayTeam.score));
		views.setTextViewText(R.id.WidgetHomeTeamScore, Integer.toString(homeTeam.score));
			
		// A scheduled game shows only its clock and a postponed one only "PPD". A finished game
		// shows its status, with each space turned into a line break. A live game shows both clock
		// and status.
		if ("SCHEDULED".equalsIgnoreCase(game.getStatus())) {
			views.setViewVisibility(R.id.WidgetPeriod, View.GONE);			
			views.setViewVisibility(R.id.WidgetTimeLeft, View.VISIBLE);
			
			views.setTextViewText(R.id.WidgetTimeLeft, game.getDisplayClock());
		} else {
			if ("Postponed".equalsIgnoreCase(game.getStatus())) {
				views.setViewVisibility(R.id.WidgetTimeLeft, View.GONE);
				views.setViewVisibility(R.id.WidgetPeriod, View.VISIBLE);
				views.setTextViewText(R.id.WidgetPeriod, "PPD");
			} else {
				views.setViewVisibility(R.id.WidgetPeriod, View.VISIBLE);
				if (game.isFinished()) {
					views.setViewVisibility(R.id.WidgetTimeLeft, View.GONE);					
					views.setTextViewText(R.id.WidgetPeriod, game.getDisplayStatus().replace(" ", "\n"));
				} else {
					views.setViewVisibility(R.id.WidgetTimeLeft, View.VISIBLE);
					views.setTextViewText(R.id.WidgetTimeLeft, game.getDisplayClock());
					views.setTextViewText(R.id.WidgetPeriod, game.getDisplayStatus());
				}
			}
		}
		
		// Both scores start black, so only a finished game with a winner gets one blue score; a
		// tie leaves both black.
		views.setTextColor(R.id.WidgetAwayTeamScore, Color.BLACK);
		views.setTextColor(R.id.WidgetHomeTeamScore, Color.BLACK);
		
		// If Game is Finished, Highlight the Win Team Blue
		if (game.isFinished()) {			
			if (awayTeam.score > homeTeam.score) {
				views.setTextColor(R.id.WidgetAwayTeamScore, Color.BLUE);
			} else if (homeTeam.score > awayTeam.score) {
				views.setTextColor(R.id.WidgetHomeTeamScore, Color.BLUE);
			}
		}
		
		// Counter is 1-based: gameIndex 2 of 5 games reads "3/5".
		views.setTextViewText(R.id.WidgetGameID, gameIndex + 1 + "/" + gameSchedule.size());
		
		views.setViewVisibility(R.id.PreviousGameLinearLayout, View.VISIBLE);
		views.setViewVisibility(R.id.NextGameLinearLayout, View.VISIBLE);
		
		Intent gameDetailsIntent = new Intent(context, GameDetailsActivity.class);
		gameDetailsIntent.putExtra("GameSummaryUrl", game.getSummaryUrl());				
		gameDetailsIntent.putExtra("GameReportUrl", game.getReportUrl());
		gameDetailsIntent.putExtra("GameID", game.getGameId());
		// The schedule date, which before 8 AM is the previous day, not today.
		gameDetailsIntent.putExtra("GameDate", (String) DateFormat.format("yyyy-MM-dd", gameDate));
		  
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras always
		// describe the latest game shown.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gameDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.WidgetGameInfoLinearLayout, pendingIntent);
	}
	
	private void showMessage(String message) {
		views.setViewVisibility(R.id.WidgetGameInfoLinearLayout, View.GONE);
		views.setViewVisibility(R.id.WidgetMessageTextView, View.VISIBLE);
		views.setTextViewText(R.id.WidgetMessageTextView, message);
		// Clears the counter so no stale "n/m" stays next to the message.
		views.setTextViewText(R.id.WidgetGameID, "");
		
		Intent gameListIntent = new Intent(context, GameListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gameListIntent, 0);		  
		views.setOnClickPendingIntent(R.id.WidgetMessageTextView, pendingIntent);
  }
	
	private void scheduleWidgetUpdate(Calendar nextRun) {
		setAlarm(nextRun);
	}
	
	/**
	 * Same component, no action and request code 0 mean each call replaces the alarm set before.
	 * RTC does not wake the device, so a due alarm waits until the device wakes.
	 */
	private void setAlarm(Calendar nextRun) {
		Intent intent = new Intent(context, WidgetBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
		Log.i("AHLScoreTracker", "Setting Widget Next Run for " + nextRun.getTime().toString());
		am.set(AlarmManager.RTC, nextRun.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * The interval is added, then seconds are dropped: at 19:42:37 with a 5-minute interval, the
	 * alarm is set for 19:47:00.
	 */
	private void scheduleAfterInterval() {		
		Calendar nextRun = Calendar.getInstance();
		nextRun.add(Calendar.MINUTE, getUpdateIntervalMinutes());
		nextRun.set(Calendar.SECOND, 0);
		nextRun.set(Calendar.MILLISECOND, 0);
		setAlarm(nextRun);
	}
	
	private int getUpdateIntervalMinutes() {
		String currentPref = ScoreTrackerActivity.loadPreference(context, "WidgetUpdateInterval", "1");
		String[] intervalStrings = context.getResources().getStringArray(R.array.widget_intervals2);
		// Indexing the array with indexOf of the saved value yields that same string, so the
		// stored preference must be one of the widget_intervals2 entries and must parse as a whole
		// number of minutes.
		return Integer.parseInt(intervalStrings[Arrays.asList(intervalStrings).indexOf(currentPref)]);
	}
	
	private void scheduleNextDayUpdate() {
		Calendar nextRun = Calendar.getInstance();
		
		// If current time is after 8 AM current day, advance one day.		
		if (nextRun.get(Calendar.HOUR_OF_DAY) >= 8 && nextRun.get(Calendar.HOUR_OF_DAY) <= 23) nextRun.add(Calendar.DAY_OF_MONTH, 1);
		
		nextRun.set(Calendar.HOUR_OF_DAY, 8);
		nextRun.set(Calendar.MINUTE, 0);
		nextRun.set(Calendar.SECOND, 0);
		nextRun.set(Calendar.MILLISECOND, 0);
		setAlarm(nextRun);
	}
	
	/**
	 * The title bar and buttons are bound here because views is rebuilt on every broadcast. The
	 * update goes to every WidgetProvider instance, and a failure is only logged.
	 */
	private void pushWidgetUpdate() {
		try {
			bindClickListeners();
			ComponentName comp = new ComponentName(context, WidgetProvider.class);
			AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
		} catch (Exception e) {
			Log.e("AHLScoreTracker", "Failed to update widget", e);
		}
	}
	
	/**
	 * Loading runs in doInBackground; the result is handled in onPostExecute, where the widget is
	 * updated, the next alarm set and the broadcast finished.
	 */
	private class LoadGamesTask extends AsyncTask<Object, Game, Integer> {		
		/**
		 * Runs off the main thread. Returns the game count, or -99 when the repository reports
		 * failure; with 0 games currentGame stays null.
		 */
		protected Integer loadGames(Object...params) {			
			int gameCount = 0;
			gameSchedule.clear();
			currentGame = null;			
			String gameDateStr = (String) DateFormat.format("yyyy-MM-dd", gameDate);
			String gameListUrl = ApiUrls.widgetGamesUrl + gameDateStr;	
			GameRepository gameRepo = new GameRepository(context);
			boolean dataRetrieved = gameRepo.loadGames(gameListUrl, true);						
			if (dataRetrieved) {			
				gameSchedule = gameRepo.getAllGames();			
				gameCount = gameSchedule.getCount();
				if (gameCount > 0) {
					//Set Game Number appropriately for moving next and previous game						
					if (gameIndex < 0) gameIndex = gameCount - 1;
					else if (gameIndex >= gameCount) gameIndex = 0;						
					Log.i("AHLScoreTracker", "Setting Widget GameInfo - GameNum: " + gameIndex);
					
					try {
						currentGame = gameSchedule.get(gameIndex);
					} catch (ArrayIndexOutOfBoundsException e) {
						currentGame =  gameSchedule.get(0);
					}
				}
			} else {
				// Sentinel that handleLoadResult turns into an error message and a retry after the
				// interval.
				gameCount = -99;
			}		
			return gameCount; 		
		}
		
		/**
		 * Picks the message and the next alarm. No games: recheck at the next 8 AM. Failed load:
		 * retry after the interval. Finished game: next 8 AM. Game not started and before its
		 * start time: fire at the start. Any other case: the interval.
		 */
		protected void handleLoadResult(Integer gameCount) {
			if (gameCount == 0) {
				Log.i("AHLScoreTracker", "Setting Widget GameInfo - No Games Scheduled");
				showMessage("No Games Scheduled.");
				scheduleNextDayUpdate();				
			}	
			else if (gameCount == -99) {		
				Log.i("AHLScoreTracker", "Setting Widget GameInfo - Unable to load Game Data");
				showMessage("Unable to load Game Data.");			
				scheduleAfterInterval();
			}			 
			else {			
				Log.i("AHLScoreTracker", "Setting Widget GameInfo - GameID: " + currentGame.getGameId());		
				showGame(currentGame);
				
				// Get time stamps for now and this widget's game start time.
				Calendar currentTime = Calendar.getInstance();
				
				// Schedule the next update based on game start time and current time.
				if (currentGame.isFinished()) {
					Log.i("AHLScoreTracker", "Widget Game is Final, setting alarm for next day.");
					scheduleNextDayUpdate();				
				} else if (currentGame.isNotStarted()) {
					// A negative compareTo means the current time is still before the game's
					// start.
					if (currentTime.compareTo(currentGame.getStartCalendar()) < 0) {
						Log.i("AHLScoreTracker", "Widget Game has not started, setting alarm for game time.");					
						scheduleWidgetUpdate(currentGame.getStartCalendar());
					} else {
						Log.i("AHLScoreTracker", "Widget Game has not started, but we are past start time.");
						scheduleAfterInterval();
					}
				} else {
					scheduleAfterInterval();
				}				
			}
			
			// Runs in every branch, so the new views and button bindings reach the widget whatever
			// the outcome.
			pushWidgetUpdate();					
		}
		
		protected void updateProgress(Game...params) {			
			super.onProgressUpdate(params);
		}
		
		/**
		 * Runs on the main thread before loading. Before 8 AM it shows the previous day's
		 * schedule. On the first run in the 8 o'clock hour it resets the index and zeroes the
		 * step: a next press at 8:15 shows the first game.
		 */
		@Override
		protected void onPreExecute() {
			gameDate = Calendar.getInstance();
			
			if (gameDate.get(Calendar.HOUR_OF_DAY) < 8) {
				gameDate.add(Calendar.DAY_OF_MONTH, -1);
				dailyResetDone = false;
			} else if (gameDate.get(Calendar.HOUR_OF_DAY) == 8 && !dailyResetDone){
				Log.i("AHLScoreTracker", "Resetting Widget Info");
				gameIndex = 0;
				gameNumAdd = 0;
				dailyResetDone = true;
			}
			
			// 99 restarts at the first game; 0 keeps the current index; 100 never gets here,
			// because onReceive handles it without the task.
			if (gameNumAdd == 99) {
				gameIndex = 0;				
			} else {
				gameIndex = gameIndex + gameNumAdd;
			}
					
			views.setTextViewText(R.id.WidgetGameDate, DateFormat.format("E M/d/yy", gameDate));			
			// Empty list for the chosen date; loadGames replaces it with the repository's list
			// when the load succeeds.
			gameSchedule = new GameList(gameDate);
		}
		
		@Override
		protected Integer doInBackground(Object...params) {
			return loadGames(params);
		}		
		
		@Override
		protected void onProgressUpdate(Game...params) {
			updateProgress(params);
		}
		
		@Override
		protected void onPostExecute(Integer gameCount) {
			handleLoadResult(gameCount);		
			// Releases the goAsync hold only after the widget was pushed; without it the broadcast
			// stays pending until the system times it out.
			pendingResult.finish();
		}		
	};	
	
	private void bindClickListeners() {
		Intent activityClickIntent = new Intent(context, GameListActivity.class);
    // Next and previous share request code 0 but differ by action, so they are separate
    // PendingIntents that send separate broadcasts.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityClickIntent, 0);
    views.setOnClickPendingIntent(R.id.WidgetTitleBar, pendingIntent);
        
    Intent nextGameIntent = new Intent(context, getClass());
    nextGameIntent.setAction("com.obdetec.ahlscoretracker.widget.button.NEXT_GAME_CLICK");
    PendingIntent pendingNextGameIntent = PendingIntent.getBroadcast(context, 0, nextGameIntent, 0);
    views.setOnClickPendingIntent(R.id.WidgetNextGameButton, pendingNextGameIntent); 
    
    Intent prevGameIntent = new Intent(context, getClass());
    prevGameIntent.setAction("com.obdetec.ahlscoretracker.widget.button.PREV_GAME_CLICK");
    PendingIntent pendingPrevGameIntent = PendingIntent.getBroadcast(context, 0, prevGameIntent, 0);
    views.setOnClickPendingIntent(R.id.WidgetPrevGameButton, pendingPrevGameIntent);        
	}
	
	@Override
  public void onReceive(Context ctx, Intent intent) {
		// Context and a fresh RemoteViews of the widget layout are kept in fields for the helper
		// methods and the task.
		context = ctx;		
		final String packageName = context.getPackageName();
		views = new RemoteViews(packageName, R.layout.widget);		
		final String action = intent.getAction();
		
		// Alarms from setAlarm and the broadcasts from WidgetProvider carry no action, so each
		// scheduled refresh restarts at the first game.
		if (action == null) {			
			gameNumAdd = 99;
		} else if ("com.obdetec.ahlscoretracker.widget.button.PREV_GAME_CLICK".equalsIgnoreCase(action)) {
			gameNumAdd = -1;
		} else if ("com.obdetec.ahlscoretracker.widget.button.NEXT_GAME_CLICK".equalsIgnoreCase(action)) {
			gameNumAdd = 1;
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {			
			// Losing the network gives 100, a message with no load; regaining it gives 99, a fresh
			// load from the first game.
			int networkState = ConnectivityHelper.getConnectivityStatus(context); 
			if (networkState == ConnectivityHelper.NOT_CONNECTED) {
				gameNumAdd = 100;				
			} else {
				gameNumAdd = 99;
			}
		}
		
		Log.i("AHLScoreTracker", "Widget GameNumAdd: " + gameNumAdd);
		
		if (gameNumAdd == 100) {
			Log.i("AHLScoreTracker", "Setting Widget GameInfo - Network Connection Lost, Stopping Widget Update");
			showMessage("No Network Connection.");
			pushWidgetUpdate();
			
			// Cancel the recurring alarm so we won't try to connect while no connection is available.
			Intent cancelIntent = new Intent(context, WidgetBroadcastReceiver.class);  
      // Matches the alarm's PendingIntent (same component, no action, request code 0), so cancel
      // removes the pending refresh.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);      
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
		} else {
			// goAsync keeps the broadcast alive after onReceive returns, until onPostExecute calls
			// finish.
			pendingResult = goAsync();
			task = new LoadGamesTask();
			task.execute();
		}
	}
 
}
