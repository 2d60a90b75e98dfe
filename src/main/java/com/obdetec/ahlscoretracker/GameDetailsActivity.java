/*
 * Hosts one game's details in a tabbed pager whose pages come from GameDetailsPagerAdapter, with a
 * toolbar that shows either a refresh item or a progress spinner. Callers report loading through
 * showProgress and hideProgress, which flip the loading flag and rebuild the options menu;
 * onCreateOptionsMenu reads that flag to choose which of the two to show. The launching intent
 * supplies the summary and report URLs, read through the getters, and the game date, which up
 * navigation passes back to the parent. The selected tab survives recreation through the saved
 * instance state.
 */
package com.obdetec.ahlscoretracker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.obdetec.ahlscoretracker.pager.GameDetailsPagerAdapter;

public class GameDetailsActivity extends ScoreTrackerActivity {
	/**
	 * A boxed flag that is first set to false in onCreate, so showProgress and hideProgress must
	 * not be called before onCreate runs.
	 */
	private Boolean loading;
	private MenuItem updateMenuItem;
    ViewPager viewPager;
    GameDetailsPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Needs viewPager to be set already, because the tab layout takes its tabs from the pager's
     * adapter; this is why onCreate calls setupViewPager first.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.gamedetailstabs);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.AccentColor));
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.PrimaryColor));

        // Let the viewpager control the tablayout
        tabLayout.setupWithViewPager(viewPager, true);
    }

    /**
     * Creates a new adapter each call, so it runs once, in onCreate; onRestoreInstanceState only
     * selects the saved tab on this pager.
     */
    public void setupViewPager(int startTab) {
        pagerAdapter = new GameDetailsPagerAdapter(super.getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewGameDetails);
        viewPager.setAdapter(pagerAdapter);
        // Leaves a 5 pixel gap between pages while swiping.
        viewPager.setPageMargin(5);

        viewPager.setCurrentItem(startTab);
    }

	public void showProgress() {
		// Only a real change of state rebuilds the menu, so repeated calls do nothing more.
		if (!loading) {
			loading = true;
			// invalidateOptionsMenu makes the system call onCreateOptionsMenu again, and that call
			// swaps the refresh item and the spinner.
			invalidateOptionsMenu();
		}
	}
	
	public void hideProgress() {
		if (loading) {
			loading = false;
			invalidateOptionsMenu();
		}
	}

    public String getSummaryUrl() {
        // Returns null if the launching intent had no such extra.
        return getIntent().getStringExtra("GameSummaryUrl");
    }

    public String getReportUrl() {
        return getIntent().getStringExtra("GameReportUrl");
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamedetailsviewflipper);
        
		loading = false;

        // Set the toolbar, tabs and the content
        setupToolbar();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, not only the one for this game, so
		// opening any game dismisses them all.
		notificationManager.cancelAll();

        setupViewPager(0);
        setupTabs();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.gamedetailsmenu, menu);
		updateMenuItem = menu.findItem(R.id.gameinfo_update_menu_item);
		
		// The spinner belongs to the toolbar layout, not the menu, so it is looked up there and
		// toggled together with the menu item.
		ProgressBar pb = (ProgressBar)toolbar.findViewById(R.id.toolbar_progress);
		if (loading) {
            updateMenuItem.setVisible(false);
            pb.setVisibility(View.VISIBLE);
		} else {
            updateMenuItem.setVisible(true);
            pb.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {				
		switch (item.getItemId()) {
			case android.R.id.home:
				// Builds the intent for the parent declared for this activity and adds the game
				// date this screen was opened with.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				upIntent.putExtra("GameDate", getIntent().getStringExtra("GameDate"));
				NavUtils.navigateUpTo(this, upIntent);
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState. A new adapter would drop the
        // page views that the restored fragments have just put back, so the pager is kept.
        viewPager.setCurrentItem(savedInstanceState.getInt("SELECTED_TAB"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page index under the key that onRestoreInstanceState reads back.
        outState.putInt("SELECTED_TAB", viewPager.getCurrentItem());
    }
}
