package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, and of which type.
 */
public class ConnectivityHelper {
	public static final int NOT_CONNECTED = -1;

	/**
	 * Returns the ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE, ...),
	 * or NOT_CONNECTED when there is none or it is not connected.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
			return activeNetwork.getType();
		return NOT_CONNECTED;
	}
}
