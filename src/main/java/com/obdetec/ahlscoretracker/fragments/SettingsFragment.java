/*
 * Shows the preference screen loaded from an XML resource and sets the summaries of the widget
 * update interval and notification sound from values read through
 * ScoreTrackerActivity.loadPreference. While the fragment is resumed it listens for shared
 * preference changes. It copies the interval, vibrate and LED values back through
 * ScoreTrackerActivity.savePreference as strings. intervalLabels and intervalValues are parallel
 * arrays: a value's index in intervalValues picks the label shown as the summary.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.obdetec.ahlscoretracker.MenuPreference;
import com.obdetec.ahlscoretracker.NotificationPreference;
import com.obdetec.ahlscoretracker.R;
import com.obdetec.ahlscoretracker.ScoreTrackerActivity;

import java.util.Arrays;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Index i of intervalLabels is the text shown for the value at index i of intervalValues.
	 */
	private String[]			intervalLabels;
	private String[]			intervalValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Both arrays are loaded before setupPreferences, which indexes into them.
		intervalLabels = getActivity().getResources().getStringArray(R.array.widget_intervals);
		intervalValues = getActivity().getResources().getStringArray(R.array.widget_intervals2);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        
        setupPreferences();
    }



	private void setupPreferences() {
		
		//load the saved values
		String savedRingtonePreference 	= ScoreTrackerActivity.loadPreference(getActivity(), "NotificationSound", "DEFAULT_NOTIFICATION_URI");
		String intervalValueToDisplay  	= ScoreTrackerActivity.loadPreference(getActivity(), "WidgetUpdateInterval", "1");

		//Set up the interval
		MenuPreference intervalPreference = (MenuPreference) findPreference("WidgetUpdateInterval");
		intervalPreference.setDefaultValue(intervalValueToDisplay);
		// If the stored value is at index 2 of intervalValues, the label at index 2 becomes the
		// summary; the stored value must be one of intervalValues, because indexOf returns -1
		// otherwise.
		intervalPreference.setSummary(intervalLabels[Arrays.asList(intervalValues).indexOf(intervalValueToDisplay)]);
		
		
		NotificationPreference ringtonePreference = (NotificationPreference) findPreference("NotificationSound");
		ringtonePreference.applyRingtoneSetting(savedRingtonePreference);
		
		//refresh the summary of the notification sound preference
		ringtonePreference.updateSummary();

		// With readAgain false, the XML defaults are written only if they have not been applied
		// before, so values already chosen are kept.
		PreferenceManager.setDefaultValues(getActivity(), R.xml.settings, false);
		
	}
	
		@Override
		public void onPause() {
			super.onPause();
			// Paired with the registration in onResume, so changes are handled only while the
			// screen is in the foreground.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {

			// The looked-up preference is used only by the interval branch, to refresh its
			// summary.
			Preference preference = findPreference(key);
			if ("WidgetUpdateInterval".equals(key)) {
				
				// Falls back to "1", the same default setupPreferences uses when nothing is saved.
				final String value = sharedPreferences.getString(key, "1");
				
				//save the preference
				ScoreTrackerActivity.savePreference(getActivity(), key, value);
				
				//next, make sure the combo box displays the correct string
				preference.setSummary(intervalLabels[Arrays.asList(intervalValues).indexOf(value)]);
			}
			else if ("NotificationVibrate".equals(key)) {

				// The checkbox value is saved as the text "true" or "false", defaulting to true if
				// the key is missing.
				final String value = Boolean.toString(sharedPreferences.getBoolean(key, true));

				//save the preference
				ScoreTrackerActivity.savePreference(getActivity(), key, value);
			}
			else if ("NotifciationLED".equals(key)) {

				// This branch runs only for a key spelled exactly as in this string, and saves the
				// value in the same way as the vibrate setting.
				final String value = Boolean.toString(sharedPreferences.getBoolean(key, true));

				//save the preference
				ScoreTrackerActivity.savePreference(getActivity(), key, value);

			}
		}		

}
