package com.obdetec.ahlscoretracker;

public class ApiUrls {
	
	/**
	 * Not final, but the URLs below are built once at class load; changing it later leaves them
	 * unchanged. The system property scoretracker.baseUrl, when set, points the app at another
	 * server, such as the stub server of stubs/server on this machine.
	 */
	public static String baseUrl = System.getProperty("scoretracker.baseUrl", "http://www.scoretracker.example");
	public static final String apiUrl = baseUrl + "/api/";
	public static final String playoffsUrl = baseUrl + "/playoffs/ahl";
	public static final String standingsUrl = baseUrl + "/standings/ahl";
	
	public static final String notificationDevicesUrl = apiUrl + "AHLNotificationDevices/";
	public static final String gameListUrl = apiUrl + "AHLGAMELIST/?date=";
	/**
	 * A yyyy-MM-dd date is appended.
	 */
	public static final String widgetGamesUrl = apiUrl + "AHLWIDGETGAMES/?date=";
	public static final String activeTeamsUrl = apiUrl + "AHLTeams/GetActiveTeams";
	
}
