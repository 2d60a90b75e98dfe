package com.obdetec.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;

import com.obdetec.teams.database.TeamDatabase;
import com.obdetec.teams.database.TeamDbHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules that jobs 9-12 rest on: TeamLoader's answers, Team's Parcel, the favourites table. */
@RunWith(RobolectricTestRunner.class)
public class TeamRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    static final String TEAM = "{\"TeamID\":5,\"TeamLogo\":\"%s\",\"Name\":\"Five\",\"ShortName\":\"5\",\"FacebookLink\":\"none\","
            + "\"TwitterLink\":\"none\",\"YouTubeLink\":\"none\",\"InstagramLink\":\"none\",\"PintrestLink\":\"none\","
            + "\"HomePageLink\":\"none\",\"NotificationTeam\":false,\"GameStarted\":false,\"PeriodEnd\":false,"
            + "\"ScoreChange\":false,\"GameEnd\":false,\"ScheduleUrl\":\"s\",\"RosterUrl\":\"r\"}";

    @Test
    public void teamLoaderKeepsTeamsBeforeABadEntryAndFailsWithoutAServer() throws Exception {
        String logo = android.util.Base64.encodeToString(png(), android.util.Base64.DEFAULT).replace("\n", "");
        byte[] body = ("{\"Teams\":[" + String.format(TEAM, logo) + ",{\"TeamID\":6}]}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/teams";
        try {
            TeamLoader loader = new TeamLoader(context, "device");
            assertFalse(loader.loadTeams(url));
            assertEquals(1, loader.getTeams().size());
            assertEquals("Five", loader.getTeams().get(0).getName());
        } finally {
            server.stop(0);
        }
        assertFalse(new TeamLoader(context, "device").loadTeams(url));
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void teamSurvivesAParcelWithLinksFlagsUrlsAndLogo() {
        Team team = new Team(context);
        team.setTeamId(13);
        team.setNameAndShortName("Rochester Americans", "Rochester");
        team.setTwitterLink("https://twitter.example/amerks");
        team.setFacebookLink("none");
        team.setNotificationTeam(true);
        team.setGameStarted(true);
        team.setPeriodEnd(false);
        team.setScoreChange(true);
        team.setGameEnd(false);
        team.setScheduleUrl("http://server/team/schedule/13");
        team.setRosterUrl("http://server/team/roster/13");
        team.setLogoFromBase64(android.util.Base64.encodeToString(png(), android.util.Base64.DEFAULT));

        Parcel parcel = Parcel.obtain();
        team.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Team copy = Team.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(13, copy.getTeamId());
        assertEquals("Rochester", copy.getShortName());
        assertEquals("https://twitter.example/amerks", copy.getTwitterLink());
        assertEquals("none", copy.getFacebookLink());
        assertTrue(copy.getNotificationTeam() && copy.getGameStarted() && copy.getScoreChange());
        assertFalse(copy.getPeriodEnd() || copy.getGameEnd());
        assertEquals("http://server/team/roster/13", copy.getRosterUrl());
        assertEquals(4, ((BitmapDrawable) copy.getLogo()).getBitmap().getWidth());
        copy.putStat("SO", 1);
        assertEquals(1, copy.getStat("SO"));

        // A logo text that is no image leaves the team without a logo, and it still travels.
        team.setLogoFromBase64("");
        team.writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void favouritesAreKeptByAnUpgradeAndUpdatedOrInserted() {
        TeamDbHelper older = new TeamDbHelper(context, "AHLTeamsDB", null, 20);
        SQLiteDatabase db = older.getWritableDatabase();
        for (int[] row : new int[][] {{12, 1}, {14, 1}, {15, 0}}) {
            ContentValues values = new ContentValues();
            values.put("_id", row[0]);
            values.put("favoriteteam", row[1]);
            db.insert("AHLTeams", null, values);
        }
        older.close();
        TeamDatabase database = new TeamDatabase(context);
        assertEquals(List.of(12, 14), database.getFavoriteTeamIds());

        assertEquals(1, database.updateFavorite(12, 0));
        assertTrue(database.updateFavorite(16, 1) > 1);
        assertEquals(List.of(14, 16), database.getFavoriteTeamIds());
    }
}
