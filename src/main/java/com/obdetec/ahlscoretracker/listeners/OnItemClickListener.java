package com.obdetec.ahlscoretracker.listeners;

import android.view.View;

/**
 * Callback for clicks on items of a RecyclerView.
 *
 */
public interface OnItemClickListener {
	/**
	 * NavigationDrawerFragment maps the position received here to the activity to start.
	 */
	public void onItemClick(View view, int position);
}
