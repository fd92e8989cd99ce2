package com.renviro.acnp2018;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renviro.acnp2018.Api.NotificationManager;
import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Schedule;

import conferenceserver.ConferenceServer;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test as a fresh start of the app (the app's process-wide singletons cleared) against a
 * fresh conference-server stand-in on the port that res/raw/config names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        setStatic(DataBaseManager.class, "firstLaunch", true);
        setStatic(Config.class, "INSTANCE", null);
        setStatic(Schedule.class, "INSTANCE", null);
        setStatic(NotificationManager.class, "instance", null);
        server = ConferenceServer.start(8018);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper while background work (AsyncTask, loopj, HttpModel) goes on, until the
     * condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
