package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * RingtonePreference that holds the chosen URI in a field and copies it to the app's
 * "NotificationSound" preference.
 */
public class NotificationPreference extends RingtonePreference 
{
	public NotificationPreference(Context c, AttributeSet attrs) 
	{
		super(c, attrs);

		this.setPersistent(true);
		this.context = c;
	}

	public NotificationPreference(Context c) 
	{
		super(c);

		this.setPersistent(true);
		this.context = c;
	}

	public void updateSummary()
	{
		Ringtone rt = RingtoneManager.getRingtone(context, this.ringtoneUri);
		String summary = "";
		if( rt != null )
			summary = rt.getTitle(context);
		else
			summary = "None";
		// A title of "Unknown ringtone" is shown as None.
		if( "UNKNOWN RINGTONE".equalsIgnoreCase(summary) )
		{
			summary = "None";
		}
		
		setSummary(summary);
	}
	
	public void applyRingtoneSetting( String notificationSound )
	{
		// The "DEFAULT_NOTIFICATION_URI" marker becomes the system's current default notification
		// sound. That concrete URI is saved in place of the marker, or an empty string, meaning no
		// sound, when the device has none. Any other string is parsed as a URI.
		if( "DEFAULT_NOTIFICATION_URI".equalsIgnoreCase(notificationSound) )
		{
			this.ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			ScoreTrackerActivity.savePreference(context, "NotificationSound", this.ringtoneUri == null ? "" : this.ringtoneUri.toString());
		}
		else
		{
			this.ringtoneUri = Uri.parse(notificationSound);
		}
		this.setDefaultValue(ringtoneUri);
	}
	
	@Override
	protected Uri onRestoreRingtone() 
	{
		return ringtoneUri;
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		this.ringtoneUri = ringtoneUri;
		// A null URI, meaning no sound, is saved as an empty string.
		String uriString = "";
		if( this.ringtoneUri != null  )
		{
			uriString = ringtoneUri.toString();
		}

		// Save shared preference
		ScoreTrackerActivity.savePreference(context, "NotificationSound", uriString);
		updateSummary();
	}

	private Uri ringtoneUri;
	Context context;
}
