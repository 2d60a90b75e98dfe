package com.obdetec.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Collects the device log and hands it to an e-mail app, addressed to the help address.
 */
public class LogSender {
    private static final String helpAddress = "help@developer.example";

    /**
     * Reads the log with the device's "logcat -d", which prints what is logged and exits. A
     * failure to run it is returned as the text of the log, so it still reaches the e-mail.
     */
    public static String collectLog() {
        final StringBuilder log = new StringBuilder();
        try {
            final Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
        } catch (final IOException e) {
            Log.e(GameTimes.logTag, "Error reading the log " + e.toString());
            log.append("Unable to read the log: ").append(e.toString());
        }
        return log.toString();
    }

    /**
     * context must be able to start an activity; the chooser lets the user pick the e-mail app.
     */
    public static void sendLog(final String log, final Context context) {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { helpAddress });
        email.putExtra(Intent.EXTRA_SUBJECT, "AHL Score Tracker Log");
        email.putExtra(Intent.EXTRA_TEXT, log);
        context.startActivity(Intent.createChooser(email, "Send log"));
    }
}
