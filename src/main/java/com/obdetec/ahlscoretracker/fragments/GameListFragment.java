/*
 * Shows the games for the date held by the hosting GameListActivity as a sectioned,
 * pull-to-refresh RecyclerView list. onCreateView wires the list, adapter and refresh layout, then
 * calls refreshGames, which resets the lists and, when a connection is reported, starts
 * GameDownloaderTask. The task loads games through GameRepository off the UI thread, then on the
 * UI thread builds gameItems from header rows (games with ids 0 to 3) and the favorite,
 * in-progress, final and scheduled lists. The category lists are replaced in doInBackground and
 * read in onPostExecute. Tapping any row whose id is outside 0 to 3 opens GameDetailsActivity.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.ConnectivityHelper;
import com.obdetec.ahlscoretracker.DividerItemDecoration;
import com.obdetec.ahlscoretracker.GameDetailsActivity;
import com.obdetec.ahlscoretracker.GameListActivity;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.RecyclerItemClickListener;
import com.obdetec.ahlscoretracker.listeners.OnItemClickListener;
import com.obdetec.ahlscoretracker.pager.GameListAdapter;
import com.obdetec.games.Game;
import com.obdetec.games.GameList;
import com.obdetec.games.GameRepository;
import com.obdetec.games.GameTimes;

import java.util.Calendar;

public class GameListFragment extends Fragment {	

	/**
	 * Both are set in onCreateView and read by doInBackground, so a download must start after the
	 * view is created.
	 */
	GameListActivity gameListActivity;
	Calendar calendar;
	/**
	 * Flat row list of headers and games; refreshGames replaces it, so onPostExecute passes the
	 * new instance to the adapter through setGames.
	 */
	private GameList gameItems = new GameList();
	private GameList favoriteGames = new GameList();
	private GameList finalGames = new GameList();
	private GameList inProgressGames = new GameList();
	private GameList scheduledGames = new GameList();
	private SwipeRefreshLayout refreshLayout;
	private GameListAdapter adapter;
	
	/**
	 * Holds the task most recently started by startDownload so cancelDownload can stop it.
	 */
	private GameDownloaderTask downloadTask;
	
	private class GameDownloaderTask extends AsyncTask<Object,Void,Boolean> {
		@Override
		protected void onPreExecute() {
			Log.i("AHLScoreTracker", "GameDownloaderTask onPreExecute");
			// Empties the lists on the UI thread before the background step, so rows from an
			// earlier load do not carry into the new build.
			gameItems.clear();
			favoriteGames.clear();
			finalGames.clear();
			scheduledGames.clear();
			inProgressGames.clear();
		}

		@Override
		protected Boolean doInBackground(Object... objects) {
			Log.i("AHLScoreTracker", "GameDownloaderTask doInBackground");
			final String date = (String) DateFormat.format("yyyy-MM-dd", calendar);
			String uri = ApiUrls.gameListUrl + date;
			GameRepository gameRepository = new GameRepository(gameListActivity);
			// The category lists are taken from the repository only on success; on failure they
			// stay as the empty lists left by onPreExecute.
			Boolean success = gameRepository.loadGames(uri, false);
			if (success) {
				favoriteGames = gameRepository.getFavoriteGames();
				finalGames = gameRepository.getFinalGames();
				inProgressGames = gameRepository.getInProgressGames();
				scheduledGames = gameRepository.getScheduledGames();
			}
			return success;
		}
		
		protected void onPostExecute(Boolean success) {
			Log.i("AHLScoreTracker", "GameDownloaderTask onPostExecute");
			if (!success) {
				// On failure the adapter keeps whatever rows it already showed.
				Snackbar.make(getView(), "Error Retrieving Game Data", Snackbar.LENGTH_LONG).show();
			} else {
				// game ids 0 to 3 mark header rows
				if (favoriteGames.getCount() == 0 && finalGames.getCount() == 0 && inProgressGames.getCount() == 0 && scheduledGames.getCount() == 0){
					// insert equivalent of no games header
					Game noGameItem = new Game();
					noGameItem.setGameId(3);
					// With favorite teams set, an empty day gives header 0, row 3, header 2, row
					// 3; without them, just header 2, row 3. The same row-3 object is added twice.
					if (!GameTimes.favoriteTeamIds.isEmpty()){
						Game noFavoritesGameItem = new Game();
						noFavoritesGameItem.setGameId(0);
						gameItems.add(noFavoritesGameItem);
						gameItems.add(noGameItem);
					}
					
					Game otherGameItem = new Game();
					otherGameItem.setGameId(2);
					gameItems.add(otherGameItem);
					gameItems.add(noGameItem);
				} else {
					// The favorites section appears when there are favorite games or any favorite
					// team ids; with ids but no games it is header 0 followed by a no-games row 3.
					if (favoriteGames.getCount() > 0 || !GameTimes.favoriteTeamIds.isEmpty()) {
						Game favoritesGameItem = new Game();
						favoritesGameItem.setGameId(0);
						if (favoriteGames.getCount() == 0) {
							gameItems.add(favoritesGameItem);
							Game noGameItem = new Game();
							noGameItem.setGameId(3);
							gameItems.add(noGameItem);
						} else {
							gameItems.add(favoritesGameItem);
							gameItems.addAll(favoriteGames);
						}
					}
					
					// Header 1 is added once. In-progress games come first, then final games
					// under the same header.
					if (inProgressGames.getCount() > 0) {
						Game newGameItem = new Game();
						newGameItem.setGameId(1);
						gameItems.add(newGameItem);
						gameItems.addAll(inProgressGames);
					} 
					// This covers the case with no games in progress but some final games, so those
					// still get header 1.
					if (inProgressGames.getCount() == 0 && finalGames.getCount() > 0) {
						Game newGameItem = new Game();
						newGameItem.setGameId(1);
						gameItems.add(newGameItem);
					}
					
					// Final games follow the in-progress games under the single header 1 added
					// above; for example 2 in progress and 3 final give header 1 and then 5 games.
					if (finalGames.getCount() > 0) {
						gameItems.addAll(finalGames);
					}
					
					// Header 2 appears only with scheduled games; for example no favorite teams, 1
					// final and 2 scheduled give 5 rows: header 1, the final, header 2, both
					// scheduled.
					if (scheduledGames.getCount() > 0) {
						Game otherGameItem = new Game();
						otherGameItem.setGameId(2);
						gameItems.add(otherGameItem);
						gameItems.addAll(scheduledGames);
					}
				}
				
				adapter.setGames(gameItems);
				// Tells the RecyclerView to redraw from the replaced list.
				adapter.notifyDataSetChanged();
			}
			// Runs on both success and failure, so the spinner always stops once the task finishes
			// normally.
			refreshLayout.setRefreshing(false);
		}
	}
	
	public static final GameListFragment newInstance() {
		return new GameListFragment();
	}
	
	private void startDownload() {
		// start the downloader task
		downloadTask = new GameDownloaderTask();
		// From API 11 onward plain execute runs tasks one at a time, so the thread pool executor
		// is given explicitly; older devices use execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			downloadTask.execute();
	}
	
	public void refreshGames() {
		gameItems = new GameList(calendar);
		favoriteGames = new GameList();
		finalGames = new GameList();
		inProgressGames = new GameList();
		scheduledGames= new GameList();
		// When offline the message is shown, the spinner stops and no task starts.
		if (ConnectivityHelper.getConnectivityStatus(gameListActivity) == ConnectivityHelper.NOT_CONNECTED) {
			Snackbar.make(gameListActivity.findViewById(R.id.gameListCoordinatorLayout), "No Network Connection.", Snackbar.LENGTH_LONG)
				.show();
			refreshLayout.setRefreshing(false);
		} else {
			startDownload();	
		}
	}
	
	public void showRefreshing() {
		if (refreshLayout != null) {
			// 24dp is converted to pixels for the display density, so a density of 2.0 gives 48px;
			// does nothing before onCreateView sets refreshLayout.
			refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
			refreshLayout.setRefreshing(true);
		}
	}
	
	public void cancelDownload() {
		if (downloadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so this task then neither updates the
			// adapter nor stops the spinner.
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a GameListActivity or this cast throws.
		gameListActivity = (GameListActivity) getActivity();
		calendar = gameListActivity.getCurrentDate();
		
		View view = inflater.inflate(R.layout.gamelist_fragment, container, false);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gamelistRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		
		adapter = new GameListAdapter(getActivity(), gameItems);
		recyclerView.setAdapter(adapter);
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.gamelistSwipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.RefreshFirst, R.color.RefreshSecond, R.color.RefreshThird, R.color.RefreshFourth);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshGames();				
			}
		});
		
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				// Reads from the adapter's own list so the position indexes the rows actually
				// displayed.
				Game game = adapter.getGames().get(position);
				switch (game.getGameId()) {
				case 0:
				case 1:
				case 2:
				case 3:
					// header rows open nothing
					break;
				default:
					Intent intent = new Intent(gameListActivity,GameDetailsActivity.class);
					intent.putExtra("GameSummaryUrl", game.getSummaryUrl());
					intent.putExtra("GameReportUrl", game.getReportUrl());
					intent.putExtra("GameID", game.getGameId());
					// The date uses the same yyyy-MM-dd format as the download URL.
					intent.putExtra("GameDate", ((String)DateFormat.format("yyyy-MM-dd", calendar)));
					startActivity(intent);
					break;
				}
			}
		}));
		
		// The spinner is shown first; refreshGames stops it at once when offline.
		showRefreshing();
		refreshGames();

		return view;
	}
}
