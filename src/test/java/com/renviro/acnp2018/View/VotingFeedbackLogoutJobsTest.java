/*
 * Tests drive the POSTER VOTING, FEEDBACK and LOGOUT tiles of the landing page and the vote button
 * on a presentation, then check the results on the test server and in shared preferences. The
 * submit helper opens a tile's text dialog, types into it and confirms. voteFromPresentation
 * confirms the vote through its confirmation dialog. Server results arrive after the request, so
 * checks on them poll with waitUntil, while answers given on the device are read from the latest
 * toast. The voting and logout tests call loadConference first, and logout also logs a user in.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.PreferenceStore;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 (poster voting), 23 (feedback) and 24 (logout), started from the landing page's tiles. */
public class VotingFeedbackLogoutJobsTest extends SignedInJobsBase {
    /**
     * Shown both for an accepted vote and for a repeated vote answered on the device.
     */
    static final String THANKS = "Your vote has been submitted. Thank you.";

    /**
     * Returns the most recent dialog, so it relies on the tile tap being what opened it.
     */
    static AlertDialog tileDialog(LandingPageActivity landing, String label) {
        tapTile(landing, label);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the tile's text dialog and taps its positive button. */
    static void submit(LandingPageActivity landing, String tile, String text) {
        AlertDialog dialog = tileDialog(landing, tile);
        ((EditText) dialog.findViewById(R.id.textField)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Keyed by poster number as text, and null when that poster has no votes.
     */
    Integer votes(String poster) {
        return server.votes().get(poster);
    }

    /**
     * Builds a presentation screen for an abstract id and session id, and returns its vote button.
     */
    static Button voteButton(String abstractId, int ssnId) {
        PresentationDetail poster = open(PresentationDetail.class,
                new Intent().putExtra("abstractId", Integer.parseInt(abstractId)).putExtra("ssnId", ssnId)).get();
        return (Button) poster.findViewById(R.id.vote_abstract);
    }

    /**
     * Two dialogs are involved: the click brings up a confirmation, and only its positive button
     * casts the vote.
     */
    static void voteFromPresentation(Button vote) {
        vote.performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to vote for this poster?\nConsider novelty, importance and rigor when voting.",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void votingTileAndPresentationButtonSendThePosterNumberAndTheServerCountsIt() throws Exception {
        loadConference();
        LandingPageActivity landing = open(LandingPageActivity.class, new Intent()).get();
        submit(landing, "POSTER VOTING", "101");
        // The count appears only after the request completes, so it is polled.
        waitUntil(() -> Integer.valueOf(1).equals(votes("101")));

        Button vote = voteButton("202", 13);
        assertEquals(View.VISIBLE, vote.getVisibility());
        voteFromPresentation(vote);
        // Abstract 202 in session 13 is counted as poster "102", so the button sends the poster
        // number and not the abstract id.
        waitUntil(() -> Integer.valueOf(1).equals(votes("102")));
        // Each accepted vote is written out, so it is still known after a restart.
        File stored = new File(landing.getApplicationInfo().dataDir, "shared_prefs/" + landing.getPackageName() + ".xml");
        waitUntil(() -> FilesJobsTest.read(stored).contains("<string>102</string>"));
        submit(landing, "POSTER VOTING", "201");
        waitUntil(() -> FilesJobsTest.read(stored).contains("<string>201</string>"));
        assertTrue(FilesJobsTest.read(stored).contains("<string>101</string>"));
        // Votes for 101, 102 and 201 give three posters on the server.
        assertEquals(3, server.votes().size());
        // A presentation outside the poster sessions offers no vote.
        assertEquals(View.GONE, voteButton("104", 12).getVisibility());
    }

    @Test
    public void aRepeatedVoteIsAnsweredLocallyAndAnUnknownNumberShowsTheServersMessage() throws Exception {
        loadConference();
        LandingPageActivity landing = open(LandingPageActivity.class, new Intent()).get();
        submit(landing, "POSTER VOTING", "201");
        waitUntil(() -> Integer.valueOf(1).equals(votes("201")));
        submit(landing, "POSTER VOTING", "201");
        // The second vote for 201 gets its toast without waiting, because it is answered on the
        // device, and the count stays at 1.
        assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Abstract 204 is poster 201, so the presentation button is answered on the device too.
        voteFromPresentation(voteButton("204", 22));
        assertEquals(THANKS, ShadowToast.getTextOfLatestToast());

        submit(landing, "POSTER VOTING", "999");
        // The unknown number goes to the server, and its message arrives later.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Poster number"));
        assertEquals("Poster number \"999\" was not found. Please check the number and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) votes("201"));
        assertNull(votes("999"));
    }

    @Test
    public void feedbackTileSendsTheTextWithTheDeviceDetails() throws Exception {
        // Feedback needs neither conference data nor a login.
        LandingPageActivity landing = open(LandingPageActivity.class, new Intent()).get();
        submit(landing, "FEEDBACK", "The programme search is handy.\nMore power outlets, please.");
        waitUntil(() -> server.feedback().size() == 1);
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("The programme search is handy.\nMore power outlets, please.", sent.get("feedback"));
        assertEquals("android", sent.get("os"));
        // The SDK level is sent as text, for example "27".
        assertEquals("" + Build.VERSION.SDK_INT, sent.get("os_version"));
        assertEquals(Build.MODEL, sent.get("device"));
        assertEquals(landing.getPackageManager().getPackageInfo(landing.getPackageName(), 0).versionName, sent.get("app_version"));
    }

    @Test
    public void logoutTileAsksThenClearsTheUserAndTheScheduleAndDisappears() throws Exception {
        loadConference();
        logIn(MARIA, "reward2018", "Maria", "Lindqvist", 501);
        final MySchedule mySchedule = open(MySchedule.class, new Intent().putExtra("title", "My Schedule")).get();
        // Two schedule items are loaded before logout, so there is a schedule for logout to clear.
        waitUntil(() -> list(mySchedule).getAdapter().getCount() == 2);
        LandingPageActivity landing = open(LandingPageActivity.class, new Intent()).get();
        assertTrue(tiles(landing).contains("LOGOUT"));

        AlertDialog ask = tileDialog(landing, "LOGOUT");
        assertEquals("Are you sure you want to log out?", shadowOf(ask).getMessage().toString());
        // Cancelling keeps the user logged in and the tile visible.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(CommonUtils.isLoggedIn(landing));
        assertTrue(tiles(landing).contains("LOGOUT"));

        tileDialog(landing, "LOGOUT").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Logout Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.isLoggedIn(landing));
        // The cleared fields read back as empty strings.
        assertEquals("", PreferenceStore.getEmail(landing));
        assertEquals("", PreferenceStore.getPassword(landing));
        assertEquals("", PreferenceStore.getFirstName(landing));
        assertFalse(tiles(landing).contains("LOGOUT"));

        // The schedule is gone too: My Schedule now asks for a login, and Maria's items show as not added.
        open(MySchedule.class, new Intent().putExtra("title", "My Schedule"));
        // Logged out, My Schedule asks for a login through a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Button presentation = (Button) open(PresentationDetail.class, new Intent().putExtra("abstractId", 104).putExtra("ssnId", 12))
                .get().findViewById(R.id.add_mySchedule);
        // The button's label shows that the presentation is no longer in the schedule.
        assertEquals("Add to My Schedule", presentation.getText().toString());
    }
}
