/*
 * Tests the login dialog as My Schedule and Speakers show it to a signed-out user: a wrong
 * password shows the server's refusal under the password field and keeps the dialog open, the
 * right one stores the user's details and closes it, a failed automatic login opens the dialog
 * with the same error, and empty or short input is marked without a request being sent. The shared
 * base class opens the screens and types the credentials into the dialog.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the login dialog of LoginRequiredActivity (here as My Schedule shows it to a signed-out user). */
public class LoginJobsTest extends SignedInJobsBase {

    static CharSequence error(AlertDialog dialog, int field) {
        // Returns the error set on one of the dialog's text fields; null means the field is not
        // marked.
        return ((EditText) dialog.findViewById(field)).getError();
    }

    @Test
    public void loginDialogSendsTheCredentialsAndStoresTheUserOrShowsTheServersRefusal() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        open(MySchedule.class, new Intent().putExtra("title", "My Schedule"));
        final AlertDialog dialog = typeLogin(MARIA, "reward2017");
        // The error arrives only after the server replies, so the test waits for it and does not
        // read it at once.
        waitUntil(() -> error(dialog, R.id.password) != null);
        assertEquals("This password is incorrect", error(dialog, R.id.password).toString());
        assertTrue(dialog.isShowing());
        assertFalse(CommonUtils.isLoggedIn(app));

        // The result is not kept because the same dialog is expected; its closing is checked on
        // the first reference below.
        typeLogin(MARIA, "reward2018");
        waitUntil(() -> CommonUtils.isLoggedIn(app));
        assertEquals(MARIA, PreferenceStore.getEmail(app));
        assertEquals("reward2018", PreferenceStore.getPassword(app));
        assertEquals("Maria", PreferenceStore.getFirstName(app));
        assertEquals("Lindqvist", PreferenceStore.getLastName(app));
        // The first name, last name and affiliate id come from the server's reply, since only
        // email and password were typed.
        assertEquals(501, PreferenceStore.getAffId(app));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedAutomaticLoginOpensTheLoginDialogWithTheError() throws Exception {
        final Affiliates speakers = open(Affiliates.class, new Intent().putExtra("title", "Speakers")).get();
        speakers.email = MARIA;
        speakers.password = "reward2017";
        // Starts the automatic login from the credentials set on the screen; its dialog field
        // stays null until the failure opens the dialog, so the wait checks for null first.
        speakers.attemptLogin(true, null, null);
        waitUntil(() -> speakers.dialog != null && error(speakers.dialog, R.id.password) != null);
        assertEquals("This password is incorrect", error(speakers.dialog, R.id.password).toString());
        assertTrue(speakers.dialog.isShowing());
    }

    @Test
    public void emptyFieldsAndAShortPasswordAreMarkedAndNothingIsSent() throws Exception {
        open(MySchedule.class, new Intent().putExtra("title", "My Schedule"));
        AlertDialog dialog = typeLogin("", "reward2018");
        assertEquals("This field is required", error(dialog, R.id.email).toString());
        dialog = typeLogin(MARIA, "");
        // With the email filled in, the error the empty email got from the previous attempt is
        // cleared.
        assertNull(error(dialog, R.id.email));
        assertEquals("This field is required", error(dialog, R.id.password).toString());
        dialog = typeLogin(MARIA, "rew");
        assertEquals("This password is too short", error(dialog, R.id.password).toString());
        // The sleep and idle give a request time to run if one had been sent; the dialog, its
        // error and the signed-out state must all be unchanged afterwards.
        Thread.sleep(300);
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("This password is too short", error(dialog, R.id.password).toString());
        assertFalse(CommonUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
    }
}
