/*
 * Helpers for the signed-in tests: open builds an activity and runs it through setup, typeLogin
 * fills in and submits whichever dialog is showing, and list finds a screen's main list.
 */
package com.renviro.acnp2018.View;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the signed-in jobs' tests: starting screens, the login dialog, the list. */
abstract class SignedInJobsBase extends ServerTestBase {
    /**
     * Login email of the fixture user passed to logIn and typeLogin.
     */
    static final String MARIA = "maria.lindqvist@example.org";

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Types into the login dialog on screen and taps Login. */
    static AlertDialog typeLogin(String email, String password) {
        // Acts on the dialog shown most recently, so it must be called right after the login
        // dialog appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued work, so the login's outcome is visible once this returns.
        idle();
        return dialog;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }


}
