/*
 * Relays widget events to WidgetBroadcastReceiver. An update request sets an RTC alarm for the
 * current time, whose broadcast makes the receiver reload. Disabling the last widget cancels that
 * alarm.
 */
package com.obdetec.ahlscoretracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WidgetProvider extends AppWidgetProvider {

	@Override  
	public void onReceive(Context context, Intent intent) {  
	    final String action = intent.getAction();
	    Intent serviceIntent = new Intent(context, WidgetBroadcastReceiver.class);
	    
	    // This branch does not call super, so the onUpdate below is not reached for update
	    // broadcasts delivered here.
	    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equalsIgnoreCase(action)) {
	    	serviceIntent.putExtra("com.obdetec.ahlscoretracker.GameNumAdd", 99);
	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
	    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    	// The PendingIntent matches the receiver's own alarm, so this replaces any scheduled
	    	// refresh with one due now.
	    	alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
	    } else {
	    	super.onReceive(context, intent);
	    }
	}  
	
  @Override  
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {          
  	// Every pass sets the same alarm, so several widget ids still lead to a single refresh.
  	for (int i = 0; i < appWidgetIds.length; i++) {  		
  		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  		Intent serviceIntent = new Intent(context, WidgetBroadcastReceiver.class);
  		serviceIntent.putExtra("com.obdetec.ahlscoretracker.GameNumAdd", 99);
  		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  		mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
  	}
  }
    
  @Override
	public void onDisabled(Context context)
	{
	  // Cancel all the alarms, since no widget instances are present anymore
		Intent serviceIntent = new Intent(context, WidgetBroadcastReceiver.class);
		// Flags and extras do not affect matching, so this finds the alarm set with
		// FLAG_UPDATE_CURRENT and cancels it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, 0);
	  AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  alarmManager.cancel(pendingIntent);	  
	  super.onDisabled(context);
	}
}
