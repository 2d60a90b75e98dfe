package com.obdetec.ahlscoretracker.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.ApiUrls;
import com.obdetec.ahlscoretracker.ConnectivityHelper;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerActivity;
import com.obdetec.ahlscoretracker.TeamInfoActivity;
import com.obdetec.games.Team;
import com.obdetec.games.TeamLoader;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of active teams; tapping a team name opens TeamInfoActivity with that team in the intent.
 */
public class TeamListFragment extends ListFragment {
    
    TeamAdapter                 teamAdapter;
 	Context    					context;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context must be set before a TeamAdapter is constructed, because its constructor
        // inflates with it and checks connectivity with it.
        context = getActivity().getApplicationContext();
        
        // Add a dividing line between list items
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        getListView().setDivider(divider);
        getListView().setDividerHeight(1);
        getListView().setCacheColorHint(ContextCompat.getColor(context, android.R.color.transparent));   
    }
    
 
    /** Called when the fragment is created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each new adapter starts a new load; teamAdapter is passed to setListAdapter only in showResult,
        // after a successful load.
        teamAdapter = new TeamAdapter();
    }

    /**
     * The load that onResume started ends here, so no result reaches a list that has left its
     * activity; the next onResume loads again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (teamAdapter.loadTask != null)
            teamAdapter.loadTask.cancel(true);
    }

    
    /**
     * This class is used to hold the UI elements needed to display the data.  This
     * model allows for the "expensive" call to findViewById to only be done the 
     * first time a row is called.
     */
    public class ViewHolder {
        TextView teamName;
    }

        
    private class TeamAdapter extends BaseAdapter {
        
        private LayoutInflater 				inflater;
        /**
         * The background addAll and the UI-thread reads in getCount and getItem share this list
         * without locking, which CopyOnWriteArrayList allows.
         */
        private CopyOnWriteArrayList<Team> 	teams;
        LoadTeamsTask 						loadTask;
        
    	/**
    	 * The constructor for this adapter loads the list of teams using the
    	 * LoadTeamsTask background task, which is a subclass of AsyncTask.
    	 */
    	public TeamAdapter() {
        	inflater = LayoutInflater.from(context);
            teams = new CopyOnWriteArrayList<Team>();
            loadTeams();

    	}
    	
    	public void loadTeams() {
			// With no connection no task runs, so the team list stays empty and only the Snackbar
			// appears.
			if (ConnectivityHelper.getConnectivityStatus(context) == ConnectivityHelper.NOT_CONNECTED)
			{
				Snackbar.make(getActivity().findViewById(R.id.teamListCoordinatorLayout), "No Network Connection.", Snackbar.LENGTH_LONG).show();
			}
			else {
		    	loadTask = new LoadTeamsTask();
		    	loadTask.execute();
			}
    	}
    	
		@Override
        public int getCount() {
            return teams.size();
        }
    
        @Override
        public Object getItem(int i) {
            return teams.get(i);
        }
    
        @Override
        public long getItemId(int i) {
            return i;
        }
    
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            
            /*
             * Use the ViewHolder class to hold data, so the call to findViewById
             * is more efficient
             * */
            /* If there is no view with a holder, inflate a new xml layout for this list item */
            if (view == null || view.getTag() == null) {
                // With a null parent, the layout params on the root of teamlistitem are ignored.
                view = inflater.inflate(R.layout.teamlistitem, null);
                holder = new ViewHolder();
                
                //find and store a reference to the views
                holder.teamName     = (TextView) view.findViewById(R.id.TextViewTeam);
   
                //store the view holder with the view
                view.setTag(holder);
            }
            else {  
                //Use the existing layout
                holder = (ViewHolder) view.getTag();
            } 
            
            final Team team = (Team) getItem(i);
            
            holder.teamName.setText(team.getName());
            
            //Set the logo for the TextView
            DisplayMetrics metrics = new DisplayMetrics(); 
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            
        	float scale = metrics.density; 
        	
        	//scale the team logo for display
    		BitmapDrawable drawable = (BitmapDrawable) team.getLogo();
    		// A team without a logo shows its name alone.
    		Bitmap logoBitmap = drawable == null ? null : drawable.getBitmap();

    		//get the resources from the activity
    		Resources r = getActivity().getResources();
    		// The logo is scaled to 35 dp square, truncated to whole pixels: density 2.0 gives 70
    		// x 70 and 1.5 gives 52 x 52. This runs on every bind, recycled rows included.
    		Bitmap bitmapResized = logoBitmap == null ? null : Bitmap.createScaledBitmap(logoBitmap, (int) (35 * scale), (int) (35 * scale), true);
    		BitmapDrawable bdrawable = bitmapResized == null ? null : new BitmapDrawable(r, bitmapResized);
    		
    		holder.teamName.setCompoundDrawablesWithIntrinsicBounds(bdrawable, null, null, null);

            // A new listener replaces the old one on each bind, so a recycled row opens the team
            // it now shows.
            holder.teamName.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    
                    Intent intent = new Intent(context, TeamInfoActivity.class);

                    //Add the team to the intent and pass it to the new activity
                    intent.putExtra("Team", team);
                    startActivity(intent);
                }
                
            });
                    
            //Save the information for later 
            view.setTag(holder);
 
            return view;
        }
       
        /**
         * This task is used to load the list of teams whose data will be used in this adapter.
         *
         */
        private class LoadTeamsTask extends AsyncTask<Object, Object, Boolean>{

    		@Override
    		protected void onPreExecute() {
    			// Runs on the UI thread before doInBackground, so each load starts from an empty
    			// list.
    			teams = new CopyOnWriteArrayList<Team>();
    		}
    		
    		/**
    		 * This method is responsible for loading the team data off the UI thread.  
    		 * Once it completes, the result is handed to the main UI thread via 
    		 * the onPostExecute method so that the UI can be updated.
    		 */
    		protected Boolean doLoadTeams(Object... args) {
    			if (teams == null) {
    				teams = new CopyOnWriteArrayList<Team>();
    			}
  
            	//Get the stored registration id for the device, which is passed to the loader.
            	String registrationId 				= ScoreTrackerActivity.loadPreference(context, "GCMRegistrationId", "");
            	
    			TeamLoader loader = new TeamLoader(context, registrationId);
    			
    			boolean success = loader.loadTeams(ApiUrls.activeTeamsUrl);
    			
        		if (success) {
        			// Teams are added only on success; a failed load leaves the list as it was.
        			teams.addAll(loader.getTeams());
        		}
        		
        		return success;
    		}
    		
    		/**
    		 * Called from onPostExecute on the UI thread, so it may touch views.
    		 */
    		protected void showResult(Boolean result) {
    			if (!result) { 
    				Snackbar.make(getActivity().findViewById(R.id.teamListCoordinatorLayout), "Error Retrieving Team List", Snackbar.LENGTH_LONG).show();
    			}
    			else {
    				setListAdapter(teamAdapter);
    			}
    		}
    
    		@Override
    		protected Boolean doInBackground(Object... args) {
    			
    			// Runs on a background thread, so nothing reached from here may touch views.
    			return doLoadTeams(args);
    		}
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			showResult(result);
    		}
        }
    }
}
