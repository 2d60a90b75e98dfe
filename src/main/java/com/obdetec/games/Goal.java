package com.obdetec.games;

/**
 * One goal of a game's scoring summary, with the running score after it.
 */
public class Goal {
    private final int id;
    private final int teamId;
    private final String period;
    private final String time;
    private final String scorer;
    private final int homeGoals;
    private final int awayGoals;

    /**
     * periodId orders the goal; periodDisplay is the text shown for its period, e.g. "1st" or
     * "OT".
     */
    public Goal(final int goalId, final int teamId, final int periodId, final String scorer, final String periodDisplay, final String time, final int homeGoals, final int awayGoals) {
        this.id = goalId;
        this.teamId = teamId;
        this.period = periodDisplay;
        this.time = time;
        this.scorer = scorer;
        this.homeGoals = homeGoals;
        this.awayGoals = awayGoals;
    }

    public int getId() {
        return id;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getPeriod() {
        return period;
    }

    public String getTime() {
        return time;
    }

    public String getScorer() {
        return scorer;
    }

    public int getHomeGoals() {
        return homeGoals;
    }

    public int getAwayGoals() {
        return awayGoals;
    }
}
