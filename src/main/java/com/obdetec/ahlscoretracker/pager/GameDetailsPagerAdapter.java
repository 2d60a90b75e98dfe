/*
 * Supplies the three pages of the game details screen. Position 0 is a GameDetailsFragment given
 * an empty argument bundle. Every other position is a ScoreTrackerPageFragment built from its
 * position number. titles fixes both the page count and the tab labels.
 */
package com.obdetec.ahlscoretracker.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdetec.ahlscoretracker.fragments.GameDetailsFragment;
import com.obdetec.ahlscoretracker.fragments.ScoreTrackerPageFragment;

/**
 * Page adapter for the game details screen; titles fixes both the page count and the valid
 * positions for getPageTitle(int).
 */
public class GameDetailsPagerAdapter extends FragmentPagerAdapter {

    private static final String[]   titles            	= new String[] { "GAME DETAILS", "GAME SUMMARY", "GAME REPORT"};

    public GameDetailsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(final int position) {
    	Bundle b = new Bundle();
    	Fragment fragment;
    	switch (position) {
    
    	case (0):
    		fragment = new GameDetailsFragment();
    		fragment.setArguments(b);
    		break;
    	default:
    		// Positions 1 and 2 reach here, so the "GAME REPORT" page receives 2.
    		fragment = ScoreTrackerPageFragment.newInstance(position);
    		break;
    	}
	     
	    return fragment;
    }
    
    @Override
    public int getCount() {
      return (titles.length);
    }  
    
    @Override
    public CharSequence getPageTitle(final int position) {
      return (titles[position]);
    }
  
}
