package com.obdetec.ahlscoretracker.fragments;

import android.os.Bundle;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;
import com.obdetec.ahlscoretracker.StandingsActivity;

public class StandingsFragment extends k {

	ScoreTrackerWebView webView;
	StandingsActivity standingsActivity;
	
	public static final StandingsFragment newInstance() {
		return new StandingsFragment();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		standingsActivity = (StandingsActivity) d();
		View view = inflater.inflate(R.layout.scoretrackerwebview, container, false);
		webView = (ScoreTrackerWebView) view.findViewById(R.id.ScoreTrackerWebView);
		
		// Restore the previous URL and history stack
		if (savedInstanceState != null)
		{
	        // Restoring instead of reloading keeps the current page and its back history when the
	        // fragment is recreated.
	        webView.restoreState(savedInstanceState);
	    } else {
	    	String url = ApiUrls.standingsUrl;
	    	webView.showLoadingDialog();
			webView.loadUrl(url);
	    }
		
		return view;
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		b(false);
	}
	
	@Override
	public void h(Bundle outState) {
	  super.h(outState);
	  // Save the state of the WebView
	  webView.saveState(outState);
	}
}
