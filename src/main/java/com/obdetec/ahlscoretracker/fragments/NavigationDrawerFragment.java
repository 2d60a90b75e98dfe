/*
 * Builds the navigation drawer's menu, shows it in a RecyclerView and starts the activity that
 * matches the tapped row. buildNavigationItems supplies the rows, and its order fixes the
 * positions that the switch in onCreateView maps to activities. setUp links the drawer to the host
 * activity's toolbar and stores the DrawerLayout. The click handler closes that DrawerLayout, so
 * setUp must run before the user can tap a row.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.AboutActivity;
import com.obdetec.ahlscoretracker.GameListActivity;
import com.obdetec.ahlscoretracker.NavigationItem;
import com.obdetec.ahlscoretracker.PlayoffsActivity;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.RecyclerItemClickListener;
import com.obdetec.ahlscoretracker.SettingsScreenActivity;
import com.obdetec.ahlscoretracker.StandingsActivity;
import com.obdetec.ahlscoretracker.TeamListActivity;
import com.obdetec.ahlscoretracker.listeners.OnItemClickListener;
import com.obdetec.ahlscoretracker.pager.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {
	
	//used for navigation drawer
	private DrawerLayout                drawerLayout;
	/**
	 * Holds the list of drawer rows; each row's adapter position is the index used by the click
	 * switch.
	 */
	private RecyclerView  				drawerList;
	private ActionBarDrawerToggle   drawerToggle;
	private NavigationDrawerAdapter 	navigationAdapter;
	
	/**
	 * This method is used to build an array holding the navigation menu items
	 * @return List<NavigationItem> which is a list of the items in the navigation menu.
	 */
	public static List<NavigationItem> buildNavigationItems() {
		// A new list is built on each call, so every adapter gets its own rows.
		List<NavigationItem> items 			= new ArrayList<NavigationItem>();

		// names and icons are parallel arrays, and index i of each describes the row at position
		// i; reordering either one also changes what the click switch in onCreateView opens.
		String[] names 						= {"Games","Standings","Teams","Playoffs", "Separator", "Settings", "Help & feedback"};
		int[] icons 						= {R.drawable.ic_games, R.drawable.ic_standings, R.drawable.ic_teams, R.drawable.ic_playoffs, 
							          			999, R.drawable.ic_settings, R.drawable.ic_help};
		
		// Stops at the shorter array; both hold seven entries, so seven rows result, including one
		// separator at index 4.
		for (int i = 0; i < names.length && i < icons.length; i++ ) {
			NavigationItem item = new NavigationItem();

			/*
			 * An icon value of 999 marks a separator item.
			 */
			if (icons[i] == 999) {
				// A separator row gets no id or title, so only its separator flag is used when it
				// is bound.
				item.setSeparator(true);
			}
			else {
				item.setSeparator(false);
				// The drawable resource id is stored as the item's id, which the adapter later
				// passes to setImageResource.
				item.setId(icons[i]);
				item.setTitle(names[i]);
			}
			items.add(item);
		}
		
		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.navigationdrawer_fragment, container, false);
		drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
		
		// The adapter is created from a freshly built list each time the view is inflated.
		navigationAdapter = new NavigationDrawerAdapter(getActivity(), buildNavigationItems());
		
	
		drawerList.setAdapter(navigationAdapter);
		drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		drawerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), drawerList, new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // The drawer is closed before any activity starts, including taps on the
                    // separator row.
                    drawerLayout.closeDrawers();
                    Intent intent = null;

                    //hardcoded here, but can be improved by using an interface if desired.
                    switch (position) {

                        case 0:
                            intent = new Intent(getActivity(), GameListActivity.class);
                            break;
                        case 1:
                            intent = new Intent(getActivity(), StandingsActivity.class);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), TeamListActivity.class);
                            break;
                        case 3:
                            intent = new Intent(getActivity(), PlayoffsActivity.class);
                            break;
                        // Position 4 is the separator row and has no case, so tapping it opens
                        // nothing.
                        case 5:
                            intent = new Intent(getActivity(), SettingsScreenActivity.class);
                            break;
                        case 6:
                            intent = new Intent(getActivity(), AboutActivity.class);
                            break;
                    }

                    // intent stays null for the separator and for any position without a case, so
                    // only mapped rows start an activity.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

            }));
		
		return view;
	}


	/**
	 * Stores the DrawerLayout for the click handler and builds a toggle that ties the drawer's
	 * open and close state to the toolbar button, using the two string resources for accessibility
	 * text.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		View containerView = getActivity().findViewById(fragmentId);
		
		this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Invalidating the options menu makes the activity rebuild it, so menu items can
				// reflect whether the drawer is open.
				NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();  //calls onPrepareOptionsMenu
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
				
			}
        	
        };
        // The toggle listens to the drawer so its toolbar icon follows drawer slides, opens and
        // closes.
        drawerLayout.addDrawerListener(drawerToggle);
        // Posting defers drawerToggle.syncState() until the work already queued on the UI thread has run.
        drawerLayout.post(new Runnable() {
        	@Override
	        public void run() {
	        	drawerToggle.syncState();
	        }
        });
        
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
