/*
 * Shows one page of a team's details in a web view, chosen by the page index given to newInstance.
 * Index 0 loads the team's schedule URL and index 1 its roster URL, both taken from the hosting
 * TeamInfoActivity. When recreated, the saved web history is restored instead. The back key steps
 * back through web history while there is any.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerWebView;
import com.obdetec.ahlscoretracker.TeamInfoActivity;

public class TeamInfoFragment extends Fragment {

	ScoreTrackerWebView webView;
	TeamInfoActivity teamInfoActivity;
	
	/**
	 * The page index is stored under "object"; onCreateView reads it from the arguments, so
	 * instances must be made here.
	 */
	public static final TeamInfoFragment newInstance(int page) {
		TeamInfoFragment fragment = new TeamInfoFragment();
		Bundle args = new Bundle();
		args.putInt("object", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		teamInfoActivity = (TeamInfoActivity) getActivity();
		final int pagerIndex = getArguments().getInt("object");
		View view = inflater.inflate(R.layout.scoretrackerwebview, container, false);
		if (view != null) {
			webView = (ScoreTrackerWebView) view.findViewById(R.id.ScoreTrackerWebView);

			webView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Returning true consumes the back press; once there is no history left, false
					// passes it on to the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
					return false;
				}
			});

			// Restore the previous URL and history stack
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			} else {
				String url = "";
				switch (pagerIndex) {
					// The team object is read from the hosting activity, so that activity must
					// already hold it.
					case 0:  url = teamInfoActivity.getTeam().getScheduleUrl(); break;
					case 1:  url = teamInfoActivity.getTeam().getRosterUrl(); break;
				}

				webView.showLoadingDialog();
				webView.loadUrl(url);
			}
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  // webView is assigned only when inflation returned a view; its history goes into the bundle
	  // read back by restoreState.
	  super.onSaveInstanceState(outState);
	  // Save the state of the WebView
	  webView.saveState(outState);
	}
}
