/*
 * Holds state shared across the package: the log tag and the cached favorite team ids. Also
 * converts a server start time into a local Calendar.
 */
package com.obdetec.games;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameTimes {
    public static String logTag = "ScoreTrackerData";

    /**
     * Null until GameRepository first loads it from the database. Being copy-on-write, it lets
     * readers iterate while another thread changes entries.
     */
    public static CopyOnWriteArrayList<Integer> favoriteTeamIds;

    /**
     * Parses yyyy-MM-ddTHH:mm:ss in the default zone, then adds that zone's offset, which reads
     * the text as UTC. For example, 19:00:00 in a zone five hours behind UTC gives 14:00 local.
     * Null or blank text, and text that fails to parse, give the current time.
     */
    public static Calendar parseStartTime(final String gameStartTime) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        try {
            if (gameStartTime != null && !gameStartTime.trim().isEmpty()) {
                cal.setTime(dateFormat.parse(gameStartTime));
                int offset = tz.getOffset(cal.getTimeInMillis());
                cal.setTimeInMillis(cal.getTimeInMillis() + offset);
            }
        } catch (final ParseException e) {
            Log.e(logTag, "Error parsing Game Start Time " + e.toString());
            cal = Calendar.getInstance();
        }
        return cal;
    }
}
