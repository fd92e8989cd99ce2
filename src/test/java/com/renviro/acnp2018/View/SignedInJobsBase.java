package com.renviro.acnp2018.View;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the signed-in jobs' tests (issue 6): starting screens, the login dialog, list rows. */
abstract class SignedInJobsBase extends ServerTestBase {
    static final String MARIA = "maria.lindqvist@example.org";

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The date the server's data calls day n, as MM/dd/yyyy (or in another pattern). */
    static String day(int n, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, n);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    /** Types into the login dialog on screen and taps Login. */
    static AlertDialog typeLogin(String email, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** Each row's texts joined by "|" (My Schedule's rows: time and room | name). */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                TextView view = (TextView) row.findViewById(id);
                if (view != null) {
                    text.append(text.length() > 0 ? "|" : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

}
