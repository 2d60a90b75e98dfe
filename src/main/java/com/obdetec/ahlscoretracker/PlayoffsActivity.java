/*
 * Screen with the navigation drawer that shows the playoffs, built once in onCreate by placing a
 * new PlayoffsFragment in the layout's container.
 */
package com.obdetec.ahlscoretracker;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdetec.ahlscoretracker.fragments.PlayoffsFragment;

public class PlayoffsActivity extends NavigationDrawerActivity
{
	PlayoffsFragment playoffsFragment;

	private void showPlayoffsFragment() {
		// Each call makes a new fragment that replaces whatever the container holds.
		playoffsFragment = PlayoffsFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.LinearLayoutPlayoffs, playoffsFragment);
		fragmentTransaction.commit();
		getFragmentManager().executePendingTransactions();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playoffs);
		super.setupNavigationDrawer();
		super.setTitle("Playoffs");
		showPlayoffsFragment();
	}

}
