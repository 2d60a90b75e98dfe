/*
 * Displays the team list layout, then sets up the navigation drawer inherited from
 * NavigationDrawerActivity.
 */
package com.obdetec.ahlscoretracker;

import android.os.Bundle;

public class TeamListActivity extends NavigationDrawerActivity {
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.teamlist);
	      
	      super.setupNavigationDrawer();
	   }

}
