package com.obdetec.ahlscoretracker.pager;

import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.u;

import com.obdetec.ahlscoretracker.fragments.GameDetailsFragment;
import com.obdetec.ahlscoretracker.fragments.ScoreTrackerPageFragment;

/**
 * Page adapter for the game details screen; titles fixes both the page count and the valid
 * positions for b(int).
 */
public class GameDetailsPagerAdapter extends u {

    private static final String[]   titles            	= new String[] { "GAME DETAILS", "GAME SUMMARY", "GAME REPORT"};

    public GameDetailsPagerAdapter(final p fm) {
        super(fm);
    }
    
    @Override
    public k a(final int position) {
    	Bundle b = new Bundle();
    	k fragment;
    	// Only position 0 gets a GameDetailsFragment; every other position is built by
    	// ScoreTrackerPageFragment.newInstance(position).
    	switch (position) {
    
    	case (0):
    		fragment = new GameDetailsFragment();
    		fragment.b(b);
    		break;
    	default:
    		fragment = ScoreTrackerPageFragment.newInstance(position);
    		break;
    	}
	     
	    return fragment;
    }
    
    @Override
    public int b() {
      return (titles.length);
    }  
    
    @Override
    public CharSequence b(final int position) {
      return (titles[position]);
    }
  
}
