/*
 * Checks that the app's launcher entry opens the game list screen with the current game date, the
 * Previous and Next buttons and the six drawer labels. launch() finds the launcher activity
 * through the package manager's launch intent, runs it through Robolectric's full lifecycle and
 * drains the main looper, so posted work has run before views are read; NavigationTest reuses it
 * to reach the same screen.
 */
package com.obdetec.ahlscoretracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the activity that the manifest names as the launcher, as Android starts it. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its component only by class name, so the class is loaded by
        // reflection; the unchecked cast relies on the manifest naming an Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherShowsTheGameListScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof GameListActivity);

        Calendar day = Calendar.getInstance();
        // The test expects the game day to roll over at 08:00: at 07:30 on the 17th the expected
        // date is the 16th.
        if (day.get(Calendar.HOUR_OF_DAY) < 8) day.add(Calendar.DAY_OF_MONTH, -1);
        TextView date = activity.findViewById(R.id.TextViewGameDate);
        assertEquals(DateFormat.format("EEEE\nMMMM d, yyyy", day).toString(), date.getText().toString());
        assertEquals("Previous", ((Button) activity.findViewById(R.id.PreviousButton)).getText().toString());
        assertEquals("Next", ((Button) activity.findViewById(R.id.NextButton)).getText().toString());

        // The fragment tag gives its id to the fragment's view, the drawer list.
        RecyclerView drawer = activity.findViewById(R.id.navigationdrawerfragment);
        // A fixed 600x2000 measure and layout pass makes the RecyclerView bind its rows; without
        // it getChildCount stays zero.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 600, 2000);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView label = drawer.getChildAt(i).findViewById(R.id.listText);
            // Rows without a listText view are skipped, so only labelled entries are compared, in
            // order.
            if (label != null) entries.add(label.getText().toString());
        }
        assertEquals(List.of("Games", "Standings", "Teams", "Playoffs", "Settings", "Help & feedback"), entries);
    }
}
