/*
 * Supplies the team info pages: each position, 0 for Schedule and 1 for Roster, becomes a
 * TeamInfoFragment built from that number. titles sets the page count and labels.
 */
package com.obdetec.ahlscoretracker.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdetec.ahlscoretracker.fragments.TeamInfoFragment;

public class TeamPagerAdapter extends FragmentPagerAdapter {

    private static final String[]	titles		= new String[] { "Schedule", "Roster"};

    public TeamPagerAdapter(final FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(final int position) {

	    // The position is passed on, so the fragment decides which of the two views it shows.
	    return TeamInfoFragment.newInstance(position);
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
