/*
 * Settings screen. It inflates the settings layout, installs its toolbar as the action bar and
 * shows the up arrow, which closes the screen.
 */
package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class SettingsScreenActivity extends ScoreTrackerActivity {

	Context activityContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		activityContext = this;
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The up arrow just finishes this activity. Every other item goes to the base class.
		case android.R.id.home:
			super.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
