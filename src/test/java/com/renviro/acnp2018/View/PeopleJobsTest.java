/*
 * Exercises the people lists built from the loaded conference data. The SPEAKERS and ATTENDEES
 * tiles both open Affiliates with different people, TRAVEL AWARDEES opens TravelAwardees, and
 * tapping a person opens AffiliatesBio with that person's details and presentations. The local
 * rows helper flattens a list into strings, letter headers as plain letters and people with the
 * speaker and new marks appended, so a whole list is compared in one assertion. Photos arrive in
 * the background and are awaited by polling the ImageView. A config flag that requires login makes
 * Affiliates show a Login dialog and leave its list without an adapter.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;
import com.renviro.acnp2018.Util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 and 10: speakers, attendees and travel awardees, their search, and the bio screen. */
public class PeopleJobsTest extends ServerTestBase {

    /**
     * Each call builds a new landing page; its tiles are tapped to get the intent each people
     * screen would be started with.
     */
    static LandingPageActivity landing() {
        return Robolectric.buildActivity(LandingPageActivity.class).setup().get();
    }

    /** Each row as the list shows it: a letter header, or "name|SPEAKER|NEW" with the marks shown. */
    static List<String> rows(ListView list) {
        // Rows come from the adapter's getView, one per position, rather than from views already
        // laid out in the list.
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields an empty result instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView section = (TextView) row.findViewById(R.id.section);
            // Header rows are recognised by having a section view; skipping them keeps the title,
            // icon and new-mark lookups below to person rows, which have those views.
            if (section != null) {
                rows.add(section.getText().toString());
                continue;
            }
            String text = ((TextView) row.findViewById(R.id.affiliates_title)).getText().toString();
            // Marks are added only when visible, so a row with both shown reads like "Tanaka,
            // Aiko|SPEAKER|NEW" and hidden icons add nothing.
            if (row.findViewById(R.id.speakerIcon).getVisibility() == View.VISIBLE) {
                text += "|SPEAKER";
            }
            if (row.findViewById(R.id.is_new_id).getVisibility() == View.VISIBLE) {
                text += "|NEW";
            }
            rows.add(text);
        }
        return rows;
    }

    static void waitForPhoto(final ImageView image) throws Exception {
        // Polls until the image has a drawable, that is, until the photo has been set on the view.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
    }

    @Test
    public void speakersTileListsLetteredPeopleWithPhotosThenBioThenPresentation() throws Exception {
        loadConference();
        LandingPageActivity landing = landing();

        Affiliates speakers = Robolectric.buildActivity(Affiliates.class, tapTile(landing, "SPEAKERS", Affiliates.class)).setup().get();
        ListView list = (ListView) speakers.findViewById(R.id.affiliates_list);
        // Rows alternate letter header and person: position 3 is Lindqvist, whose photo is awaited
        // here and who is tapped below.
        assertEquals(Arrays.asList("B", "Brooks, Samuel|SPEAKER", "L", "Lindqvist, Maria|SPEAKER", "O", "Okafor, Daniel|SPEAKER",
                "R", "Raman, Priya|SPEAKER", "T", "Tanaka, Aiko|SPEAKER|NEW"), rows(list));
        waitForPhoto((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.list_image));

        // the other tile lists attendees: the speaker mark only on those who also speak
        Affiliates attendees = Robolectric.buildActivity(Affiliates.class, tapTile(landing, "ATTENDEES", Affiliates.class)).setup().get();
        assertEquals(Arrays.asList("L", "Lindqvist, Maria|SPEAKER", "N", "Novak, Tomas|NEW", "P", "Petrova, Elena",
                "R", "Raman, Priya|SPEAKER", "T", "Tanaka, Aiko|SPEAKER|NEW"), rows((ListView) attendees.findViewById(R.id.affiliates_list)));

        // A talk whose sub type has no colour is listed plain.
        updateDatabase("update abstracts set sub_type = 'WS' where abstract_id = 104");
        // Position 3 is Lindqvist; started() gives the AffiliatesBio intent the tap produced,
        // which then builds the bio screen.
        tapRow(list, 3);
        Intent bioIntent = started(speakers, AffiliatesBio.class);
        AffiliatesBio bio = Robolectric.buildActivity(AffiliatesBio.class, bioIntent).setup().get();
        assertEquals("Lindqvist, Maria", ((Toolbar) bio.findViewById(R.id.affiliates_bio_toolbar)).getTitle());
        assertEquals("Professor of Psychiatry", ((TextView) bio.findViewById(R.id.affiliates_titleName)).getText().toString());
        assertEquals("Northfield University", ((TextView) bio.findViewById(R.id.affiliates_subTitleCompany)).getText().toString());
        assertEquals("Maria studies reward learning in humans.", ((TextView) bio.findViewById(R.id.affiliates_bio_desc)).getText().toString());
        waitForPhoto((ImageView) bio.findViewById(R.id.list_image));

        // her presentations (ordered by time of day, so compared sorted): her own talk title in the
        // symposium, the keynote, and poster 102
        ListView submissions = (ListView) bio.findViewById(R.id.submission_list);
        // Titles are gathered as "title / role" pairs so both the presentation and her part in it
        // are checked.
        List<String> titles = new ArrayList<>();
        // Position 0 is skipped and only the later rows are read as presentations.
        for (int i = 1; i < submissions.getAdapter().getCount(); i++) {
            View row = submissions.getAdapter().getView(i, null, submissions);
            titles.add(((TextView) row.findViewById(R.id.submission_title)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.submission_subTitle)).getText());
        }
        String poster = "102  \u00B7  Microdosing Psilocybin: A Survey / Author";
        // The poster's adapter position is taken before sorting, adding back the one position the
        // loop skipped.
        int posterRow = titles.indexOf(poster) + 1;
        Collections.sort(titles);
        // The keynote is still listed after its sub type was changed to one with no colour.
        assertEquals(Arrays.asList(poster, "Prediction Errors in Human Striatum / Presenter",
                "Rapid-Acting Antidepressants: Ten Years On / Keynote Speaker"), titles);

        tapRow(submissions, posterRow);
        Intent detail = started(bio, PresentationDetail.class);
        // The bio passes both the abstract id and its session id on to the detail screen.
        assertEquals(202, detail.getIntExtra("abstractId", 0));
        assertEquals(13, detail.getIntExtra("ssnId", 0));
        PresentationDetail presentation = Robolectric.buildActivity(PresentationDetail.class, detail).setup().get();
        assertTrue(((TextView) presentation.findViewById(R.id.submissionDetail_title)).getText().toString()
                .endsWith("Microdosing Psilocybin: A Survey"));
    }

    @Test
    public void travelAwardeesTileListsLetteredAwardeesWithSpeakerMarkThenBio() throws Exception {
        loadConference();
        TravelAwardees awardees = Robolectric.buildActivity(TravelAwardees.class, tapTile(landing(), "TRAVEL AWARDEES", TravelAwardees.class)).setup().get();
        ListView list = (ListView) awardees.findViewById(R.id.affiliates_list);
        // Same people as in the other lists, but no NEW mark here; position 5 is Tanaka, used for
        // the photo and the tap.
        assertEquals(Arrays.asList("P", "Petrova, Elena", "R", "Raman, Priya|SPEAKER", "T", "Tanaka, Aiko|SPEAKER"), rows(list));
        waitForPhoto((ImageView) list.getAdapter().getView(5, null, list).findViewById(R.id.list_image));

        tapRow(list, 5);
        Intent bio = started(awardees, AffiliatesBio.class);
        // The bio is started with id, display name and biography as extras.
        assertEquals(505, bio.getIntExtra("affId", 0));
        assertEquals("Tanaka, Aiko", bio.getStringExtra("title"));
        assertEquals("Aiko works on sleep and memory.", bio.getStringExtra("biography"));
    }

    @Test
    public void searchNarrowsPeopleByAnyWordAndShowsAnErrorWhenNothingMatches() throws Exception {
        loadConference();
        LandingPageActivity landing = landing();
        Affiliates speakers = Robolectric.buildActivity(Affiliates.class, tapTile(landing, "SPEAKERS", Affiliates.class)).setup().get();
        ListView list = (ListView) speakers.findViewById(R.id.affiliates_list);
        EditText search = (EditText) speakers.findViewById(R.id.search);

        search.setText("lakeside");
        // Search matches affiliation text: "lakeside" keeps two speakers, and a letter header
        // stays only while that letter still has people.
        assertEquals(Arrays.asList("B", "Brooks, Samuel|SPEAKER", "O", "Okafor, Daniel|SPEAKER"), rows(list));
        search.setText("northfield professor");
        // Two words leave Lindqvist alone, matching her university and her title.
        assertEquals(Arrays.asList("L", "Lindqvist, Maria|SPEAKER"), rows(list));
        search.setText("cardiology");
        assertEquals(0, list.getAdapter().getCount());
        // No match empties the list and sets an error on the search field that quotes the typed
        // text.
        assertEquals("No! Word that matches 'cardiology'", search.getError().toString());
        search.setText("  ");
        // A blank search brings back the full list: five letter headers plus five speakers gives
        // ten rows.
        assertEquals(10, list.getAdapter().getCount());

        TravelAwardees awardees = Robolectric.buildActivity(TravelAwardees.class, tapTile(landing, "TRAVEL AWARDEES", TravelAwardees.class)).setup().get();
        search = (EditText) awardees.findViewById(R.id.search);
        search.setText("eastgate");
        // The awardees screen searches its own people only.
        assertEquals(Arrays.asList("P", "Petrova, Elena", "T", "Tanaka, Aiko|SPEAKER"), rows((ListView) awardees.findViewById(R.id.affiliates_list)));
        search.setText("okafor");
        // "okafor" names a speaker who is not an awardee, so nothing matches here.
        assertEquals("No! Word that matches 'okafor'", search.getError().toString());
    }

    @Test
    public void peopleAskForLoginFirstWhenTheConfigSaysSo() throws Exception {
        loadConference();
        // Setting the flag on the Config instance before the screen is built is what makes
        // Affiliates ask for login on start.
        Config.getInstance(RuntimeEnvironment.getApplication()).affliate_requires_login = true;
        Affiliates attendees = Robolectric.buildActivity(Affiliates.class, tapTile(landing(), "ATTENDEES", Affiliates.class)).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Login", shadowOf(dialog).getTitle().toString());
        // While login is pending the list is given no adapter.
        assertNull(((ListView) attendees.findViewById(R.id.affiliates_list)).getAdapter());
    }
}
