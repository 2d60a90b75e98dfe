/*
 * Sends this device's registration and its team notification choices to a server as JSON over
 * HTTP. Device adds and updates go through registerWithRetries, which calls sendRegistration up to
 * five times with growing waits on the caller's thread. Team add, update and remove each make one
 * PUT inside an AsyncTask and report failure from onPostExecute on the main thread. checkDevice
 * asks the server about the device with a GET and calls registerDevice in the background when the
 * answer is 404. Each async method replaces pendingTask, which the finished task clears, and the
 * team methods also record their outcome in registered.
 */
package com.obdetec.games;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceRegistrar {
    /**
     * Base address that endpoint names such as RegisterDevice and CheckDevice are appended to with
     * no separator, so it must end where a path segment can follow.
     */
    private String serverUrl;
    private final int maxAttempts = 5;
    /**
     * Its meaning depends on the writer. registerWithRetries stores sendRegistration's result,
     * which is true after a failed attempt. The team methods store its negation, which is true
     * when the server accepted the request.
     */
    private Boolean registered = false;
    private final int retryDelayMs = 2000;
    /**
     * Holds only the most recently started task. A second call replaces the reference while the
     * first task keeps running, and whichever task finishes sets it to null.
     */
    private AsyncTask<Void, Void, Boolean> pendingTask;
    private final Random random = new Random();

    public DeviceRegistrar(final String server) {
        serverUrl = server;
    }

    /**
     * Retries while the server does not accept the request, as with a 503 or a request that
     * threw, and ends with true once it does. Returns false after five failed attempts or when
     * interrupted, and restores the interrupt flag in that case. It blocks in sleeps, so run it
     * off the main thread.
     */
    private Boolean registerWithRetries(final String json) {
        // Jitter of 0 to 999 ms is added to a 2000 ms base, and the wait doubles after each failure.
        // Starting from 2500, the waits are 2500, 5000, 10000 and 20000 ms. No wait follows the
        // last attempt.
        long backoff = retryDelayMs + random.nextInt(1000);
        for (int i = 1; i <= maxAttempts; i++) {
            Log.d(GameTimes.logTag, "Attempt #" + i + " to register");
            registered = sendRegistration(serverUrl + "RegisterDevice", json);
            if (!registered) {
                return true;
            }
            Log.e(GameTimes.logTag, "Failed to register on attempt " + i);
            if (i == maxAttempts)
                break;
            try {
                Log.d(GameTimes.logTag, "Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } catch (InterruptedException e) {
                Log.d(GameTimes.logTag, "Thread interrupted: abort remaining retries!");
                Thread.currentThread().interrupt();
                return false;
            }
            // increase backoff exponentially
            backoff *= 2;
        }
        return false;
    }

    // Returns true unless the server answered with a 2xx success, which makes the caller retry.
    private Boolean sendRegistration(final String url, final String json) {
        Boolean result;

        try {
            URL requestedURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestedURL.openConnection();
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setDoOutput(true);

            // Closing the writer finishes the request body, which has to be complete before
            // getResponseCode waits for the server's answer.
            try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()))) {
                wr.write(json);
                wr.flush();
            }

            // Integer division keeps only the status class. 201 / 100 is 2, giving false
            // (accepted), while 404 / 100 is 4 and 503 / 100 is 5, both giving true (retry).
            result = connection.getResponseCode() / 100 != 2;
            connection.disconnect();
        } catch (final IOException ex) {
            Log.e(GameTimes.logTag, "Error Registering Device on Server " + ex.toString());
            // Network and stream errors count as a failed attempt, so registerWithRetries tries
            // again.
            result = true;
        }
        return result;
    }

    /**
     * Builds an object with Operation, DeviceId and TeamId. A JSONException is logged and leaves
     * the returned value null.
     */
    private String buildTeamJson(final String operation, final String regId, final int teamId) {
        String json = null;
        try {
            json = new JSONStringer()
                    .object()
                    .key("Operation")
                    .value(operation)
                    .key("DeviceId")
                    .value(regId)
                    .key("TeamId")
                    .value(teamId)
                    .endObject()
                    .toString();
        } catch (final JSONException ex) {
            Log.e(GameTimes.logTag, "Error creating device JSONStringer Object " + ex.toString());
        }
        return json;
    }

    /**
     * Same shape as buildTeamJson with two more keys, Notification holding the type string and
     * Enabled holding the flag as a JSON boolean.
     */
    private String buildTeamNotificationJson(final String operation, final String regId, final int teamId, final String type, final Boolean enabled) {
        String json = null;
        try {
            json = new JSONStringer()
                    .object()
                    .key("Operation")
                    .value(operation)
                    .key("DeviceId")
                    .value(regId)
                    .key("TeamId")
                    .value(teamId)
                    .key("Notification")
                    .value(type)
                    .key("Enabled")
                    .value(enabled)
                    .endObject()
                    .toString();
        } catch (final JSONException ex) {
            Log.e(GameTimes.logTag, "Error creating device JSONStringer Object " + ex.toString());
        }
        return json;
    }

    /**
     * Used for both device add and device update. registerDevice passes null as the old id, which
     * JSONStringer writes as a JSON null under OldDeviceId.
     */
    private String buildUpdateJson(final String operation, final String newDeviceId, final String oldDeviceId) {
        String json = null;
        try {
            json = new JSONStringer()
                    .object()
                    .key("Operation")
                    .value(operation)
                    .key("DeviceId")
                    .value(newDeviceId)
                    .key("OldDeviceId")
                    .value(oldDeviceId)
                    .endObject()
                    .toString();
        } catch (final JSONException ex) {
            Log.e(GameTimes.logTag, "Error creating device JSONStringer Object " + ex.toString());
        }
        return json;
    }

    /**
     * Runs registerWithRetries on the calling thread, sleeps included. The error is shown only
     * when context is an Activity, whose window the Snackbar needs.
     */
    public Boolean updateDevice(final Context context, final String oldRegId, final String newRegId) {
        Log.i(GameTimes.logTag, "Updating device (oldRegId = " + oldRegId + "), (newRegId = " + newRegId + ")");
        final String json = buildUpdateJson("Update", newRegId, oldRegId);
        // True means the server accepted the update within five attempts.
        final Boolean result = registerWithRetries(json);
        if (!result) {
            if (context instanceof Activity)
                Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "Error Updating Device on Server", Snackbar.LENGTH_LONG).show();
            Log.e(GameTimes.logTag, "Error Registering Device on Server");
        } else {
            Log.i(GameTimes.logTag, "Successfully updated device");
        }
        return result;
    }

    /**
     * Starts a background check and returns at once. The task's Boolean result is not read
     * anywhere, since onPostExecute only clears pendingTask.
     */
    public void checkDevice(final Context context, final String regId) {
        Log.i(GameTimes.logTag, "Checking device Registration");
        pendingTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... v) {
                try {
                    final URL url = new URL(serverUrl + "CheckDevice");
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The device id travels in a request header rather than in the URL.
                    connection.setRequestProperty("ObdeTec-DeviceId", regId);
                    connection.setRequestMethod("GET");
                    // Only a 404 leads to registration. Any other status, including a server
                    // error, is logged as registered, and the task then returns false.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.i(GameTimes.logTag, "Devicde Not Found: " + regId);
                        // registerDevice runs here on the background thread, so its retry sleeps
                        // hold this task for between 30 and about 45 seconds in the worst case,
                        // plus the requests themselves.
                        return registerDevice(context, regId);
                    }
                    Log.i(GameTimes.logTag, "Device Registered: " + regId);
                } catch (final MalformedURLException e) {
                    Log.e(GameTimes.logTag, "Error Checking Device: " + e.toString());
                    return false;
                } catch (Exception ex) {
                    Log.e(GameTimes.logTag, "Error Checking Device: " + ex.toString());
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                pendingTask = null;
            }
        };
        // Starts the task on AsyncTask's executor; the three nulls fill the unused Void
        // parameters.
        pendingTask.execute(null, null, null);
    }

    /**
     * Makes a single attempt with no retries. Any answer but a success, and a request that threw,
     * is reported as an error. context must be an Activity.
     */
    public void removeTeam(final Context context, final String regId, final int teamId) {
        Log.i(GameTimes.logTag, "Removing Notification Team from Deivce (regId = " + regId + ", TeamID = " + Integer.toString(teamId) + ")");
        // The body is built on the calling thread before the task starts, so the task only
        // performs the PUT.
        final String json = buildTeamJson("Remove", regId, teamId);
        pendingTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... v) {
                // Negated so that the task's result is true when the server answered with a 2xx
                // status.
                return !sendRegistration(serverUrl + "RegisterTeam", json);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                pendingTask = null;
                // onPostExecute runs on the main thread, where the Snackbar is made. Here true
                // means success, the opposite of what registerWithRetries stores in the same
                // field.
                registered = result;
                if (!registered) {
                    Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "Error Removing Team from Device on Server", Snackbar.LENGTH_LONG).show();
                    Log.e(GameTimes.logTag, "Error Removing Team from Device on Server");
                }
            }

        };
        pendingTask.execute(null, null, null);
    }

    /**
     * Subscribes the device to one type of notification for a team with a single background PUT to
     * RegisterTeam using operation Add. context must be an Activity, since failure is shown in a
     * Snackbar on its window.
     */
    public void addTeam(final Context context, final String regId, final int teamId, final String type, final Boolean enabled) {
        Log.i(GameTimes.logTag, "Adding Notification Team to Device (regId = " + regId + ", TeamID = " + Integer.toString(teamId) + ", Notification Type = " + type + ", Enabled = " + enabled.toString() + ")");
        final String json = buildTeamNotificationJson("Add", regId, teamId, type, enabled);
        pendingTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... v) {
                return !sendRegistration(serverUrl + "RegisterTeam", json);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                pendingTask = null;
                registered = result;
                if (!registered) {
                    Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "Error Adding Team to Device on Server", Snackbar.LENGTH_LONG).show();
                    Log.e(GameTimes.logTag, "Error Adding Team to Device on Server");
                }
            }
        };
        pendingTask.execute(null, null, null);
    }

    /**
     * Sends the same request shape as addTeam with operation Update to the same RegisterTeam
     * endpoint. It makes one attempt with no retries, and context must be an Activity.
     */
    public void updateTeam(final Context context, final String regId, final int teamId, final String type, final Boolean enabled) {
        Log.i(GameTimes.logTag, "Updating Notification Team for Deivce (regId = " + regId + ", TeamID = " + Integer.toString(teamId) + ", Notification Type = " + type + ", Enabled = " + enabled.toString() + ")");
        final String json = buildTeamNotificationJson("Update", regId, teamId, type, enabled);
        pendingTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... v) {
                return !sendRegistration(serverUrl + "RegisterTeam", json);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                pendingTask = null;
                registered = result;
                if (!registered) {
                    Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "Error Adding Team to Device on Server", Snackbar.LENGTH_LONG).show();
                    Log.e(GameTimes.logTag, "Error Adding Team to Device on Server");
                }
            }
        };
        pendingTask.execute(null, null, null);
    }

    /**
     * Called from checkDevice's background task and on a token refresh, where it blocks through
     * the retries. Success means the server accepted the request within five attempts. The error
     * is shown only when context is an Activity.
     */
    public boolean registerDevice(final Context context, final String regId) {
        Log.i(GameTimes.logTag, "Registering device (regId = " + regId + ")");
        // Device registration reuses the update JSON with operation Add and no old id.
        final String json = buildUpdateJson("Add", regId, null);
        final Boolean result = registerWithRetries(json);
        if (!result) {
            if (context instanceof Activity)
                Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "Error Registering Device on Server", Snackbar.LENGTH_LONG).show();
            Log.e(GameTimes.logTag, "Error Registering Device on Server");
        }
        return result;
    }
}
