/*
 * Holds one game's state as parsed from server JSON and turns it into the strings a list shows: a
 * status, a clock or start time, and a date. setStartTime stores the raw text, and parseStartTime
 * must then be called to fill the calendar that the scheduled clock and the date use. Until then
 * the date falls back to the current day and the clock to the raw clock text. equals and hashCode
 * look only at the derived status and clock strings and the two scores, so two snapshots of a game
 * compare equal when nothing shown has changed.
 */
package com.obdetec.games;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class Game {
    private int gameId;
    private String period;
    private String clock;
    private Team homeTeam;
    private Team awayTeam;
    private boolean started;
    private boolean finished;
    private boolean overtime;
    private boolean shootout;
    private String status;
    private String startTime;
    /**
     * Derived from startTime by parseStartTime, and stays null when no start time was given.
     */
    private Calendar startCalendar;
    private String timeZone;
    private String lastPeriod;
    private String gameLength;
    private String venue;
    private String attendance;
    private String venueLocation;
    private String ticketsUrl;
    /**
     * Filled by addGoal in call order. getGoals returns this same list, so changes a caller makes
     * show here.
     */
    private ArrayList<Goal> goals = new ArrayList<>();
    private String summaryUrl;
    private String reportUrl;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(final int gameId) {
        this.gameId = gameId;
    }

    /**
     * Wraps the values in a Goal and appends it, with no check for a goal id already in the list.
     */
    public void addGoal(final int goalId, final int teamId, final int period, final String playerName, final String periodDisplay, final String time, final Integer homeGoals, final int awayGoals) {
        final Goal goal = new Goal(goalId,teamId,period,playerName,periodDisplay,time,homeGoals,awayGoals);
        goals.add(goal);
    }

    public void setAttendance(final String attendance) {
        this.attendance = attendance;
    }
    public String getAttendance() {
        return attendance;
    }

    public void setVenue(final String venue) {
        this.venue = venue;
    }
    public String getVenue() {
        return venue;
    }

    /**
     * Matching ignores case, so home, Home and HOME all give the home team; any other string gives
     * null.
     */
    public Team getTeam(final String homeOrAway) {
        if ("HOME".equalsIgnoreCase(homeOrAway))
            return homeTeam;
        if ("AWAY".equalsIgnoreCase(homeOrAway))
            return awayTeam;
        return null;
    }

    /**
     * Strings other than home or away, in any case, leave both teams unchanged.
     */
    public void setTeam(final String homeOrAway, final Team team) {
        if ("HOME".equalsIgnoreCase(homeOrAway))
            homeTeam = team;
        else if ("AWAY".equalsIgnoreCase(homeOrAway))
            awayTeam = team;
    }

    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    public void setStarted(final boolean started) {
        this.started = started;
    }

    public void setOvertime(final boolean overtime) {
        this.overtime = overtime;
    }

    public boolean isOvertime() {
        return overtime;
    }

    public void setShootout(final boolean shootout) {
        this.shootout = shootout;
    }

    public boolean isShootout() {
        return shootout;
    }

    /**
     * A scheduled game shows SCHEDULED whatever the case of status. Finished and postponed games
     * show status as given, and any other game shows its current period.
     */
    public String getDisplayStatus() {
        if ("SCHEDULED".equalsIgnoreCase(status))
            return "SCHEDULED";
        if (isFinished() || "Postponed".equalsIgnoreCase(status))
            return status;
        return period;
    }

    public void setPeriod(final String period) {
        this.period = period;
    }

    public String getDisplayClock() {
        // A scheduled game with a parsed start shows its start as hour and minute with AM or PM,
        // such as 7:05 PM.
        if ("SCHEDULED".equalsIgnoreCase(status) && startCalendar != null) {
            return DateFormat.format("h:mm a", startCalendar).toString();
        } else if (isFinished() || "Postponed".equalsIgnoreCase(status))
            return "";
        // One leading zero is dropped, so 08:15 becomes 8:15 while 12:00 is unchanged. clock must
        // be set for any game that reaches this line.
        return clock.startsWith("0") ? clock.substring(1) : clock;
    }

    public void setClock(final String clock) {
        this.clock = clock;
    }

    @Override
    public boolean equals(final Object obj) {
        // Game id, team names and other fields are not compared, so different games with the same
        // shown status, clock and scores are equal. Both games need their home and away teams set,
        // since their scores are read directly.
        boolean result = false;
        if (obj != null) {
            if (obj == this)
                result = true;
            else if (obj instanceof Game) {
                final Game g = (Game) obj;
                if (getDisplayStatus().equals(g.getDisplayStatus()) && getDisplayClock().equals(g.getDisplayClock()) && homeTeam.score == g.homeTeam.score && awayTeam.score == g.awayTeam.score)
                    result = true;
            }
        }
        return result;
    }

    /** Made from the fields that equals compares, so equal games hash alike. */
    @Override
    public int hashCode() {
        return Objects.hash(getDisplayStatus(), getDisplayClock(), homeTeam.score, awayTeam.score);
    }

    /**
     * A missing start calendar gives today's date, without storing it, so getDisplayClock keeps
     * its fallback. The month is zero-based, hence the +1. Parts are unpadded, so the seventh of
     * March gives 3/7/ followed by the year.
     */
    public String getDisplayDate() {
        Calendar startCalendar = getStartCalendar();
        return Integer.toString(startCalendar.get(Calendar.MONTH) + 1) + "/" +
                Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + "/" +
                Integer.toString(startCalendar.get(Calendar.YEAR));
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setStartTime(final String gameStartTime) {
        // A JSON null read through getString arrives as the text null, so that text is stored as a
        // real null. The argument itself must not be null.
        startTime = gameStartTime.equals("null") ? null : gameStartTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void parseStartTime() {
        // GameTimes.parseStartTime returns the current time for blank or unparseable text, so
        // after this call startCalendar is never null.
        startCalendar = GameTimes.parseStartTime(startTime);
    }

    public void setVenueLocation(final String venueLocation) {
        this.venueLocation = venueLocation;
    }

    /**
     * Falls back to now without storing it.
     */
    public Calendar getStartCalendar() {
        return startCalendar != null ? startCalendar : Calendar.getInstance();
    }

    public void setTicketsUrl(final String ticketsUrl) {
        this.ticketsUrl = ticketsUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setGameLength(final String gameLength) {
        this.gameLength = gameLength;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * started defaults to false, so a game whose flag was never set counts as not started.
     */
    public boolean isNotStarted() {
        return !started;
    }

    public void setLastPeriod(final String lastPeriod) {
        this.lastPeriod = lastPeriod;
    }

    public void setSummaryUrl(final String summaryUrl) {
        this.summaryUrl = summaryUrl;
    }

    public String getVenueLocation() {
        return venueLocation;
    }

    public String getTicketsUrl() {
        return ticketsUrl;
    }

    public ArrayList<Goal> getGoals() {
        return goals;
    }

    public String getGameLength() {
        return gameLength;
    }

    public String getLastPeriod() {
        return lastPeriod;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
