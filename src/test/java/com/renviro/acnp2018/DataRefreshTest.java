/*
 * Checks how LandingPageActivity refreshes the local conference database. Row counts per table are
 * read straight from the SQLite file before and after a refresh. The refresh tile's visibility is
 * checked against the saved data version. A failed download must leave both the counts and the
 * conference name unchanged. Tests wait either by polling with waitUntil or by draining the serial
 * AsyncTask executor and then the main looper.
 */
package com.renviro.acnp2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Util.PreferenceStore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DataRefreshTest extends ServerTestBase {

    /**
     * The order of this list fixes the order of the "table=count" pairs that counts() builds, so
     * the expected strings in the tests must follow it.
     */
    static final List<String> TABLES = Arrays.asList("abstracts", "affiliates", "travel_awardees", "sessions",
            "participants", "conf_info", "sub_type_colors");

    /**
     * Opens the database file read-only, apart from the app's own helper, and returns e.g.
     * "abstracts=11 affiliates=7 ..." with single spaces between pairs and none at the end.
     */
    static String counts() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("conference.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        StringBuilder counts = new StringBuilder();
        for (String table : TABLES) {
            Cursor cursor = db.rawQuery("select count(*) from " + table, null);
            cursor.moveToFirst();
            counts.append(table).append('=').append(cursor.getInt(0)).append(' ');
            cursor.close();
        }
        db.close();
        return counts.toString().trim();
    }

    /** Waits until the AsyncTasks started so far have finished, then runs what they posted. */
    static void finishAsyncTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it; the await gives up after 15 seconds without failing the
        // test.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(15, TimeUnit.SECONDS);
        // Idling the main looper then runs the results and other work those tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshButtonDownloadsTheConferenceStoresTheVersionAndHides() throws Exception {
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // A fresh install has just the one conf_info row, and every other table is empty.
        assertEquals("abstracts=0 affiliates=0 travel_awardees=0 sessions=0 participants=0 conf_info=1 sub_type_colors=0",
                counts());
        waitUntil(() -> activity.refresh.getVisibility() == View.VISIBLE);

        activity.refresh.performClick();
        waitUntil(() -> activity.refresh.getVisibility() == View.GONE && !activity.dialog.isShowing());

        // After the refresh the data version is 3; the next test saves 3 beforehand to show that a
        // server version that is not newer keeps the button hidden.
        assertEquals(3, PreferenceStore.getDataVersion(activity));
        assertEquals("abstracts=11 affiliates=7 travel_awardees=3 sessions=8 participants=14 conf_info=1 sub_type_colors=3",
                counts());
        assertNotNull(ConfInfoQuery.getInfo(activity).getSubTypeColors().get("PO"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("conference.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // group_concat joins the seq values of abstract 101's participants, so "1,2,3" shows that
        // all three rows were stored.
        Cursor cursor = db.rawQuery("select group_concat(seq) from participants where abstract_id = 101", null);
        cursor.moveToFirst();
        assertEquals("1,2,3", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void noRefreshButtonWhenTheServerVersionIsNotNewer() throws Exception {
        PreferenceStore.saveDataVersion(RuntimeEnvironment.getApplication(), 3);
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        finishAsyncTasks();
        assertEquals(View.GONE, activity.refresh.getVisibility());
    }

    @Test
    public void failedDownloadsLeaveTheDatabaseAsItWas() {
        loadConference();
        String loaded = counts();
        // With the server stopped, the second load cannot download, so the counts and the
        // conference name must still match those from the first load.
        server.stop();

        loadConference();

        assertEquals(loaded, counts());
        assertEquals("Annual Meeting 2018 (stand-in)", ConfInfoQuery.getInfo(RuntimeEnvironment.getApplication()).getName());
    }
}
