/*
 * Downloads the team list through JsonFetcher and turns each entry of its Teams array into a Team,
 * collecting them in the list that getTeams returns. loadTeams returns false when nothing comes
 * back, or when an expected key is missing or has the wrong type. Every key read below must be
 * present in each team object, because getString, getInt and getBoolean throw JSONException when a
 * key is absent.
 */
package com.obdetec.games;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamLoader {
	JsonFetcher api = new JsonFetcher();
	String deviceId;
	Context context;
	
	/**
	 * Grows with each loadTeams call and is never cleared here, so loading twice returns both
	 * batches. Teams built before a parse error stay in the list.
	 */
	ArrayList<Team> teams;
	
	public TeamLoader(Context context, String deviceId) {
		this.context = context;
		this.deviceId = deviceId;
		teams = new ArrayList<Team>();
	}
	
	public Boolean loadTeams(String url) {		
		JSONObject teamsJson = api.fetchJson(url, deviceId, null);
				
		if (teamsJson == null) {
            Log.d(GameTimes.logTag, "TeamList jason in null, DeviceId: " + deviceId + ", Url: " + url);
			return false;
        }

		try {
			JSONArray teamsArray = teamsJson.getJSONArray( "Teams" );

			for (int i = 0; i < teamsArray.length(); i++) {			
				JSONObject teamObject = teamsArray.getJSONObject(i);
				Team team = new Team(context);

				team.setTeamId(teamObject.getInt("TeamID"));
				team.setLogoFromBase64(teamObject.getString("TeamLogo"));
				team.setNameAndShortName(teamObject.getString("Name"), teamObject.getString("ShortName"));
				team.setFacebookLink(teamObject.getString("FacebookLink"));
				team.setTwitterLink(teamObject.getString("TwitterLink"));
				team.setYoutubeLink(teamObject.getString("YouTubeLink"));
				team.setInstagramLink(teamObject.getString("InstagramLink"));
				team.setPinterestLink(teamObject.getString("PintrestLink"));
				team.setHomePageLink(teamObject.getString("HomePageLink"));
				team.setNotificationTeam(teamObject.getBoolean("NotificationTeam"));
                team.setGameStarted(teamObject.getBoolean("GameStarted"));
                team.setPeriodEnd(teamObject.getBoolean("PeriodEnd"));
                team.setScoreChange(teamObject.getBoolean("ScoreChange"));
                team.setGameEnd(teamObject.getBoolean("GameEnd"));
                team.setScheduleUrl(teamObject.getString("ScheduleUrl"));
                team.setRosterUrl(teamObject.getString("RosterUrl"));

				teams.add(team);
			}	
		} catch (JSONException e) {
			Log.e(GameTimes.logTag, "Error parsing teams data " + e.toString());
			return false;
		}

		return true;
	}
		
	public ArrayList<Team> getTeams() {
		return teams;
	}
}
