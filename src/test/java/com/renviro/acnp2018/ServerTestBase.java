package com.renviro.acnp2018;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renviro.acnp2018.Api.NotificationManager;
import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.AffiliateQuery;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Services.ParticipantsQuery;
import com.renviro.acnp2018.Services.SessionQuery;
import com.renviro.acnp2018.Services.TravelAwardeesQuery;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.PreferenceStore;
import com.renviro.acnp2018.Util.Schedule;

import conferenceserver.ConferenceServer;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test as a fresh start of the app (the app's process-wide singletons cleared) against a
 * fresh conference-server stand-in on a free port, which the app's settings are pointed at.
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
        // FileProvider keeps each authority's roots, and every test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = ConferenceServer.start(0);
        Config.getInstance(RuntimeEnvironment.getApplication()).apiUrl = server.baseUrl();
    }

    /** Downloads the conference into the database as the landing page's refresh does. */
    protected static void loadConference() {
        Context context = RuntimeEnvironment.getApplication();
        AbstractQuery.retrieveAbstractsAsync(context);
        AffiliateQuery.retrieveAffiliatesAsync(context);
        TravelAwardeesQuery.retrieveTravelAwadeesAsync(context);
        SessionQuery.retrieveSessionsAsync(context);
        ParticipantsQuery.retrieveParticipantsAsync(context);
        ConfInfoQuery.retrieveInfoAsync(context);
    }

    /** Stores a signed-in user as the login dialog does. */
    protected static void logIn(String email, String password, String firstName, String lastName, int affId) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.saveEmail(context, email);
        PreferenceStore.savePassword(context, password);
        PreferenceStore.saveFirstName(context, firstName);
        PreferenceStore.saveLastName(context, lastName);
        PreferenceStore.saveAffId(context, affId);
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
