/*
 * Screen with the navigation drawer that shows the standings. onCreate sets the layout, drawer and
 * title, then places a new StandingsFragment in the layout's container.
 */
package com.obdetec.ahlscoretracker;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdetec.ahlscoretracker.fragments.StandingsFragment;

public class StandingsActivity extends NavigationDrawerActivity {

	StandingsFragment standingsFragment;
	
	private void showStandingsFragment() {
		standingsFragment = StandingsFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// replace removes any fragment already in the container before adding this one.
		fragmentTransaction.replace(R.id.LinearLayoutStandings, standingsFragment);
		fragmentTransaction.commit();
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standings);
		super.setupNavigationDrawer();
		super.setTitle("Standings");
		showStandingsFragment();
	}
}
