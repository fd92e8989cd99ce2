package com.renviro.acnp2018;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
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
        TravelAwardeesQuery.retrieveTravelAwardeesAsync(context);
        SessionQuery.retrieveSessionsAsync(context);
        ParticipantsQuery.retrieveParticipantsAsync(context);
        ConfInfoQuery.retrieveInfoAsync(context);
    }

    /** Runs one statement on the app's database, for data the stand-in's conference does not hold. */
    protected static void updateDatabase(String statement) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("conference.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(statement);
        database.close();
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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date the server's data calls day n (counted from today), as MM/dd/yyyy. */
    protected static String day(int offset) {
        return day(offset, "MM/dd/yyyy");
    }

    /** The same date in another pattern. */
    protected static String day(int offset, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Each row's texts joined by "|" (a view that a row lacks is passed over). */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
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

    /** The next activity the screen started for the given class (others, like the splash page, are passed over). */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The screen the last tap opened, passing over the splash pages the app start opened. */
    protected static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null
                && SplashActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The landing page's tile labels, in grid order. */
    protected static List<String> tiles(LandingPageActivity landing) {
        GridView grid = (GridView) landing.findViewById(R.id.gridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    /** Taps the landing tile with this label. */
    protected static void tapTile(LandingPageActivity landing, String label) {
        GridView grid = (GridView) landing.findViewById(R.id.gridView);
        int position = tiles(landing).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Taps the landing tile with this label and returns the intent it starts for the given screen. */
    protected static Intent tapTile(LandingPageActivity landing, String label, Class<?> screen) {
        tapTile(landing, label);
        return started(landing, screen);
    }

    /** Grants the storage permission and installs a PDF viewer, as on a device with a PDF app. */
    protected static void installPdfViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewPdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the screen to hand a file to a viewer and returns that intent. */
    protected static Intent awaitViewer(final Activity activity) throws Exception {
        final Intent[] viewer = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    viewer[0] = intent;
                }
            }
            return viewer[0] != null;
        });
        return viewer[0];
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
