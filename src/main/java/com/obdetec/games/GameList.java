/*
 * A list of games that also carries a count supplied by the server, kept apart from size(), and
 * can find a game by its id.
 */
package com.obdetec.games;

import java.util.ArrayList;
import java.util.Calendar;

public class GameList extends ArrayList<Game> {
    private int count;
    private Calendar calendar;

    public GameList() {
        calendar = Calendar.getInstance();
    }

    public GameList(final Calendar calendar) {
        this.calendar = calendar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    /**
     * Linear scan that returns the first game with that id, or null when none matches.
     */
    public Game getGameById(final int gameId) {
        Game foundGame = null;
        for (final Game game : this) {
            if (game.getGameId() == gameId) {
                foundGame = game;
                break;
            }
        }
        return foundGame;
    }
}
