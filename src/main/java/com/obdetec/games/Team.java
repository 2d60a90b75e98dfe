/*
 * Holds one team's identity, links, notification switches, logo and per-game counters. TeamLoader
 * fills a new instance from the server's JSON, decoding the logo from Base64. The object can be
 * passed between Android components as a Parcelable, which writes and reads its fields in one
 * fixed order. Named stats live in a map that returns 0 for unknown keys. Marking a team as a
 * favorite writes to the local team database and then reloads the shared favorite id list in
 * GameTimes.
 */
package com.obdetec.games;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.obdetec.teams.database.TeamDatabase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable team record. Only the fields handled in writeToParcel survive a Parcel round trip;
 * the counters, logoUrl, displayName, context and database come back at their defaults, and the
 * stats empty.
 */
public class Team implements Parcelable {
	/**
	 * These public counters have no accessors in this class, and none of them is written to the
	 * Parcel.
	 */
	public int wins;
	public int losses;
	public int overtimeLosses;
	public int points;
	public int score;
	public int powerPlayGoals;
	public int powerPlayOpportunities;
	public int shots;

	private String name;
	private String city;
	private Map<String, Integer> stats;
	private int teamId;
	private String shortName;
	/**
	 * Null until setLogoFromBase64 or the Parcel constructor sets it; getLogo returns it as it is.
	 */
	private BitmapDrawable logo;
    /**
     * Boxed flags that stay null until set. writeToParcel calls toString on each one, so all five
     * must be set before the team is parcelled.
     */
    private Boolean notificationTeam;
    private Boolean gameStarted;
    private Boolean periodEnd;
    private Boolean scoreChange;
    private Boolean gameEnd;
	/**
	 * Used only by setFavorite to open the database. A team rebuilt from a Parcel has no context
	 * until setContext is called.
	 */
	Context context;

	private String facebookLink;
	private String twitterLink;
	private String youtubeLink;
	private String instagramLink;
	private String pinterestLink;
	private String homePageLink;
	private String logoUrl;
	private String displayName;
    private String scheduleUrl;
    private String rosterUrl;

    private TeamDatabase database;

    public Team(Context context) {
        this.context = context;
        stats = new HashMap<String, Integer>();
    }
    
    public void setLogoFromBase64(String encodedImageString) {
    	// Base64.decode throws IllegalArgumentException if the text is not valid Base64.
    	byte[] imageAsBytes = Base64.decode(encodedImageString.getBytes(), Base64.DEFAULT);
    	InputStream inputStream = new ByteArrayInputStream(imageAsBytes);
    	logo = (BitmapDrawable) BitmapDrawable.createFromStream(inputStream, "teamImage");
    }
    
    public void putStat(String stat, int value) {
        stats.put(stat, value);	
    }
	
	public int getStat(String stat) {
		// An absent key reads as 0, so to callers a missing stat looks the same as a stat of 0.
		if (stats.containsKey(stat))
			return stats.get(stat);
		
		return 0;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	
	public int getTeamId() {
		return teamId;
	}
	
	public void setNameAndShortName(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}
	
	public void setCity(String city) {
		this.city = city;
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}
	
	public Drawable getLogo() {
		return logo;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	private Team(Parcel in) {
		// Each read here must match the write in writeToParcel in both type and position, so a new
		// field has to be added at the same point in both methods.
		stats = new HashMap<String, Integer>();
		teamId = in.readInt();
		name = in.readString();
		shortName = in.readString();
		facebookLink = in.readString();
		twitterLink = in.readString();
		youtubeLink = in.readString();
		instagramLink = in.readString();
		pinterestLink = in.readString();
		homePageLink = in.readString();
		// The booleans travel as "true"/"false" strings; Boolean.valueOf turns anything other than
		// "true" in any case, including null, into false.
		notificationTeam = Boolean.valueOf(in.readString());
        gameStarted = Boolean.valueOf(in.readString());
        periodEnd = Boolean.valueOf(in.readString());
        scoreChange = Boolean.valueOf(in.readString());
        gameEnd = Boolean.valueOf(in.readString());
        scheduleUrl = in.readString();
        rosterUrl = in.readString();

		Bitmap bitmap = in.readParcelable(this.getClass().getClassLoader());
		// A team parcelled without a logo reads back a null bitmap but still gets a
		// BitmapDrawable, so getLogo is not null after a round trip.
		logo = new BitmapDrawable(Resources.getSystem(), bitmap);
	}
	
	/**
	 * Parcelable requires this public static field; its two interface methods only delegate to
	 * createTeam and createTeamArray.
	 */
	public static final Parcelable.Creator<Team> CREATOR
	= new Parcelable.Creator<Team>() {
		public Team createTeam(Parcel in) {
			return new Team(in);
		}
		
		public Team[] createTeamArray(int size) {
			return new Team[size];
		}
		
		@Override
		public Team createFromParcel(Parcel in) {
			return createTeam(in);
		}
		
		@Override
		public Team[] newArray(int size) {
			return createTeamArray(size);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(teamId);
		parcel.writeString(name);
		parcel.writeString(shortName);
		parcel.writeString(facebookLink);
		parcel.writeString(twitterLink);
		parcel.writeString(youtubeLink);
		parcel.writeString(instagramLink);
		parcel.writeString(pinterestLink);
		parcel.writeString(homePageLink);
        parcel.writeString(notificationTeam.toString());
        parcel.writeString(gameStarted.toString());
        parcel.writeString(periodEnd.toString());
        parcel.writeString(scoreChange.toString());
        parcel.writeString(gameEnd.toString());
		parcel.writeString(scheduleUrl);
		parcel.writeString(rosterUrl);
		// The logo bitmap goes last, matching the final read in the Parcel constructor; a team
		// without a logo writes null.
		parcel.writeParcelable(logo == null ? null : logo.getBitmap(), flags);
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getFacebookLink() {
		return facebookLink;
	}

	public String getTwitterLink() {
		return twitterLink;
	}

	public String getYoutubeLink() {
		return youtubeLink;
	}

	public String getInstagramLink() {
		return instagramLink;
	}

	public String getPinterestLink() {
		return pinterestLink;
	}

	public String getHomePageLink() {
		return homePageLink;
	}

	public void setFacebookLink(String facebookLink) {
		this.facebookLink = facebookLink;
	}

	public void setTwitterLink(String twitterLink) {
		this.twitterLink = twitterLink;
	}

	public void setYoutubeLink(String youtubeLink) {
		this.youtubeLink = youtubeLink;
	}

	public void setInstagramLink(String instagramLink) {
		this.instagramLink = instagramLink;
	}

	public void setPinterestLink(String pinterestLink) {
		this.pinterestLink = pinterestLink;
	}

	public void setHomePageLink(String homePageLink) {
		this.homePageLink = homePageLink;
	}

	public String getDisplayName() {
		return displayName;
	}

    public void setFavorite(boolean isFavorite){
        // A new TeamDatabase is created on each call; its methods close the helper when they
        // finish.
        database = new TeamDatabase(context);

        // Stored in the favoriteteam column as 1 for true and 0 for false.
        int fav = 0;
        if(isFavorite){
            fav = 1;
        }

        database.updateFavorite(teamId, fav);
        // Reloads the whole favorite list from the database right after the write, so
        // GameTimes.favoriteTeamIds includes this change.
        GameTimes.favoriteTeamIds = database.getFavoriteTeamIds();
    }

    public Boolean getNotificationTeam() {
        return notificationTeam;
    }

    public void setNotificationTeam(Boolean notificationTeam) {
        this.notificationTeam = notificationTeam;
    }

    public Boolean getGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(Boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public Boolean getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(Boolean periodEnd) {
        this.periodEnd = periodEnd;
    }

    public Boolean getScoreChange() {
        return scoreChange;
    }

    public void setScoreChange(Boolean scoreChange) {
        this.scoreChange = scoreChange;
    }

    public Boolean getGameEnd() {
        return gameEnd;
    }

    public void setGameEnd(Boolean gameEnd) {
        this.gameEnd = gameEnd;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getScheduleUrl() {
        return scheduleUrl;
    }

    public void setScheduleUrl(String scheduleUrl) {
        this.scheduleUrl = scheduleUrl;
    }

    public String getRosterUrl() {
        return rosterUrl;
    }

    public void setRosterUrl(String rosterUrl) {
        this.rosterUrl = rosterUrl;
    }
}
