/*
 * Base activity that wires a toolbar as the action bar and sets up the drawer fragment with its
 * layout. Subclasses call setupNavigationDrawer after setting their content view, because it finds
 * every piece by id.
 */
package com.obdetec.ahlscoretracker;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.obdetec.ahlscoretracker.fragments.NavigationDrawerFragment;

public class NavigationDrawerActivity extends ScoreTrackerActivity {
	
	DrawerLayout drawerLayout;
	
	public void setupNavigationDrawer() {
	  toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // getSupportActionBar returns the toolbar only because setSupportActionBar has run on the line
    // above.
    getSupportActionBar().setHomeButtonEnabled(true);
    
    NavigationDrawerFragment fragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigationdrawerfragment);
    drawerLayout = (DrawerLayout)findViewById(R.id.NavigationDrawerLayout);
    fragment.setUp(R.id.navigationdrawerfragment, drawerLayout, toolbar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
	}	
	
}
