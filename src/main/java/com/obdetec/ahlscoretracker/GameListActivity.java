/*
 * Shows the game list for one day and lets the user move that day back and forth. A single static
 * Calendar holds the chosen date. restoreGameDate seeds it in onCreate, and the previous and next
 * buttons, the date picker and onRestoreInstanceState change it, each rewriting the date label.
 * Button and picker changes, and every onStart, replace the list with a fresh GameListFragment,
 * and onStop cancels that fragment's download. onCreate also checks any stored messaging token
 * with the device registrar and clears the app's notifications.
 */
package com.obdetec.ahlscoretracker;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.fragments.DatePickerFragment;
import com.obdetec.ahlscoretracker.fragments.GameListFragment;
import com.obdetec.games.DeviceRegistrar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GameListActivity extends NavigationDrawerActivity  implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Picks the starting date by priority: a "GameDate" intent extra in yyyy-MM-dd form, then a
	 * saved year, month and day, then today. An unparsable extra is logged and leaves today's
	 * date, without the 8 AM rule.
	 */
	private void restoreGameDate(Bundle savedInstanceState) {
		Intent i = getIntent();
		dateView = (TextView) findViewById(R.id.TextViewGameDate);
		currentDate = Calendar.getInstance();
		String dateString = i.getStringExtra("GameDate");
		if (dateString != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			try {
				currentDate.setTime(df.parse(dateString));
			} catch (ParseException pe) {
				Log.e("AHLScoreTracker",
						"Error parsing Game Start Time " + pe.toString());
			}
		}
		// If we are restoring the activity and have a date then
		// use it as the current game date.
		else if (savedInstanceState != null
				&& savedInstanceState.containsKey("gameYear")
				&& savedInstanceState.containsKey("gameDay")
				&& savedInstanceState.containsKey("gameMonth")) {
			int month = savedInstanceState.getInt("gameMonth");
			int day = savedInstanceState.getInt("gameDay");
			int year = savedInstanceState.getInt("gameYear");
			currentDate.set(year, month, day);
		} else if (currentDate.get(Calendar.HOUR_OF_DAY) < 8) {
			// If it is before 8 AM then set the date to yesterday
			currentDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		// At 02:30 on March 3, with no extra or saved state, the rule above moves the date back,
		// so the label shows March 2.
		dateView.setText(DateFormat.format("EEEE\nMMMM d, yyyy", currentDate));
	}

	/**
	 * Calendar.add rolls over months and years, so shifting January 1 by -1 gives December 31 of
	 * the year before.
	 */
	private void shiftDate(int numDays) {
		currentDate.add(Calendar.DAY_OF_MONTH, numDays);
		dateView.setText(DateFormat.format("EEEE\nMMMM d, yyyy", currentDate));
		showGameFragment();
	}

	private void setupDatePicker()
	{
		TextView dateView = (TextView) findViewById(R.id.TextViewGameDate);
		dateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Bundle args = new Bundle();
				args.putInt("Year", currentDate.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based (January is 0), the same form DatePickerDialog
				// passes back to onDateSet.
				args.putInt("Month", currentDate.get(Calendar.MONTH));
				args.putInt("Day", currentDate.get(Calendar.DAY_OF_MONTH));
				DialogFragment date_dialog = new DatePickerFragment();
				date_dialog.setArguments(args);
				date_dialog.show(getFragmentManager(), "fragment_date_picker");
			}
		});
	}

	private void setupNavButtons() {
		final Button previous = (Button) findViewById(R.id.PreviousButton);
		final Button next = (Button) findViewById(R.id.NextButton);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shiftDate(-1);
				return;
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shiftDate(1);
				return;
			}
		});
	}

	/**
	 * Returns the shared calendar itself, so a caller that changes it changes the activity's date.
	 */
	public Calendar getCurrentDate() {
		return currentDate;
	}

	TextView dateView;

	GameListFragment gameFragment;

	/**
	 * Static, so every instance of this activity shares one date.
	 */
	static Calendar currentDate;

	@Override
	public void onDateSet( DatePicker view, int year, int month, int day )
	{
		currentDate.set(year, month, day);
		// The dd pattern pads the day to two digits, e.g. March 05.
		dateView.setText(DateFormat.format("EEEE\nMMMM dd, yyyy", currentDate));
		showGameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist);
		restoreGameDate(savedInstanceState);
		super.setupNavigationDrawer();
		super.setTitle("Games");
		setupDatePicker();
		setupNavButtons();
		
		// The empty default means no token is stored, and the registrar check is skipped.
		String token = ScoreTrackerActivity.loadPreference(this, "GCMRegistrationId", "");
		Log.i("AHLScoreTracker", "FCM Id: " + token);
		if (!token.isEmpty()) {
			DeviceRegistrar dr = new DeviceRegistrar(ApiUrls.notificationDevicesUrl);
			dr.checkDevice(this, token);
		}
				
		// Make sure the notification doesn't show
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Each call builds a new fragment and swaps it into the list container, discarding the
	 * previous one.
	 */
	public void showGameFragment() {
		gameFragment = GameListFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.LinearLayoutGameList, gameFragment);
		fragmentTransaction.commit();
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart, so the fragment shown there used the date restoreGameDate read from
		// these same keys.
		int month = savedInstanceState.getInt("gameMonth");
		int day = savedInstanceState.getInt("gameDay");
		int year = savedInstanceState.getInt("gameYear");
		currentDate.set(year, month, day);
		dateView.setText(DateFormat.format("EEEE\nMMMM d, yyyy", currentDate));
		getIntent().putExtra("GameDate", currentDate);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("gameMonth", currentDate.get(Calendar.MONTH));
		outState.putInt("gameDay", currentDate.get(Calendar.DAY_OF_MONTH));
		outState.putInt("gameYear", currentDate.get(Calendar.YEAR));
	}

	@Override
	protected void onStart() {
		super.onStart();
		showGameFragment();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null until onStart has shown a fragment, and only the latest fragment's download is
		// cancelled.
		if (gameFragment != null)
			gameFragment.cancelDownload();
	}
}
