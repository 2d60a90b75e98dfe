/*
 * Performs one GET for a JSON object, sending the device's time zone name as a header, plus a
 * device id and a favorite team list when given. The body is read line by line, kept in the static
 * lastResponse and then parsed. Each failure is logged and becomes a null return, so callers only
 * need to test for null.
 */
package com.obdetec.games;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {
    /**
     * Shared by all instances and threads. It is set before parsing, so a parse error logs the
     * body that failed to parse.
     */
    static String lastResponse = "";

    public JSONObject fetchJson(final String requestUrl, final String deviceId, final String favoriteTeams) {
        try {
            String jsonResponse;
            // The zone's long display name in the default locale, not its id.
            String tz = TimeZone.getDefault().getDisplayName();

            // requestUrl must be a complete URL.
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("ObdeTec-TimeZone", tz);
            if (deviceId != null)
                conn.setRequestProperty("ObdeTec-DeviceId", deviceId);
            if (favoriteTeams != null)
                conn.setRequestProperty("ObdeTec-FavTeams", favoriteTeams);
            conn.setRequestMethod("GET");

            String line;
            final StringBuilder builder = new StringBuilder();
            // Closing the reader, after the body or a failed read, releases the connection.
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())))) {
                while ((line = reader.readLine()) != null) {
                    // Each line break is put back as a newline, which the JSON parser reads as
                    // whitespace.
                    builder.append(line).append("\n");
                }
            }

            jsonResponse = builder.toString();
            lastResponse = jsonResponse;

            return new JSONObject(jsonResponse);

        } catch (final MalformedURLException e) {
            Log.e(GameTimes.logTag, "MalformedURL in JSONParser: " + e.toString());
        } catch (final IOException e) {
            Log.e(GameTimes.logTag, "IOException in JSONParser: " + e.toString());
        } catch (final JSONException e) {
            Log.i(GameTimes.logTag, "Json: " + lastResponse);
            Log.e(GameTimes.logTag, "Error parsing data " + e.toString());
        } catch (final Exception e) {
            Log.e(GameTimes.logTag, "Error converting result: " + e.toString());
        }
        return null;
    }
}
