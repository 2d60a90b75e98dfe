/*
 * Turns incoming push messages into system notifications. A message with a data payload becomes a
 * game notification that opens GameDetailsActivity for that game, and a message with a
 * notification payload becomes a plain one; a message carrying both shows both. Each builder reads
 * the sound, vibration and LED preferences again for every message, so a change to those settings
 * applies to the next notification.
 */
package com.obdetec.ahlscoretracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * Plain notifications share one tag and id 0, so each new one replaces the one before. No
     * content intent is set, so tapping one opens no screen.
     */
    private void showNotification(RemoteMessage.Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification sound setting
        String notificationSound = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotificationSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        // A stored value of "Silent", in any case, maps to a null sound, which means no sound is
        // played; any other value is parsed as a ringtone URI.
        Uri notificationSoundUri = "Silent".equalsIgnoreCase(notificationSound) ? null : Uri.parse(notificationSound);

        // Notification vibration setting
        String tempVibration = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotificationVibrate", "true");
        // Boolean.parseBoolean gives true only for "true" in any case, so any other stored text
        // turns vibration off.
        boolean vibration = Boolean.parseBoolean(tempVibration);

        // Notification LED setting
        String tempLed = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotifciationLED", "true");
        boolean led = Boolean.parseBoolean(tempLed);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setTicker(notification.getTitle())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setSound(notificationSoundUri)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.AccentColor))
                .setWhen(System.currentTimeMillis());

        if (vibration) {
            // The pattern starts at once, then vibrates 500 ms, pauses 500 ms, vibrates 500 ms and
            // pauses 500 ms.
            notificationBuilder.setVibrate(new long[]{0, 500, 500, 500, 500});
        }

        if (led) {
            // Green LED, on for 1000 ms and off for 500 ms.
            notificationBuilder.setLights(Color.GREEN, 1000, 500);
        }

        notificationManager.notify("com.obdetec.ahlscoretracker", 0, notificationBuilder.build());
    }

    private void showGameNotification(Map<String, String> data) {
        // A missing or non-numeric GameID throws NumberFormatException, and this message then
        // stops being handled before anything is shown.
        int gameId = Integer.valueOf(data.get("GameID"));
        String ticker = data.get("Ticker");
        String title = data.get("Title");
        String message = data.get("Message");
        String longMessage = data.get("LongMessage");
        String strGameDate = data.get("GameDate");

        NotificationManager notificationManager =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification sound setting
        String notificationSound = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotificationSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Uri notificationSoundUri = "Silent".equalsIgnoreCase(notificationSound) ? null : Uri.parse(notificationSound);

        Intent resultIntent = new Intent(getApplicationContext(), GameDetailsActivity.class);
        resultIntent.putExtra("GameID", gameId);
        // The game date goes along so the details screen can hand it back to its parent on up
        // navigation.
        resultIntent.putExtra("GameDate", strGameDate);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the parent activities declared for GameDetailsActivity, so pressing back from the
        // opened game goes through them instead of leaving the app.
        stackBuilder.addParentStack(GameDetailsActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The game id is the request code, so each game's notification keeps its own intent.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(gameId, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification vibration setting
        String tempVibration = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotificationVibrate", "true");
        boolean vibration = Boolean.parseBoolean(tempVibration);

        // Notification LED setting
        String tempLed = ScoreTrackerActivity.loadPreference(getApplicationContext(), "NotifciationLED", "true");
        boolean led = Boolean.parseBoolean(tempLed);

        // Unlike the plain notification, this one carries a content intent and is removed when
        // tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(notificationPendingIntent)
                .setSound(notificationSoundUri)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.AccentColor))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (vibration) {
            notificationBuilder.setVibrate(new long[]{0, 500, 500, 500, 500});
        }

        if (led) {
            notificationBuilder.setLights(Color.GREEN, 1000, 500);
        }

        // The literal "None", in any case, means no expanded text; any other value is used as the
        // big text.
        if (!"None".equalsIgnoreCase(longMessage)) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage));
        }

        Notification notification = notificationBuilder.build();
        Random rand = new Random();
        notificationManager.notify("com.obdetec.ahlscoretracker", rand.nextInt() * gameId, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("AHLScoreTracker", "From: " + message.getFrom());

        // The two checks are independent, so a message with both payloads produces two
        // notifications.
        if (message.getData().size() > 0) {
            showGameNotification(message.getData());
        }

        if (message.getNotification() != null) {
            showNotification(message.getNotification());
        }
    }
}
