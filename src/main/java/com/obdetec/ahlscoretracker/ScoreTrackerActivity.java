package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/*
 * Base activity class.
 *  It contains some of the base functionality - such as saving and 
 *  loading shared preferences.
 */
public class ScoreTrackerActivity extends AppCompatActivity
{
	public static void removePreference( Context context, String key )
	{
		SharedPreferences pref = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.apply();
	}
	
	public static void savePreference( Context context, String key, String value )
	{
		SharedPreferences pref = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * Always returns a string, or default_value when the key is absent. A value stored as a
	 * boolean or int is converted and rewritten as a string, so later reads take the first path.
	 * The int fallback needs default_value to parse as an integer.
	 */
	public static String loadPreference( Context context, String key, String default_value )
	{
		String value = "";
		SharedPreferences pref = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
		try
		{
			value = pref.getString(key, default_value);
		}
		catch( ClassCastException cce )
		{
			// It needs to be a Boolean
			try 
			{
				// Boolean.valueOf is true only for "true" in any case, so any other default
				// becomes false.
				value = Boolean.valueOf( pref.getBoolean(key, Boolean.valueOf(default_value)) ).toString();
				// If we reach here then we got a boolean
				removePreference(context, key);
				savePreference(context, key, value);
			}
			catch( ClassCastException cce2 )
			{
				// Now it needs to be an int
				value = new Integer( pref.getInt(key, new Integer(default_value)) ).toString();
				// If we reach here then we got an int
				removePreference(context, key);
				savePreference(context, key, value);
			}
		}

		return value;
	}
	
	protected Toolbar toolbar;

}
