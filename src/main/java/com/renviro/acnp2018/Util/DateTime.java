/*
 * Turns stored schedule values into display text. Times kept as decimal hour.minute numbers become
 * 12-hour clock strings, and MM/dd/yyyy dates become long or short weekday forms. Parse failures
 * are logged or printed and give null, while formatDateDay returns an empty string for a null
 * date.
 */
package com.renviro.acnp2018.Util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    public static String formatTime(Double time) {

        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        nf.applyLocalizedPattern("#0.00");
        String timesStr = nf.format(time);
        if (timesStr.equals(".00"))
            timesStr = "0.00";

        // Adds minutes when the formatted number has no decimal point, so the k.mm parse below
        // always finds them.
        if (!timesStr.contains(".")) {
            timesStr += ".00";
        }
        try {
            // The digits after the point are read as minutes, not as a fraction of an hour. So
            // 13.5 becomes "13.50", then 13:50, then "1:50 PM", and 9.3 becomes "9:30 AM".
            SimpleDateFormat dt = new SimpleDateFormat("k.mm", Locale.US);
            Date parsedTime = dt.parse(timesStr);
            dt.applyPattern("h:mm a");
            timesStr = dt.format(parsedTime);

        } catch (Exception ex) {
            Log.e("abstracts", "start date is invalid", ex);
            return null;
        }

        // Whole hours drop their minutes, e.g. "9:00 AM" becomes "9 AM".
        if (timesStr.contains(":00")) {
            timesStr = timesStr.replace(":00", "");
        }
        return timesStr;
    }

    /**
     * Double.valueOf runs outside the try, so non-numeric or null text throws to the caller
     * instead of giving null.
     */
    public static String formatTime(String time) {
        return formatTime(Double.valueOf(time));
    }

    public static String formatDate(String date) {
        SimpleDateFormat formatter = null;
        SimpleDateFormat formatterOut = null;
        Date myDate = null;

        try {
            formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            myDate = formatter.parse(date);
            // Example: "12/09/2018" becomes "Sunday, December 09".
            formatterOut = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
            return formatterOut.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatDateDay(String date) {
        if (date == null)
            return "";
        SimpleDateFormat formatter = null;
        SimpleDateFormat formatterOut = null;
        Date myDate = null;

        try {
            formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            myDate = formatter.parse(date);
            // EEE gives the short day name, e.g. "12/09/2018" becomes "Sun".
            formatterOut = new SimpleDateFormat("EEE", Locale.US);
            return formatterOut.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and lower-cases the rest,
     * e.g. "SUNDAY, DECEMBER 09" becomes "Sunday, December 09".
     */
    public static String capitalizeDate(String str) {
        boolean prevIsWhiteSpace = true;
        char[] dateCharArr = str.toCharArray();

        for (int i = 0; i < dateCharArr.length; i++) {
            char ch = dateCharArr[i];
            if (Character.isWhitespace(ch)) {
                prevIsWhiteSpace = true;
            } else {
                if (prevIsWhiteSpace) {
                    dateCharArr[i] = Character.toUpperCase(ch);
                    prevIsWhiteSpace = false;
                } else {
                    dateCharArr[i] = Character.toLowerCase(ch);
                }
            }
        }
        return new String(dateCharArr);
    }

}
