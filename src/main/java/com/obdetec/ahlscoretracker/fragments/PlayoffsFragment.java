/*
 * Shows the playoffs page in a ScoreTrackerWebView. On first creation it loads ApiUrls.playoffsUrl
 * behind a loading dialog. When the fragment is recreated, it restores the web view's history from
 * the bundle that onSaveInstanceState filled, so the page is not fetched again.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.PlayoffsActivity;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;

public class PlayoffsFragment extends Fragment {

	ScoreTrackerWebView webView;
	PlayoffsActivity playoffsActivity;
	
	public static final PlayoffsFragment newInstance() {
		return new PlayoffsFragment();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		playoffsActivity = (PlayoffsActivity) getActivity();
		View view = inflater.inflate(R.layout.scoretrackerwebview, container, false);
		webView = (ScoreTrackerWebView) view.findViewById(R.id.ScoreTrackerWebView);
		
		// Restore the previous URL and history stack
		if (savedInstanceState != null)
		{
	        webView.restoreState(savedInstanceState);
	    } else {
	    	String url = ApiUrls.playoffsUrl;
	    	// The loading dialog is shown before the request starts.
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
	  // webView is assigned in onCreateView; its state goes into the same bundle that onCreateView
	  // later passes to restoreState.
	  super.onSaveInstanceState(outState);
	  // Save the state of the WebView
	  webView.saveState(outState);
	}
}
