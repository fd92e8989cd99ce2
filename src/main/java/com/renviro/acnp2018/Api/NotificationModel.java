/*
 * Holds one notification as the API delivers it, with a date string, a float time and a message.
 * Notifications are ordered by the moment those two fields parse to, latest first.
 */
package com.renviro.acnp2018.Api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationModel implements Comparable<NotificationModel> {
    public String date;
    public Float time;
    public String msg;

    /**
     * time encodes hour.minute, so formatting it with two decimals turns 9.5 into "9.50", which is
     * read as 9:50.
     */
    public Date getNotificationDate() {
        // time holds hour.minute as a float, so it is written with two decimals: 14.30 reads 14:30.
        String timeString = String.format(Locale.US, "%.2f", time);

        try {
            // Pattern letter k is the hour in 1–24; a parse failure is logged and the method
            // returns null.
            return new SimpleDateFormat("MM/dd/yyyy k.m").parse(date + " " + timeString);
        } catch (Exception e) {
            Log.e("notifications", "date is invalid", e);
        }

        return null;
    }

    @Override
    public int compareTo(NotificationModel notification) {
        if (notification != null && notification.getNotificationDate() != null &&
                this.getNotificationDate() != null)
        {
            // Comparing the other notification with this one reverses the natural order; if any of
            // the dates is null, the pair counts as equal.
            return notification.getNotificationDate().compareTo(this.getNotificationDate());
        }

        return 0;
    }
}
