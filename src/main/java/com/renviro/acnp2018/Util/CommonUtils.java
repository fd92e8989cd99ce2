/*
 * Static helpers that build a poster-number display prefix and check stored sign-in details.
 */
package com.renviro.acnp2018.Util;

import android.content.Context;
import android.text.TextUtils;

public class CommonUtils {

    public static String formatPosterSeq(String posterNumber) {
        return formatPosterSeq(posterNumber, true);
    }

    public static String formatPosterSeq(String posterNumber, boolean isHtml) {
        String posterNum = "";
        // Null, empty, "0" or text containing "(null)" give no prefix. Otherwise "a12" gives
        // "<b>A12</b>  ·  " in HTML mode or "A12 - " in plain mode. The null test comes first so
        // contains is never called on null.
        if (posterNumber == null || posterNumber.contains("(null)") || posterNumber.equalsIgnoreCase("0") || TextUtils.isEmpty(posterNumber)) {
            posterNum = "";
        } else {
            posterNumber = isHtml ? "<b>" + posterNumber.toUpperCase() + "</b>" + "  ·  " : posterNumber.toUpperCase() + " - ";
            posterNum = posterNumber;
        }
        return posterNum;
    }

    public static boolean isLoggedIn(Context context) {
        String email = PreferenceStore.getEmail(context);
        String password = PreferenceStore.getPassword(context);
        int affId = PreferenceStore.getAffId(context);

        // Signed in means the stored email and password are both non-empty and the affiliate id is
        // not -1.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && affId != -1)
            return true;
        else
            return false;
    }
}
