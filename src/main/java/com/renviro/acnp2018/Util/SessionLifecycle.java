/*
 * Counts started activities to tell when the app leaves the foreground and when it returns. On a
 * return after more than ten minutes away, it opens the splash activity. onActivityStarted and
 * onActivityStopped keep the count and record the time it fell to zero; createSession applies the
 * config and network checks. The count is only meaningful when one instance receives the callbacks
 * for every activity.
 */
package com.renviro.acnp2018.Util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renviro.acnp2018.SplashActivity;

public class SessionLifecycle implements  Application.ActivityLifecycleCallbacks {

    private static final int TIME_BETWEEN_SESSIONS_IN_SECONDS = 600;

    private int activeActivities = 0;

    private long backgroundTime;
    private Activity currentActivity;

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActivities--;
        // The clamp keeps an unmatched stop from driving the count below zero.
        if (activeActivities < 0) {
            activeActivities = 0;
        }
        if (activeActivities == 0) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeActivities++;
        if (activeActivities < 0) {
            activeActivities = 0;
        }
        if (activeActivities == 1) {
            Log.i("session", "session started");

            // backgroundTime starts at 0, so on the first start timeDiff is the whole current
            // epoch time and the splash opens at launch. A later return 540 s after the last stop
            // does not pass the 600 s test; a return after 601 s does.
            long timeDiff = System.currentTimeMillis() - backgroundTime;
            long timeBetweenSessions = timeDiff / 1000;
            if (timeBetweenSessions > TIME_BETWEEN_SESSIONS_IN_SECONDS) {
                createSession(activity);
            }
        }
    }

    public void createSession(Activity activity) {

        Boolean networkConnected = Network.networkState(activity);
        // The splash opens only when splash pages are enabled, a splash configuration exists and
        // the network is up; otherwise nothing happens.
        if (Config.getInstance(activity).show_splash_pages &&
                Config.getInstance(activity).conf_splash_pages != null && networkConnected) {
            Intent intent = new Intent(activity, SplashActivity.class);
            activity.startActivity(intent);
        }
    }

}
