/*
 * Fetches game data as JSON, turns each entry into a Game with its two Teams, and files the games
 * into five lists: all games, favorites, finished, in progress and scheduled. loadGames sends the
 * user's favorite team ids as a header, then parses each section of the response in turn.
 * getAllGames later rebuilds the main list from the four category lists. The quick flag skips
 * venue, goals, logos and per-team statistics, so those stay unset after a quick load. loadGames
 * only adds to the lists, and only getAllGames clears one, the main list.
 */
package com.obdetec.games;

import android.content.Context;
import android.util.Log;

import com.obdetec.teams.database.TeamDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRepository {
    private Context context;

    /**
     * One fetcher serves every load; its only state is the static last response.
     */
    private JsonFetcher jsonFetcher = new JsonFetcher();

    private GameList games = new GameList();
    private GameList favoriteGames = new GameList();
    private GameList finalGames = new GameList();
    private GameList inProgressGames = new GameList();
    private GameList scheduledGames = new GameList();

    public GameRepository(Context context) {
        this.context = context;
    }

    /**
     * Every key read here must be present, or the getter throws JSONException, which reaches
     * loadGames and fails the whole load.
     */
    private Game parseGame(JSONObject oGame, boolean quick) throws JSONException {
        Game game = new Game();

        game.setGameId(oGame.getInt("GameID"));

        game.setPeriod(oGame.getString("GamePeriod"));
        game.setStartTime(oGame.getString("GameStartTime"));
        game.setClock(oGame.getString("GameClock"));
        game.setStatus(oGame.getString("GameStatus"));
        game.setFinished(oGame.getBoolean("IsFinal"));
        game.setStarted(oGame.getBoolean("IsStarted"));
        game.setOvertime(oGame.getBoolean("IsOT"));
        game.setShootout(oGame.getBoolean("IsShootout"));
        game.setGameLength(oGame.getString("GameLength"));
        game.setTimeZone(oGame.getString("TimeZone"));
        game.setLastPeriod(oGame.getString("LastPeriod"));
        game.setReportUrl(oGame.getString("ReportUrl"));
        game.setSummaryUrl(oGame.getString("SummaryUrl"));

        // Full detail only: venue data and the goal list, with each goal becoming one addGoal call
        // in array order.
        if (!quick) {
            game.setAttendance(oGame.getString("Attendance"));
            game.setVenue(oGame.getString("Venue"));
            game.setVenueLocation(oGame.getString("VenueLocation"));
            game.setTicketsUrl(oGame.getString("TicketsUrl"));

            JSONArray oGoals = oGame.getJSONArray("Goals");
            for (int goal = 0; goal < oGoals.length(); goal++) {
                JSONObject oGoal = oGoals.getJSONObject(goal);
                game.addGoal(oGoal.getInt("GoalId"), oGoal.getInt("TeamId"), oGoal.getInt("PeriodId"), oGoal.getString("Player"), oGoal.getString("Period"), oGoal.getString("Time"), oGoal.getInt("HomeTeamGoals"), oGoal.getInt("AwayTeamGoals"));
            }
        }

        JSONObject oHomeTeam = oGame.getJSONObject("HomeTeam");
        final Team homeTeam = new Team(context);
        homeTeam.setTeamId(oHomeTeam.getInt("TeamID"));
        homeTeam.setDisplayName(oHomeTeam.getString("Code"));
        homeTeam.setNameAndShortName(oHomeTeam.getString("Name"), oHomeTeam.getString("ShortName"));
        homeTeam.setCity(oHomeTeam.getString("City"));
        homeTeam.score = oHomeTeam.getInt("Score");

        if (!quick) {
            // The logo and per-period goals are read only in a full load. Each PeriodGoals entry
            // is passed to putStat as a period name and a goal count.
            homeTeam.setLogoFromBase64(oHomeTeam.getString("TeamLogo"));

            JSONArray oHomeTeamPeriodGoals = oHomeTeam.getJSONArray("PeriodGoals");
            for (int period = 0; period < oHomeTeamPeriodGoals.length(); period++) {
                JSONObject oPeriodGoal = oHomeTeamPeriodGoals.getJSONObject(period);
                homeTeam.putStat(oPeriodGoal.getString("Period"), oPeriodGoal.getInt("Goals"));
            }

            homeTeam.powerPlayGoals = oHomeTeam.getInt("PowerPlayGoals");
            homeTeam.powerPlayOpportunities = oHomeTeam.getInt("PowerPlayOpportunities");

            homeTeam.shots = oHomeTeam.getInt("Shots");
        }

        game.setTeam("HOME", homeTeam);

        JSONObject oAwayTeam = oGame.getJSONObject("AwayTeam");
        final Team awayTeam = new Team(context);
        awayTeam.setTeamId(oAwayTeam.getInt("TeamID"));
        awayTeam.setDisplayName(oAwayTeam.getString("Code"));
        awayTeam.setNameAndShortName(oAwayTeam.getString("Name"), oAwayTeam.getString("ShortName"));
        awayTeam.setCity(oAwayTeam.getString("City"));
        awayTeam.score = oAwayTeam.getInt("Score");

        if (!quick) {
            awayTeam.setLogoFromBase64(oAwayTeam.getString("TeamLogo"));

            awayTeam.powerPlayGoals = oAwayTeam.getInt("PowerPlayGoals");
            awayTeam.powerPlayOpportunities = oAwayTeam.getInt("PowerPlayOpportunities");

            JSONArray oAwayTeamPeriodGoals = oAwayTeam.getJSONArray("PeriodGoals");
            for (int period = 0; period < oAwayTeamPeriodGoals.length(); period++) {
                JSONObject oPeriodGoal = oAwayTeamPeriodGoals.getJSONObject(period);
                awayTeam.putStat(oPeriodGoal.getString("Period"), oPeriodGoal.getInt("Goals"));
            }

            awayTeam.shots = oAwayTeam.getInt("Shots");
        }

        game.setTeam("AWAY", awayTeam);

        // A missing or blank start leaves startCalendar null, so the game's date falls back to the
        // current day.
        if (game.getStartTime() != null && !game.getStartTime().trim().isEmpty())
            game.parseStartTime();

        return game;
    }

    public GameList getGames() {
        return games;
    }

    /**
     * requestUrl is the full request URL. This blocks on the network, so call it off the main
     * thread. Returns false when the fetch fails or any game fails to parse; lists filled before
     * the failure keep their additions.
     */
    public Boolean loadGames(final String requestUrl, final boolean quick) {
        // The favorite ids are read from the database once and cached in the shared static list
        // for later loads.
        if (GameTimes.favoriteTeamIds == null) {
            final TeamDatabase database = new TeamDatabase(context);
            GameTimes.favoriteTeamIds = database.getFavoriteTeamIds();
        }

        // Joins the ids with commas, so ids 3, 7 and 12 give 3,7,12. With no favorites the string
        // stays empty and becomes null, and the header is then left off.
        String favs = "";
        for (int fav = 0; fav < GameTimes.favoriteTeamIds.size(); fav++) {
            favs = favs.concat(Integer.toString(GameTimes.favoriteTeamIds.get(fav)));
            if (fav != GameTimes.favoriteTeamIds.size() - 1)
                favs = favs.concat(",");
        }
        if (favs.isEmpty())
            favs = null;

        // A null device id leaves that header off, and a null result means the fetch or its parse
        // failed.
        JSONObject oReturn = jsonFetcher.fetchJson(requestUrl, null, favs);

        if (oReturn == null)
            return false;

        try {
            Integer iNumGames = oReturn.getInt("NumGames");
            games.setCount(iNumGames);

            // With zero games the other sections are not read, so the category lists keep whatever
            // they held.
            if (iNumGames == 0)
                return true;

            JSONArray gamesObject = oReturn.getJSONArray("Games");
            for (int i = 0; i < gamesObject.length(); i++) {
                final Game game = parseGame(gamesObject.getJSONObject(i), quick);
                games.add(game);
            }

            // Each section sets its list's count to the array length but appends the games, so a
            // second load adds to the games already there.
            JSONArray favoriteGamesObject = oReturn.getJSONArray("FavoriteTeamGames");
            favoriteGames.setCount(favoriteGamesObject.length());
            for (int i = 0; i < favoriteGamesObject.length(); i++) {
                final Game game = parseGame(favoriteGamesObject.getJSONObject(i), quick);
                favoriteGames.add(game);
            }

           JSONArray finalGamesObject = oReturn.getJSONArray("FinalGames");
            finalGames.setCount(finalGamesObject.length());
            for (int i = 0; i < finalGamesObject.length(); i++) {
                final Game game = parseGame(finalGamesObject.getJSONObject(i), quick);
                finalGames.add(game);
            }

            JSONArray inProgressGamesObject = oReturn.getJSONArray("InProgressGames");
            inProgressGames.setCount(inProgressGamesObject.length());
            for (int i = 0; i < inProgressGamesObject.length(); i++) {
                final Game game = parseGame(inProgressGamesObject.getJSONObject(i), quick);
                inProgressGames.add(game);
            }

            JSONArray scheduledGamesObjects = oReturn.getJSONArray("ScheduledGames");
            scheduledGames.setCount(scheduledGamesObjects.length());
            for (int i = 0; i < scheduledGamesObjects.length(); i++) {
                final Game game = parseGame(scheduledGamesObjects.getJSONObject(i), quick);
                scheduledGames.add(game);
            }

        } catch (JSONException Ex) {
            Log.e(GameTimes.logTag, "Error parsing games data " + Ex.toString());
            return false;
        }
        return true;
    }

    public GameList getFavoriteGames() {
        return favoriteGames;
    }

    public GameList getFinalGames() {
        return finalGames;
    }

    public GameList getInProgressGames() {
        return inProgressGames;
    }

    public GameList getScheduledGames() {
        return scheduledGames;
    }

    /**
     * Empties the main list and refills it in a fixed order: favorites, then in progress,
     * scheduled and final. A game held by more than one category list appears once for each. The
     * count set by loadGames is left as it was.
     */
    public GameList getAllGames() {
        games.clear();
        games.addAll(favoriteGames);
        games.addAll(inProgressGames);
        games.addAll(scheduledGames);
        games.addAll(finalGames);

        return games;
    }
}
