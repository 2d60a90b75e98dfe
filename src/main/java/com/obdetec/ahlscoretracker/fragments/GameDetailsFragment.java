/*
 * Shows one game's details: scores, clock, venue, per-period goals, overtime and shootout columns,
 * shots, power plays, a tickets button and a scoring summary. onCreateView reads the game id and
 * date from the activity's intent and starts a LoadGameTask. That task fetches the game list for
 * that date and id on a background thread and passes the matching game to the UI thread through
 * publishProgress. It then reveals the detail layouts and hides the activity's progress indicator.
 * The refresh menu item starts a fresh task, and every view is looked up on the host activity
 * rather than on the fragment's own view.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obdetec.games.Game;
import com.obdetec.games.GameRepository;
import com.obdetec.games.Goal;
import com.obdetec.games.Team;
import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.GameDetailsActivity;
import com.obdetec.ahlscoretracker.R;

public class GameDetailsFragment extends Fragment {

	/**
	 * Always the most recently started load, replaced on each refresh. This is the task
	 * onDestroyView cancels.
	 */
	LoadGameTask gameTask;
	
	/**
	 * Set in onCreateView and used by the task for its context and for every findViewById call.
	 */
	GameDetailsActivity activity;
	private int gameId;
	private String gameDate;
	
	/**
	 * Takes no real parameters. Its progress type carries the loaded Game to the UI thread, and
	 * its result reports whether the repository load succeeded.
	 */
	private class LoadGameTask extends AsyncTask<Object, Game, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// Runs on a background thread, so it touches no views. Any UI work goes through
			// publishProgress.
			return loadGameData(params);
		}
		@Override
		protected void onPreExecute() {
			((GameDetailsActivity)GameDetailsFragment.this.getActivity()).showProgress();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after the background work, whether or not the load succeeded.
			finishLoading(result);
		}
		@Override
		protected void onProgressUpdate(Game... values) {
			applyProgress(values);		
		}
		
		protected Boolean loadGameData(Object ... params) {
			GameRepository repo = new GameRepository(
					GameDetailsFragment.this.activity.getApplicationContext());
			// The query is built by appending the date and id, so gameDate "D" and gameId 42 give
			// gameListUrl + "D&gameid=42". A null date is appended as the text "null".
			boolean success = repo.loadGames(ApiUrls.gameListUrl + 
					GameDetailsFragment.this.gameDate + "&gameid=" + GameDetailsFragment.this.gameId, false);

			Game game = null;
			if (success) {
				// getGameById may return null. Then nothing is published and the layouts are
				// revealed without being filled.
				game = repo.getGames().getGameById(GameDetailsFragment.this.gameId);
			}
			
			if (game != null) {
				// Send the game to the UI thread
				publishProgress(game);
			}
			
			// Reports only whether the repository load worked, not whether the game was found.
			return success;
		}
		
		protected void finishLoading(Boolean result) {
			// result is not consulted: the layouts become visible and the progress indicator is
			// hidden even after a failed load.
			GameDetailsFragment.this.activity.findViewById(R.id.LinearLayoutGameDetails)
					.setVisibility(View.VISIBLE);
			GameDetailsFragment.this.activity.findViewById(R.id.TableLayoutGameDetailsHeader)
					.setVisibility(View.VISIBLE);

			((GameDetailsActivity)GameDetailsFragment.this.getActivity()).hideProgress();
		}
		
		protected void applyProgress(Game... values) {
			// loadGameData publishes at most one game, so only a single value is applied, and none
			// once onDestroyView has cancelled the load.
			if (values.length == 1 && !isCancelled()) {
				// This should be a single game
				Game game = values[0];
				// Fills the views from the game on the UI thread.
				populateViews(game);
			}
		}
		
		private void populateViews(final Game game) {
			// Both teams are fetched by the "AWAY" and "HOME" keys, and the code below uses them
			// without a null check.
			final Team awayTeam = game.getTeam("AWAY");
			final Team homeTeam = game.getTeam("HOME");
			
			// Load Team logos
			ImageView awayImage = (ImageView) GameDetailsFragment.this.activity.findViewById(R.id.ImageViewAwayTeam);
			Drawable d = awayTeam.getLogo();
			if (d != null && awayImage != null) {
				awayImage.setImageDrawable(d);
			}
			ImageView homeImage = (ImageView) GameDetailsFragment.this.activity.findViewById(R.id.ImageViewHomeTeam);
			d = homeTeam.getLogo();
			if (d != null && homeImage != null) {
				homeImage.setImageDrawable(d);
			}
			
			
			// Load Scores
			final TextView gdAwayScore = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewGDAwayScore);
			gdAwayScore.setText(Integer.toString(awayTeam.score));
			
			final TextView gdHomeScore = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewGDHomeScore);
			gdHomeScore.setText(Integer.toString(homeTeam.score));
			
			// The higher score is bolded only in finished games. A tie leaves both scores in
			// normal type.
			if (game.isFinished()) {
				if (awayTeam.score > homeTeam.score) {
					gdAwayScore.setTypeface(null, Typeface.BOLD);
				} else if (homeTeam.score > awayTeam.score) {
					gdHomeScore.setTypeface(null, Typeface.BOLD);
				}
			}
			
			// Load Time info
			TextView txtPeriod = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewPeriodAndTL);
			TextView gameLength = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewGameLength);
			// Hidden first, so only finished games show a game length.
			gameLength.setVisibility(View.INVISIBLE);
			
			// A game that has not started shows its date; any other game shows its status.
			// Unfinished games then add the clock on a second line.
			String status = (game.isNotStarted() ? game.getDisplayDate() : game.getDisplayStatus());

			if (game.isFinished()) {
				txtPeriod.setText(status);
				gameLength.setVisibility(View.VISIBLE);
				gameLength.setText("Game Length: " + game.getGameLength());
			} else {
				txtPeriod.setText(status + "\n" + game.getDisplayClock());
			}
			
			// Load Venue and attendance
			final TextView venue = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewVenue);
			venue.setText(game.getVenue());
			final TextView venueLoc = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewVenueLocation);
			venueLoc.setText(game.getVenueLocation());
			final TextView attendance = (TextView) GameDetailsFragment.this.activity.findViewById(R.id.TextViewAttendance);
			attendance.setText("Attendance: " + game.getAttendance());

			// Load Team names
			final TextView AwayTeam = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayTeamName);
			AwayTeam.setText(awayTeam.getShortName());
			final TextView AwayTeam2 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayTeamName2);
			AwayTeam2.setText(awayTeam.getShortName());
			final TextView HomeTeam = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeTeamName);
			HomeTeam.setText(homeTeam.getShortName());
			final TextView HomeTeam2 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeTeamName2);
			HomeTeam2.setText(homeTeam.getShortName());

			// Load Stats
			final TextView Away1 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAway1);
			// Period columns read stats keyed "1", "2" and "3". The total column shows the team's
			// score rather than a sum of these stats.
			Away1.setText(Integer.toString(awayTeam.getStat("1")));
			final TextView Away2 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAway2);
			Away2.setText(Integer.toString(awayTeam.getStat("2")));
			final TextView Away3 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAway3);
			Away3.setText(Integer.toString(awayTeam.getStat("3")));
			final TextView AwayTotal = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayTotal);
			AwayTotal.setText(Integer.toString(awayTeam.score));
			
			final TextView Home1 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHome1);
			Home1.setText(Integer.toString(homeTeam.getStat("1")));
			final TextView Home2 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHome2);
			Home2.setText(Integer.toString(homeTeam.getStat("2")));
			final TextView Home3 = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHome3);
			Home3.setText(Integer.toString(homeTeam.getStat("3")));
			final TextView HomeTotal = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeTotal);
			HomeTotal.setText(Integer.toString(homeTeam.score));
			
			// OT and/or SO
			final TextView OT = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewOT);
			final TextView SO = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewSO);
			final TextView AwayOT = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayOT);
			final TextView HomeOT = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeOT);
			// Without a shootout, the last period's name is both the stat key and the column
			// header, so a last period of "OT" reads the "OT" stat and labels the column "OT".
			// With a shootout, the "OT" stat is used and the header keeps its layout text.
			if (game.isOvertime()) {
				if (!game.isShootout()) {
					String period = game.getLastPeriod();
					AwayOT.setText(Integer.toString(awayTeam.getStat(period)));
					HomeOT.setText(Integer.toString(homeTeam.getStat(period)));
					OT.setText(period);
				} else {
					AwayOT.setText(Integer.toString(awayTeam.getStat("OT")));
					HomeOT.setText(Integer.toString(homeTeam.getStat("OT")));
				}
				OT.setVisibility(View.VISIBLE);
				AwayOT.setVisibility(View.VISIBLE);
				HomeOT.setVisibility(View.VISIBLE);
			} else {
				OT.setVisibility(View.GONE);
				AwayOT.setVisibility(View.GONE);
				HomeOT.setVisibility(View.GONE);
			}
			
			final TextView AwaySO = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwaySO);
			final TextView HomeSO = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeSO);
			// The shootout column is shown or hidden independently of the overtime column.
			if (game.isShootout()) {
				AwaySO.setText(Integer.toString(awayTeam.getStat("SO")));
				HomeSO.setText(Integer.toString(homeTeam.getStat("SO")));
				SO.setVisibility(View.VISIBLE);
				AwaySO.setVisibility(View.VISIBLE);
				HomeSO.setVisibility(View.VISIBLE);
			} else {
				SO.setVisibility(View.GONE);
				AwaySO.setVisibility(View.GONE);
				HomeSO.setVisibility(View.GONE);
			}
			
			// Shots, Power Plays, PP Goals
			final TextView AwayShots = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayShots);
			AwayShots.setText(Integer.toString(awayTeam.shots));
			final TextView HomeShots = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeShots);
			HomeShots.setText(Integer.toString(homeTeam.shots));
			
			final TextView AwayPPOps = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayPPOps);
			AwayPPOps.setText(Integer.toString(awayTeam.powerPlayOpportunities));
			final TextView HomePPOps = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomePPOps);
			HomePPOps.setText(Integer.toString(homeTeam.powerPlayOpportunities));
			
			final TextView AwayPPGoals = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayPPGoals);
			AwayPPGoals.setText(Integer.toString(awayTeam.powerPlayGoals));
			final TextView HomePPGoals = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomePPGoals);
			HomePPGoals.setText(Integer.toString(homeTeam.powerPlayGoals));

			// Button to buy tickets if game is not finished...
			final ImageButton btnTickets = (ImageButton)GameDetailsFragment.this.activity.findViewById(R.id.ButtonTicketsUrl);
			// The button is hidden for finished games or an empty tickets URL. getTicketsUrl must
			// not return null here.
			if (game.isFinished() || game.getTicketsUrl().isEmpty()) {
				btnTickets.setVisibility(View.GONE);
			} else {
				btnTickets.setVisibility(View.VISIBLE);
				btnTickets.setEnabled(true);
				btnTickets.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						
						// The URL is read from the game when the button is tapped and opened with
						// ACTION_VIEW by whatever app handles it.
						intent.setData(Uri.parse(game.getTicketsUrl()));
						GameDetailsFragment.this.startActivity(intent);
					}
					
				});
			}
			
			final TextView awayCode = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewAwayCode);
			awayCode.setText(awayTeam.getDisplayName());
			final TextView homeCode = (TextView)GameDetailsFragment.this.activity.findViewById(R.id.TextViewHomeCode);
			homeCode.setText(homeTeam.getDisplayName());
			
			// Scoring Summary section
			final TableLayout scoringTable = (TableLayout)GameDetailsFragment.this.activity.findViewById(R.id.ScoringSummaryTableLayout);
			
			// The goal's id doubles as its row's view id. On a refresh, only goals without a row
			// yet are added, in list order.
			for (int i = 0; i < game.getGoals().size(); i++) {
				final Goal g = game.getGoals().get(i);
				
				// Goals already shown are found by their id and skipped
				if (scoringTable.findViewById(g.getId()) == null) {
					LayoutInflater inflater = LayoutInflater.from(GameDetailsFragment.this.activity.getApplicationContext());
					
					// With a null root, the row's XML layout params are not applied. addView then
					// gives the row the table's default params.
					View newGoalLayout = inflater.inflate(R.layout.scoring_detail, null, false);
					
					newGoalLayout.setId(g.getId());
					ImageView scoringImage = (ImageView) newGoalLayout.findViewById(R.id.ImageViewScoringTeam);
					
					Drawable scoringDrawable;
					// A goal whose team id is not the home team's gets the away logo.
					if (g.getTeamId() == homeTeam.getTeamId()) {
						scoringDrawable = homeTeam.getLogo();
					} else {
						scoringDrawable = awayTeam.getLogo();
					} 
					
					if (scoringDrawable != null && scoringImage != null) {
						scoringImage.setImageDrawable(scoringDrawable);
					}
					
					TextView scoringPeriod = (TextView) newGoalLayout.findViewById(R.id.TextViewGoalPeriod);
					scoringPeriod.setText(g.getPeriod());
					
					TextView scoringTime = (TextView) newGoalLayout.findViewById(R.id.TextViewGoalTime);
					scoringTime.setText(g.getTime());
					TextView scoringPlayer = (TextView) newGoalLayout.findViewById(R.id.TextViewGoalPlayer);
					scoringPlayer.setText(g.getScorer());
					
					TextView scoringAwayGoals = (TextView) newGoalLayout.findViewById(R.id.TextViewAwayGoals);
					scoringAwayGoals.setText(Integer.toString(g.getAwayGoals()));
					TextView scoringHomeGoals = (TextView) newGoalLayout.findViewById(R.id.TextViewHomeGoals);
					scoringHomeGoals.setText(Integer.toString(g.getHomeGoals()));
					
					scoringTable.addView(newGoalLayout);
				}					
			}
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// A missing "GameID" extra reads as 0. A new load starts each time the view is created, and
		// onDestroyView cancels it.
		this.activity = (GameDetailsActivity)getActivity();
		
        // Keep a reference to the game id
        this.gameId = this.activity.getIntent().getIntExtra("GameID", 0);
        this.gameDate = this.activity.getIntent().getStringExtra("GameDate");
            
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.gamedetails, container, false);
        // A task is started only once a view exists to fill.
        if (view != null) {
        	gameTask = new LoadGameTask();
        	gameTask.execute();
        }
        return view;
	}
	
	/**
	 * The view's load ends with it, so no result reaches a fragment that has left its activity.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) also makes applyProgress skip any published game, so a late result does not
		// fill views. gameTask is non-null here whenever onCreateView inflated a view.
		gameTask.cancel(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.gameinfo_update_menu_item:
    		// Each refresh starts a new task and points gameTask at it. Goal rows already shown
    		// stay, and only new goals are appended.
    		gameTask = new LoadGameTask();
    		gameTask.execute();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for this fragment's onOptionsItemSelected to receive the refresh item.
        this.setHasOptionsMenu(true);
    }
}
