/*
 * Creates and upgrades the AHLTeams table, which holds only a team id and a favorite flag. On an
 * upgrade the table is dropped and recreated. The ids flagged as favorites are read first and
 * inserted again afterwards, so only those rows survive. Errors while creating the table or
 * reinserting a row are logged and not rethrown.
 */
package com.obdetec.teams.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obdetec.games.GameTimes;

import java.util.ArrayList;

public class TeamDbHelper extends SQLiteOpenHelper {

	public TeamDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

    /**
     * Uses the database passed in instead of opening one, because it runs inside onUpgrade, where
     * the helper already has the database open.
     */
    private ArrayList<Integer> getFavoriteTeamIds(SQLiteDatabase db){
        String[] columns = { "_id" };
        String[] args = { Integer.toString(1) };
        ArrayList<Integer> favoriteTeamIds = new ArrayList<Integer>();

        Cursor cursor = db.query("AHLTeams", columns, "favoriteteam = ?", args, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                favoriteTeamIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
                cursor.moveToNext();
            }
        }

        cursor.close();
        return favoriteTeamIds;
    }

    // Drops and recreates the table, keeping the favorite flags
    public void recreateTable(SQLiteDatabase db){
        // Must run before the drop, because after the drop there is nothing left to read.
        ArrayList<Integer> teamList = getFavoriteTeamIds(db);

        db.execSQL("drop table if exists AHLTeams");
        // Reuses the create statement from a fresh install, so both paths end up with the same
        // schema.
        onCreate(db);

        for (Integer teamID : teamList){
            ContentValues newTeamValues = new ContentValues();

            newTeamValues.put("favoriteteam", 1);
            // The new table is empty, so each favorite is inserted again under its id.
            newTeamValues.put("_id", teamID);

            try{
                db.insert("AHLTeams", null, newTeamValues);
            }catch (SQLiteException e){
                String msg = "UpdateFavoriteTeam SQLiteException";
                if (e.getMessage() != null){
                    msg = e.getMessage();
                }

                Log.e(GameTimes.logTag, msg);
            }
        }
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("TeamDBHelper onCreate", "Creating table");
		
		// favoriteteam defaults to 0, so a row inserted with only an id is not a favorite.
		String createTable = "create table AHLTeams(_id integer primary key, favoriteteam boolean DEFAULT 0);";
		try {
			db.execSQL(createTable);
		} catch (SQLiteException e) {
			String msg = "onCreate SQLiteException";
			if (e.getMessage() != null) {
				msg = e.getMessage();
			}
			
			Log.e("Create Table Exception", msg);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int curVersion) {
		// Runs for any pair of versions, because recreateTable does not look at the version
		// numbers.
		Log.v("TaskDBAdapter", "Upgrading from version " +  oldVersion + " to new version " + curVersion + ", which will destroy all old data");

		recreateTable(db);
	}
}
