/*
 * Reads and writes each team's favorite flag in a local SQLite table, one row per team id. Each
 * method opens the database through the helper and closes it before returning, so an instance
 * keeps no connection open between calls. The version number given to the helper triggers
 * TeamDbHelper.onUpgrade when it is raised.
 */
package com.obdetec.teams.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.obdetec.games.GameTimes;

import java.util.concurrent.CopyOnWriteArrayList;

public class TeamDatabase {
	private final Context context;
	private final TeamDbHelper dbHelper;
	
	public TeamDatabase(Context context) { 	
		this.context = context;
		// Raising 21 makes the helper run its upgrade, which rebuilds the table but keeps the
		// favorite rows.
		dbHelper = new TeamDbHelper(this.context, "AHLTeamsDB", null, 21);
	}
	
	/**
	 * Returns the number of rows updated, the new row id after an insert, or -1 on a database
	 * error.
	 */
	public long updateFavorite(int teamId, int isFavorite) {	
		long result;
		
		ContentValues newTeamValues = new ContentValues();
		
		newTeamValues.put("favoriteteam", isFavorite);
		String[] whereClause = { Integer.toString(teamId) };

		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		try {
			result = db.update("AHLTeams", newTeamValues, "_id = ?", whereClause);

			// No row exists for this team yet, so one is inserted. Example: favoriting team 12 for
			// the first time updates 0 rows, then inserts _id 12 with favoriteteam 1.
			if (result == 0) {
				newTeamValues.put("_id", teamId);
				result = db.insert("AHLTeams", null, newTeamValues);
			}
		} catch (SQLiteException e) {
			String msg = "UpdateFavoriteTeam SQLiteException";
			
			if (e.getMessage() != null) {
				msg = e.getMessage();
			}
			
			Log.e(GameTimes.logTag, msg);
			
			return -1;
		} finally {
			db.close();
			dbHelper.close();
		}
		
		return result;
	}
	
	public CopyOnWriteArrayList<Integer> getFavoriteTeamIds() {
		String[] columns = { "_id" };
		// Selects the rows whose favoriteteam flag is 1.
		String[] args = { Integer.toString(1) };
		CopyOnWriteArrayList<Integer> favoriteTeamIds = new CopyOnWriteArrayList<Integer>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("AHLTeams", columns, "favoriteteam = ?", args, null, null, null);
		
	    if (cursor.moveToFirst()) {
	        while (!cursor.isAfterLast()) {
	            int favoriteId = cursor.getInt(cursor.getColumnIndex("_id"));
	            favoriteTeamIds.add(Integer.valueOf(favoriteId));
	            cursor.moveToNext();
	        }
	    }

	    cursor.close();
		db.close();

		dbHelper.close();
		
	    return favoriteTeamIds;
	}
}
