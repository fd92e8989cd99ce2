/*
 * Checks the splash screen against a freshly started conference server: the landing page opens the
 * splash, the splash shows the server's images in turn for their configured times, a splash
 * destroyed mid-image stops its timer, and an empty image list closes it at once. Display times
 * are checked by moving the paused main looper's clock forward with idleFor, not by waiting in
 * real time. waitUntil is used only where background downloads must finish, because it also idles
 * the looper while it polls.
 */
package com.renviro.acnp2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renviro.acnp2018.Util.Config;

import conferenceserver.ConferenceServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends ServerTestBase {

    @Test
    public void sessionStartShowsTheServersSplashImagesInTurnThenCloses() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // Running setup takes the landing page through its whole start-up, so its first started
        // activity must already be the splash page; that intent is reused so the splash is built
        // with the same extras.
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        View container = splash.findViewById(R.id.container_layout);
        ImageView image = (ImageView) splash.findViewById(R.id.imageView);
        // The test takes the container turning invisible as the moment the first image shows;
        // waitUntil keeps idling the looper until the image's download has finished.
        waitUntil(() -> container.getVisibility() == View.INVISIBLE);
        Drawable first = image.getDrawable();
        assertNotNull(first);

        // The first image stays 2 s, the second 3 s (stubs/server/conference.json).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, splash.currentIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, splash.currentIndex);
        // The drawable is compared by identity with the first one, so the wait ends only when a
        // different Drawable object is on the view, or it fails after 15 s.
        waitUntil(() -> image.getDrawable() != null && image.getDrawable() != first);

        // The second image may have arrived at any point of the last 200 ms, so its 3 s end
        // within 5.0 to 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        // After 2800 ms the clock is at 4900 ms, before the 5.0 s start of the window; another 300
        // ms puts it at 5200 ms, past the 5.1 s end.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashDestroyedWhileAnImageShowsStopsItsTimer() throws Exception {
        // Built without an intent, unlike the first test, which used the one the landing page
        // started.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        View container = controller.get().findViewById(R.id.container_layout);
        waitUntil(() -> container.getVisibility() == View.INVISIBLE);
        controller.pause().stop().destroy();
        // 2100 ms would carry the clock past the first image's 2 s, so an index still at 0 shows
        // that no advance ran after the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, controller.get().currentIndex);
    }

    @Test
    public void anEmptySplashListClosesTheSplashAtOnce() throws Exception {
        // Reads the server's default data, swaps splash_pages for an empty array and writes the
        // result to a temporary file.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/conference.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("splash_pages", new JsonArray());
        Path file = Files.createTempFile("conference", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads its data through the conference.data property when it starts, so it has
        // to be stopped and started again; the property is cleared in finally so later servers
        // fall back to the default data even if start throws.
        server.stop();
        System.setProperty("conference.data", file.toString());
        try {
            server = ConferenceServer.start(0);
        } finally {
            System.clearProperty("conference.data");
        }
        // The new server listens on another free port, so the app's API URL is pointed at it
        // again, as startServer did for the first server.
        Config.getInstance(RuntimeEnvironment.getApplication()).apiUrl = server.baseUrl();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.isFinishing());
        // A container that is still visible when the splash finishes shows that no image was ever
        // put on screen.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.container_layout).getVisibility());
    }
}
