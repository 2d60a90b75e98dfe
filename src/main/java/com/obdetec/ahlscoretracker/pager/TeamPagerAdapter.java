package com.obdetec.ahlscoretracker.pager;

import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.u;

import com.obdetec.ahlscoretracker.fragments.TeamInfoFragment;

public class TeamPagerAdapter extends u {

    /**
     * The array length is the page count; each position goes unchanged to
     * TeamInfoFragment.newInstance, so 0 is Schedule and 1 is Roster.
     */
    private static final String[]	titles		= new String[] { "Schedule", "Roster"};

    public TeamPagerAdapter(final p fm) {
        super(fm);
    }
    
    @Override
    public k a(final int position) {

	     k fragment = TeamInfoFragment.newInstance(position);
	     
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
