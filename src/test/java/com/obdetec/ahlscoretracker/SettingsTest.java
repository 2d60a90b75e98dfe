/*
 * Tests the settings screen's preference rows and the about screen. Rows are reached by position
 * after a fixed 800x2000 layout of the preference list, and each tap goes through performItemClick
 * followed by draining the main looper. The interval choice opens a popup window, which is found
 * by reading WindowManagerGlobal's private list of root views and searching the newest one for a
 * ListView. Saved values are read back with ScoreTrackerActivity.loadPreference, which returns
 * text even for values stored as booleans or ints.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/** Jobs 13 and 14: the settings screen and the about screen with its log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class SettingsTest {
    /**
     * Application context; the preferences written through it are the ones the screens read.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /** A device has a default notification sound; Robolectric's starts without one. */
    @Before
    public void deviceHasADefaultSound() {
        // Runs before each test; the single test that needs no default sound clears it again.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, Uri.parse("content://media/internal/audio/media/1"));
    }

    static ListView preferences(Activity settings) {
        ListView list = settings.findViewById(android.R.id.list);
        // Exact measure specs give the list a definite size, so it creates a child view for each
        // visible row; without a layout pass getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    /** The summary shown in the row of the preference at position. */
    static String summary(Activity settings, int position) {
        // A position counts list children from the top of the unscrolled list, so it matches the
        // preference position only while that row is visible.
        return ((TextView) preferences(settings).getChildAt(position).findViewById(android.R.id.summary)).getText().toString();
    }

    static void tapRow(Activity settings, int position) {
        ListView list = preferences(settings);
        // performItemClick is what a real tap on a row calls, so the preference's own handler
        // runs; the row id is passed as the position.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The list of the newest popup window that the app shows. */
    static ListView shownPopupList() throws Exception {
        // mViews is a private field of the platform window manager that holds the root view of
        // every window added, newest last.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
        // The popup opened by the latest tap is the last root added.
        return findList((View) roots.get(roots.size() - 1));
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void settingsOpenOnADeviceWithoutADefaultSound() {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, null);
        Robolectric.buildActivity(SettingsScreenActivity.class).setup();
        // With no default sound the saved sound is an empty string rather than the fallback, so
        // the screen writes the preference even then.
        assertEquals("", ScoreTrackerActivity.loadPreference(context, "NotificationSound", "DEFAULT_NOTIFICATION_URI"));
    }

    @Test
    public void settingsShowAndSaveIntervalSoundVibrateAndLed() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Row 1 is the update interval; its summary shows the saved value with its unit, starting
        // at 1 Minute.
        assertEquals("1 Minute", summary(settings, 1));

        tapRow(settings, 1);
        ListView popup = shownPopupList();
        // Item 2 of the popup is 15 Minutes. Choosing it saves only the number, 15, and the
        // summary follows.
        assertEquals("15 Minutes", popup.getAdapter().getItem(2).toString());
        popup.performItemClick(popup.getAdapter().getView(2, null, popup), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("15", ScoreTrackerActivity.loadPreference(context, "WidgetUpdateInterval", "1"));
        assertEquals("15 Minutes", summary(settings, 1));

        tapRow(settings, 3);
        // peek leaves the intent recorded, and the same intent goes back to receiveResult so the
        // result is matched to the request that opened the picker.
        Intent picker = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // The picked URI is stored in its string form.
        assertEquals(sound.toString(), ScoreTrackerActivity.loadPreference(context, "NotificationSound", ""));

        // Rows 4 and 5 toggle vibration and the LED; each tap flips the stored text between true
        // and false, so a second tap on row 4 restores true.
        tapRow(settings, 4);
        tapRow(settings, 5);
        assertEquals("false", ScoreTrackerActivity.loadPreference(context, "NotificationVibrate", "true"));
        assertEquals("false", ScoreTrackerActivity.loadPreference(context, "NotifciationLED", "true"));
        tapRow(settings, 4);
        assertEquals("true", ScoreTrackerActivity.loadPreference(context, "NotificationVibrate", "false"));
    }

    @Test
    public void intervalLabelFollowsTheSavedValue() {
        ScoreTrackerActivity.savePreference(context, "WidgetUpdateInterval", "30");
        Activity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        assertEquals("30 Minutes", summary(settings, 1));
    }

    @Test
    public void loadPreferenceReadsStoredBooleansAndIntsAsText() {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Values stored as a boolean and an int under these keys come back from loadPreference as
        // text. The getString reads then show that they were rewritten as strings.
        prefs.edit().putBoolean("NotificationVibrate", false).putInt("WidgetUpdateInterval", 5).commit();
        assertEquals("false", ScoreTrackerActivity.loadPreference(context, "NotificationVibrate", "true"));
        assertEquals("5", ScoreTrackerActivity.loadPreference(context, "WidgetUpdateInterval", "1"));
        assertEquals("false", prefs.getString("NotificationVibrate", null));
        assertEquals("5", prefs.getString("WidgetUpdateInterval", null));
        // A key with no stored value yields the caller's fallback.
        assertEquals("fallback", ScoreTrackerActivity.loadPreference(context, "Missing", "fallback"));
    }

    @Test
    public void aboutLinksAndSendLogHandTheLogToAnEmailApp() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView email = about.findViewById(R.id.TextViewContactUsEmail);
        assertEquals("help@developer.example", email.getText().toString());
        // LinkMovementMethod makes the address in the text clickable.
        assertTrue(email.getMovementMethod() instanceof android.text.method.LinkMovementMethod);

        about.findViewById(R.id.ButtonFollowUs).performClick();
        Intent follow = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://twitter.com/ExampleDeveloper", follow.getDataString());

        // The marker line is logged before the tap, and the attached log must contain it in brief
        // format, with the tag after the priority letter.
        Log.i("AHLScoreTracker", "marker line for the log");
        about.findViewById(R.id.sendlogbutton).performClick();
        // The send intent is wrapped in a chooser, so the test unwraps the inner intent from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email2 = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email2.getAction());
        assertEquals("help@developer.example", email2.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email2.getStringExtra(Intent.EXTRA_TEXT).contains("I/AHLScoreTracker: marker line for the log"));
    }
}
