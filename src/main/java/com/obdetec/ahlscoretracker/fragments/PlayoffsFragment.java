package com.obdetec.ahlscoretracker.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.PlayoffsActivity;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;

public class PlayoffsFragment extends k {

	ScoreTrackerWebView webView;
	PlayoffsActivity playoffsActivity;
	
	public static final PlayoffsFragment newInstance() {
		return new PlayoffsFragment();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		playoffsActivity = (PlayoffsActivity) d();
		View view = inflater.inflate(R.layout.scoretrackerwebview, container, false);
		webView = (ScoreTrackerWebView) view.findViewById(R.id.ScoreTrackerWebView);
		
		// Restore the previous URL and history stack
		if (savedInstanceState != null)
		{
	        // With saved state, no fresh load or loading dialog is started, so the page and its
	        // history survive recreation.
	        webView.restoreState(savedInstanceState);
	    } else {
	    	String url = ApiUrls.playoffsUrl;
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
