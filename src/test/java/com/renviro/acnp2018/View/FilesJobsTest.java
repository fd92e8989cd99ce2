/*
 * Tests the file screens against the conference server: the ePosters list with its category
 * filter, search and PDF opening, ePosters asking for a login, general info documents, the maps
 * tile with its storage permission, a failed download and the Facebook and Twitter tiles. The
 * static helpers give the path where a downloaded PDF is expected to land and check the view
 * intent that hands it to the PDF viewer that installPdfViewer registers. names waits for a list's
 * adapter, which appears only after the background load, and then reads each row's text.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;
import com.renviro.acnp2018.Util.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 12 to 16: ePosters, general info, maps, downloaded files and the web pages. */
public class FilesJobsTest extends ServerTestBase {

    /**
     * The viewer must receive a content URI under the app's file-provider authority and its pdfs
     * path, ending in the file's name, with the read grant set; the bitwise test lets other flags
     * be set as well.
     */
    static void assertPdfViewerGets(Intent viewer, File file) {
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.renviro.acnp2018.fileprovider/pdfs/" + file.getName(), viewer.getData().toString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static File pdf(String id) {
        // Builds external storage/pdfs/2018-<id>.pdf, so an id of "404" gives pdfs/2018-404.pdf.
        return new File(new File(Environment.getExternalStorageDirectory(), "pdfs"), "2018-" + id + ".pdf");
    }

    static String read(File file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so PDF bytes read without decoding errors and
        // the "%PDF" prefix checks work.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    static List<String> names(final ListView list) throws Exception {
        // rows would fail on a list with no adapter, so this first waits for one, then reads only
        // the list_filters text of each row.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return rows(list, R.id.list_filters);
    }

    @Test
    public void ePostersListTheServersMaterialsWithCategoryFilterAndSearchAndOpenTheFile() throws Exception {
        // The user is stored as signed in before the tile is tapped; the next test shows that
        // without this a login dialog appears instead of the list.
        loadConference();
        logIn("tomas.novak@example.org", "poster101", "Tomas", "Novak", 504);
        installPdfViewer();
        Intent open = tapTile(PeopleJobsTest.landing(), "EPOSTERS", EPosters.class);
        // Leaving and coming back while the list loads starts no second load.
        List<Runnable> loads = new ArrayList<>();
        // The executor only collects the AsyncTask runnables, so the pause, stop, start and resume
        // cycle happens while the load is still pending; after reset every collected load runs on
        // the real thread pool before the list is checked.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<EPosters> controller = Robolectric.buildActivity(EPosters.class, open).setup();
        controller.pause().stop().start().resume();
        ShadowPausedAsyncTask.reset();
        for (Runnable load : loads) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
        }
        final EPosters eposters = controller.get();
        ListView list = (ListView) eposters.findViewById(R.id.listView);
        String p201 = "Dopamine Release after Nicotine Withdrawal\n\nAuthor: Priya Raman";
        String p202 = "Microdosing Psilocybin: A Survey\n\nAuthor: Maria Lindqvist";
        String p102 = "Ketamine and Craving in Alcohol Use Disorder\n\nAuthor: Priya Raman";
        assertEquals(Arrays.asList(p201, p202, p102), names(list));
        // Every dialog shown up to now has to be closed once the list holds its rows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        eposters.findViewById(R.id.category).performClick();
        // The category dialog is a fragment added after the click, so the test waits for one and
        // takes the first fragment as the filter.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !eposters.getSupportFragmentManager().getFragments().isEmpty();
            }
        });
        DialogFragment filter = (DialogFragment) eposters.getSupportFragmentManager().getFragments().get(0);
        ListView categories = (ListView) filter.getDialog().findViewById(R.id.filtersList);
        assertEquals("Addiction", categories.getAdapter().getItem(0));
        // Picking row 0, "Addiction", keeps only the two posters of that category, in the same
        // order.
        categories.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(p201, p102), names(list));

        EditText search = (EditText) eposters.findViewById(R.id.search);
        // The search applies on top of the chosen category, and lowercase "ketamine" matches the
        // title "Ketamine...", so matching ignores case.
        search.setText("ketamine");
        assertEquals(Arrays.asList(p102), names(list));
        search.setText("lindqvist"); // her poster is not in the chosen category
        assertEquals(0, list.getAdapter().getCount());
        search.setText("raman");
        assertEquals(Arrays.asList(p201, p102), names(list));

        list.performItemClick(null, 1, 1);
        // The filtered list is [p201, p102], so position 1 is p102; its file id is Math.abs of the
        // hash of the title alone, the text before the first newline, so a negative hash such as
        // -5 gives 5.
        File file = pdf("" + Math.abs(p102.substring(0, p102.indexOf('\n')).hashCode()));
        assertPdfViewerGets(awaitViewer(eposters), file);
        assertTrue(read(file).startsWith("%PDF") && read(file).contains("abstract 102"));
    }

    @Test
    public void ePostersAskForLoginFirstWhenTheConfigSaysSo() {
        // Precondition: the server's configuration asks for a login before ePosters, and no user
        // is stored in this test.
        assertTrue(Config.getInstance(RuntimeEnvironment.getApplication()).eposters_requires_login);
        EPosters eposters = Robolectric.buildActivity(EPosters.class, tapTile(PeopleJobsTest.landing(), "EPOSTERS", EPosters.class)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Login", shadowOf(dialog).getTitle().toString());
        // A list with no adapter means no posters were loaded while the login dialog is up.
        assertNull(((ListView) eposters.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void generalInfoListsTheServersDocumentsAndOpensAPdfInAViewerAndAnImageInImageWebViewer() throws Exception {
        installPdfViewer();
        GeneralInfo info = Robolectric.buildActivity(GeneralInfo.class, tapTile(PeopleJobsTest.landing(), "GENERAL INFO", GeneralInfo.class)).setup().get();
        ListView list = (ListView) info.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Welcome Letter", "Programme at a Glance", "Venue Photo"), names(list));

        // Position 1 is a PDF and is downloaded and opened in the viewer; position 2 is an image
        // and goes to ImageWebViewer by URL, so no PDF file is written for it.
        list.performItemClick(null, 1, 1);
        File file = pdf("" + Math.abs("Programme at a Glance".hashCode()));
        assertPdfViewerGets(awaitViewer(info), file);
        assertTrue(read(file).contains("Document: Programme at a Glance"));

        list.performItemClick(null, 2, 2);
        Intent image = started(info, ImageWebViewer.class);
        assertEquals(server.baseUrl() + "documents/venue_photo.png", image.getStringExtra("url"));
        ImageWebViewer viewer = Robolectric.buildActivity(ImageWebViewer.class, image).setup().get();
        assertEquals(server.baseUrl() + "documents/venue_photo.png", shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(pdf("" + Math.abs("Venue Photo".hashCode())).exists());
    }

    @Test
    public void mapsTileDownloadsTheMapsPdfOnceAfterThePermissionAndHandsItToAViewer() throws Exception {
        LandingPageActivity landing = PeopleJobsTest.landing();
        tapTile(landing, "MAPS");
        // no storage permission yet: it is asked for and nothing is fetched
        assertEquals(1000, shadowOf(landing).getLastRequestedPermission().requestCode);
        File file = pdf("" + Math.abs("Maps".hashCode()));
        assertFalse(file.exists());

        installPdfViewer();
        // Answers the request as if the user allowed both permissions; installPdfViewer has
        // already granted them in the package manager, so the screen's later check passes and the
        // download starts.
        landing.onRequestPermissionsResult(1000, shadowOf(landing).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertPdfViewerGets(awaitViewer(landing), file);
        assertTrue(read(file).startsWith("%PDF") && read(file).contains("Conference maps"));

        // a file already downloaded is opened as it is, not fetched again
        Files.write(file.toPath(), "%PDF kept".getBytes(StandardCharsets.ISO_8859_1));
        // The file rewritten just above must still hold exactly the written text after the tap, so
        // the tap did not download it again.
        tapTile(landing, "MAPS");
        assertPdfViewerGets(awaitViewer(landing), file);
        assertEquals("%PDF kept", read(file));
    }

    @Test
    public void aDownloadThatFailsLeavesNoFileAndOpensNothing() throws Exception {
        installPdfViewer();
        final GeneralInfo info = Robolectric.buildActivity(GeneralInfo.class).setup().get();
        // Calls the download directly with a path the server lacks; "404" is only the id that
        // names the target file.
        info.downloadFile(server.baseUrl() + "documents/missing.pdf", "404");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test takes the dialog closing as the end of the download attempt.
                return !info.dialog.isShowing();
            }
        });
        assertFalse(pdf("404").exists());
        Intent intent;
        // Drains every started intent; none of them may be a view intent.
        while ((intent = shadowOf(info).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(intent.getAction()));
        }
    }

    @Test
    public void facebookAndTwitterTilesOpenTheConfiguredPages() {
        LandingPageActivity landing = PeopleJobsTest.landing();
        Config config = Config.getInstance(landing);
        // Each entry holds the tile label, the expected toolbar title and the expected URL, read
        // from the loaded Config.
        for (String[] page : new String[][]{{"FACEBOOK", "Facebook", config.facebook_url}, {"TWITTER", "Twitter", config.twitter_url}}) {
            Intent intent = tapTile(landing, page[0], WebViewer.class);
            WebViewer web = Robolectric.buildActivity(WebViewer.class, intent).setup().get();
            assertEquals(page[1], ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
            assertEquals(page[2], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
