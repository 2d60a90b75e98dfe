package com.obdetec.ahlscoretracker.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.R;
import com.obdetec.games.Game;
import com.obdetec.games.GameList;

/**
 * Adapter for the RecyclerView on the GameList screen.  It handles games, section headers and a
 * "no games" message, so it has three different view holder types.
 *
 */
public class GameListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * The constructor replaces this empty list; setGames stores the given reference without
	 * copying it.
	 */
	private GameList						games = new GameList();

	private LayoutInflater 					inflater;
	Context 								context;
	
	/**
	 * Constructor
	 * 
	 * @param context - the context to use for this adapter
	 * @param games - the GameList holding the games to be used in this adapter.
	 */
	public GameListAdapter(Context context, GameList games) {
		this.context 		= context;
		this.inflater 		= LayoutInflater.from(context);
		setGames(games);
	}

	
	/**
	 * Helper method to bind the appropriate GameList item data to the given GameViewHolder.
	 * 
	 * @param gameHolder - the GameViewHolder instance with which to bind the item data.
	 * @param game - the Game whose data should be bound to the gameHolder
	 */
	private void bindGameViewHolder(GameViewHolder gameHolder, Game game) {
		// Holders are recycled, so every text, typeface and visibility set below stays on the view
		// until a later bind overwrites it.
		gameHolder.homeTeamName.setText(game.getTeam("HOME").getName());
		
		Drawable logo = game.getTeam("HOME").getLogo();
		gameHolder.homeTeamLogo.setImageDrawable(logo);	
		gameHolder.awayTeamName.setText(game.getTeam("AWAY").getName());
		
		logo = game.getTeam("AWAY").getLogo();
		gameHolder.awayTeamLogo.setImageDrawable(logo);
		
		int awayScore = game.getTeam("AWAY").score;
		int homeScore = game.getTeam("HOME").score;
		gameHolder.awayScore.setText(Integer.toString(awayScore));
		gameHolder.homeScore.setText(Integer.toString(homeScore));

		
		//if the game is finished, bold the team that won
		if (game.isFinished()){
			if (awayScore > homeScore) {
				gameHolder.awayTeamName.setTypeface(null, Typeface.BOLD);
				gameHolder.awayScore.setTypeface(null, Typeface.BOLD);
				gameHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
				gameHolder.homeScore.setTypeface(null, Typeface.NORMAL);
			}
			else if (homeScore > awayScore) {
				gameHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
				gameHolder.awayScore.setTypeface(null, Typeface.NORMAL);
				gameHolder.homeTeamName.setTypeface(null, Typeface.BOLD);
				gameHolder.homeScore.setTypeface(null, Typeface.BOLD);
			}
		}
		else {
			//un-bold the names
			gameHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
			gameHolder.awayScore.setTypeface(null, Typeface.NORMAL);
			gameHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
			gameHolder.homeScore.setTypeface(null, Typeface.NORMAL);
		}
		
		//get the size of the home team score to match the clock to it.
		gameHolder.timeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameHolder.homeScore.getTextSize());
		
		// Status checks below compare getStatus() case-insensitively, while the SO check uses the
		// display status instead.
		String status = game.getDisplayStatus();
		String timeLeft = game.getDisplayClock();
	
		//depending on the game state, hide the period or the time left TextView
		if (game.isFinished()) {
			// Visibility changes persist on recycled holders, so each branch shows the fields it
			// uses.
			gameHolder.period.setVisibility(View.VISIBLE);
			gameHolder.timeLeft.setVisibility(View.GONE);
			
			//put each word of the status on its own line
			gameHolder.period.setText(status.replace(" ", "\n"));
		}
		else if ("SCHEDULED".equalsIgnoreCase(game.getStatus())) {
			gameHolder.period.setVisibility(View.GONE);
			gameHolder.timeLeft.setVisibility(View.VISIBLE);
			gameHolder.timeLeft.setText(timeLeft);
			
		}
		else if ("Postponed".equalsIgnoreCase(game.getStatus())) {
			gameHolder.period.setVisibility(View.VISIBLE);
			gameHolder.period.setText("PPD");
			gameHolder.timeLeft.setVisibility(View.GONE);
		}
		else {
			//Otherwise, show the period label
			gameHolder.period.setVisibility(View.VISIBLE);
			gameHolder.period.setText(status);
			
			//for the SO state, hide the time left field
			if ("SO".equalsIgnoreCase(status)) {
				gameHolder.timeLeft.setVisibility(View.GONE);
			}
			
			//otherwise show the time remaining in the current period
			else {
				gameHolder.timeLeft.setVisibility(View.VISIBLE);
				gameHolder.timeLeft.setText(timeLeft);
			}
		}	
	}
	
	/**
	 * Return the count of children in this adapter.
	 */
	@Override
	public int getItemCount() {
		return getGames().size();
	}


	/**
	 * Return the itemViewType of the game at the given position.
	 */
	@Override
	public int getItemViewType(int position) {
		// The game id doubles as the view type: 0, 1 and 2 are section headers, 3 is the no-games
		// row, and any other id is a real game. A game whose id were 0 to 3 would be drawn as a
		// header or message.
		return getGames().get(position).getGameId();
	}


	/**
	 * Create a new ViewHolder for this adapter.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		
		RecyclerView.ViewHolder holder = null;
		switch(viewType) {
		// These cases must match the switch in the bind method below, which casts the holder
		// according to the same id; a mismatch throws ClassCastException.
		case 0:
			View favoritesHeader = inflater.inflate(R.layout.gameinfosectionheader, viewGroup, false);
			holder = new SectionHeaderViewHolder(favoritesHeader);
			break;
		case 1:
			View inProgressHeader = inflater.inflate(R.layout.gameinfosectionheader, viewGroup, false);
			holder = new SectionHeaderViewHolder(inProgressHeader);
			break;
		case 2:
			View scheduledHeader = inflater.inflate(R.layout.gameinfosectionheader, viewGroup, false);
			holder = new SectionHeaderViewHolder(scheduledHeader);
			break;
		case 3:
			View noGamesRow = inflater.inflate(R.layout.nogamestext, viewGroup, false); //no games found
			holder = new NoGamesViewHolder(noGamesRow);
			break;
		default:
			View gameRow = inflater.inflate(R.layout.gamelist_item, viewGroup, false);
			holder = new GameViewHolder(gameRow);
		}
		
		return holder;
		
	}


	/**
	 * Bind the data from the game at position i to the viewHolder
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		
		//headers and the no-games message use fixed type values; everything else is a game
		Game game = getGames().get(i);
		// Switches on the same value the view-type method returns, so each cast matches the holder
		// created for that type.
		switch (game.getGameId()) {
		case 0:
			((SectionHeaderViewHolder) viewHolder).headerText.setText(R.string.settings_item_favteams);
			break;
		case 1:
			((SectionHeaderViewHolder) viewHolder).headerText.setText(R.string.gamesinProgress);
			break;
		case 2:
			((SectionHeaderViewHolder) viewHolder).headerText.setText(R.string.scheduledgames);
			break;
		case 3:
			((NoGamesViewHolder) viewHolder).noGamesText.setText(R.string.no_games_found);
			break;
		default:
			bindGameViewHolder((GameViewHolder)viewHolder, game);
			break;
		}
		
		
	}
	
	/**
	 * @param games the games to set
	 */
	public void setGames(GameList games) {
		// Nothing here refreshes the RecyclerView; a caller that swaps the list must trigger the
		// refresh itself.
		this.games = games;
	}


	/**
	 * @return the games
	 */
	public GameList getGames() {
		return games;
	}

	/**
	 * ViewHolder used to hold the UI elements needed to display a game in this adapter.
	 */
	class GameViewHolder extends RecyclerView.ViewHolder {
	    
		ImageView 		homeTeamLogo;
		ImageView 		awayTeamLogo;
	    TextView 	    homeTeamName;
	    TextView 	    awayTeamName;
	    TextView 	    period;
	    TextView     	timeLeft;
	    TextView 	    homeScore;
	    TextView 	    awayScore;
	    
		/**
		 * Each id must exist in gamelist_item, or findViewById returns null and binding throws
		 * NullPointerException.
		 */
		public GameViewHolder(View itemView) {
			super(itemView);
			this.homeTeamName	= (TextView) itemView.findViewById(R.id.TextViewHomeTeam);
			this.homeTeamLogo	= (ImageView) itemView.findViewById(R.id.ImageViewHomeTeamLogo);
			this.awayTeamName	= (TextView) itemView.findViewById(R.id.TextViewAwayTeam);
			this.awayTeamLogo	= (ImageView) itemView.findViewById(R.id.ImageViewAwayTeamLogo);
			this.awayScore		= (TextView) itemView.findViewById(R.id.TextViewAwayScore);
			this.homeScore		= (TextView) itemView.findViewById(R.id.TextViewHomeScore);
			this.period			= (TextView) itemView.findViewById(R.id.TextViewPeriod);
			this.timeLeft		= (TextView) itemView.findViewById(R.id.TextViewTimeLeft);
	    }
	}
	
	/**
	 * Holder shared by view types 0, 1 and 2; all use gameinfosectionheader and differ only in the
	 * bound string.
	 */
	class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
	    
	    TextView headerText;
	    
	    public SectionHeaderViewHolder(View view) {
	    	super(view);
	    	this.headerText = (TextView) view.findViewById(R.id.TextViewSectionHeader);
	    }
	}
	
	/**
	 * Holder for view type 3, the no-games row.
	 */
	class NoGamesViewHolder extends RecyclerView.ViewHolder {
	    
	    TextView noGamesText;
	    
	    public NoGamesViewHolder(View view) {
	    	super(view);
	    	this.noGamesText = (TextView) view.findViewById(R.id.TextViewNoGames);
	    }
	}
	

}
