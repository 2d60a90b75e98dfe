package com.obdetec.ahlscoretracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.ScoreServer;

/**
 * The README's start command: Robolectric as the app's host. It starts the stub score server and
 * the launcher activity, lets the app's background loads finish, saves the screen to
 * target/app-screen.png and prints its visible text, then stops both.
 * Run with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        ScoreServer server = Host.server();
        Activity activity = LauncherTest.launch();
        Host.waitFor(() -> {
            SwipeRefreshLayout list = activity.findViewById(R.id.gamelistSwipeRefreshLayout);
            return list != null && !list.isRefreshing();
        });

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(Host.visibleText(screen));
        activity.finish();
        server.stop();
    }
}
