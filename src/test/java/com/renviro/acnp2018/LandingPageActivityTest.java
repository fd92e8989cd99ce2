/*
 * Starts LandingPageActivity under Robolectric and checks that the bundled database is copied into
 * place. It also checks that the tile labels appear in a fixed order, with a LOGOUT tile added
 * once login details are saved. Finally, it checks that pressing back asks for confirmation before
 * the activity finishes.
 */
package com.renviro.acnp2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.renviro.acnp2018.Util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LandingPageActivityTest extends ServerTestBase {

    @Test
    public void startCopiesTheDatabaseAndShowsTheTilesForConfigAndLogin() {
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        LandingPageActivity activity = controller.get();

        File db = activity.getDatabasePath("conference.sqlite");
        assertTrue(db.exists());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("select conf_id from conf_info", null);
        assertTrue(cursor.moveToFirst());
        // A conf_id of 2018 read from the copied file shows that the copy holds the bundled data.
        assertEquals(2018, cursor.getInt(0));
        cursor.close();
        database.close();

        List<String> loggedOut = Arrays.asList("SCHEDULE", "SEARCH", "HAPPENING NOW", "ATTENDEES", "TRAVEL AWARDEES",
                "SPEAKERS", "MY SCHEDULE", "POSTERS", "EPOSTERS", "POSTER VOTING", "GENERAL INFO", "MAPS", "NOTES",
                "FACEBOOK", "NOTIFICATIONS", "TWITTER", "FEEDBACK");
        // The comparison is of an ordered list, so reordering or renaming any tile breaks this
        // assertion.
        assertEquals(loggedOut, tiles(activity));

        PreferenceStore.saveEmail(activity, "maria.lindqvist@example.org");
        PreferenceStore.savePassword(activity, "reward2018");
        PreferenceStore.saveAffId(activity, 501);
        // The saved login shows up in the tiles only after a pause and resume, which add LOGOUT as
        // the last tile.
        controller.pause().resume();
        List<String> loggedIn = new ArrayList<>(loggedOut);
        loggedIn.add("LOGOUT");
        assertEquals(loggedIn, tiles(activity));
    }

    @Test
    public void backAsksBeforeQuitting() {
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to quit the Conference?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click handling before isFinishing is checked; the
        // negative button must leave the activity running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A second back press opens a new dialog, and its positive button must finish the
        // activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
