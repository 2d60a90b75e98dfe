/*
 * Shows the league standings page in a ScoreTrackerWebView. On first creation it loads
 * ApiUrls.standingsUrl behind a loading dialog. When recreated, it restores the web view's history
 * from the bundle written in onSaveInstanceState instead of loading the page again.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;
import com.obdetec.ahlscoretracker.StandingsActivity;

public class StandingsFragment extends Fragment {

	ScoreTrackerWebView webView;
	StandingsActivity standingsActivity;
	
	public static final StandingsFragment newInstance() {
		return new StandingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		standingsActivity = (StandingsActivity) getActivity();
		View view = inflater.inflate(R.layout.scoretrackerwebview, container, false);
		webView = (ScoreTrackerWebView) view.findViewById(R.id.ScoreTrackerWebView);
		
		// Restore the previous URL and history stack
		if (savedInstanceState != null)
		{
	        webView.restoreState(savedInstanceState);
	    } else {
	    	String url = ApiUrls.standingsUrl;
	    	// The dialog appears before the load request is issued.
	    	webView.showLoadingDialog();
			webView.loadUrl(url);
	    }
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Declares that this fragment adds no options menu items.
		setHasOptionsMenu(false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  // Writes the web view's history into the bundle that onCreateView reads back through
	  // restoreState.
	  super.onSaveInstanceState(outState);
	  // Save the state of the WebView
	  webView.saveState(outState);
	}
}
