/*
 * Hosts one ScoreTrackerWebView page inside the game details activity, chosen by the "object"
 * position argument. Position 1 loads the activity's summary URL, position 2 its report URL, and
 * any other position an empty URL. The web view's history is saved with the fragment's state and
 * restored instead of reloading. The back key steps back through web history while there is any,
 * and the refresh menu item reloads the page.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.GameDetailsActivity;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;

public class ScoreTrackerPageFragment extends Fragment {

	GameDetailsActivity activity;
	ScoreTrackerWebView webView;
	
	/**
	 * Stores the position in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, so onCreateView can still read it.
	 */
	public static final ScoreTrackerPageFragment newInstance(int position) {
        final ScoreTrackerPageFragment frag = new ScoreTrackerPageFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("object", position);
        frag.setArguments(bundle);
        return frag;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (GameDetailsActivity)getActivity();
		// Read from the Bundle set by newInstance. A missing key reads as 0, which selects no URL.
		int position = getArguments().getInt("object");
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        final View view = inflater.inflate(
                R.layout.scoretrackerwebview, container, false);

        if (view != null) {
            webView = (ScoreTrackerWebView)view.findViewById(R.id.ScoreTrackerWebView);
            
            webView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// Returns false when there is no web history or for other keys, so the event
					// falls through to the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						result = true;
					}
					return result;
				}
            });

            // A saved state restores the page history written by onSaveInstanceState instead of
            // loading the URL again.
            if (savedInstanceState != null) {
            	webView.restoreState(savedInstanceState);
            } else {
	            String url = "";
	            switch (position) {
	            case 1:
					url = activity.getSummaryUrl();
					break;
	            case 2:
	            	url = activity.getReportUrl();
	            	break;
	            // Any position other than 1 or 2 keeps the empty URL.
	            default:
	            }
	            webView.loadUrl(url);
            }
            
        }
        return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.gameinfo_update_menu_item:
    		// Reloads the current page in place, keeping its history.
    		webView.reload();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment receive the refresh menu item in onOptionsItemSelected.
        this.setHasOptionsMenu(true);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the web view's history into outState, where onCreateView reads it back. The web
		// view must already exist here.
		webView.saveState(outState);
	}
}
