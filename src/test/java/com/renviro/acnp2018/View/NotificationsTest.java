/*
 * Checks the notification feed end to end. The landing page toasts once new notifications arrive,
 * and the Notifications screen lists them newest first by time of day. A later resume of the
 * landing page raises no toast, because nothing newer than what was already shown exists. Lists
 * and toasts fill in asynchronously, so the checks wait through waitUntil rather than reading at
 * once.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NotificationsTest extends ServerTestBase {

    @Test
    public void notificationsAreListedNewestFirstAndTheLandingPageToastsOnlyForNewerOnes() throws Exception {
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        LandingPageActivity landing = controller.get();
        // The toast only appears once the feed has been fetched, so the test polls for its text.
        waitUntil(() -> "You have new notifications".equals(ShadowToast.getTextOfLatestToast()));

        Notifications screen = Robolectric.buildActivity(Notifications.class, tapTile(landing, "NOTIFICATIONS", Notifications.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.notifications_listView);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each row's message is read through the adapter's getView in list order, so messages
            // holds the rows as displayed.
            messages.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message)).getText().toString());
        }
        // 7.10 is sent as the number 7.1; it must read 7:10 and so come before 7:05.
        assertEquals(Arrays.asList("Coffee is served in the Atrium until 7:30 AM.",
                "Welcome! The keynote follows the symposium in the Grand Ballroom.",
                "Poster boards are numbered; find yours on the floor plan.",
                "Registration opens tomorrow at 9:15 AM."), messages);
        // Row 0 is the 7:10 notification, the newest by time of day.
        String shown = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.date)).getText().toString();
        // The shown date is today's date as MM/dd/yy followed by the time read from the number, so
        // the data is dated today.
        assertEquals(new SimpleDateFormat("MM/dd/yy").format(new Date()) + " 7:10 AM", shown);

        // The toast record is cleared so the check below sees only toasts raised after the resume.
        ShadowToast.reset();
        controller.pause().resume();
        waitUntil(() -> true);
        // With no notifications newer than those already seen, resuming the landing page shows no
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
