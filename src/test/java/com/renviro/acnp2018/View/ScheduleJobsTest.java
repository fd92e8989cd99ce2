/*
 * Covers the programme screens with loaded conference data. Schedules lists the days, ScheduleList
 * shows one day's sessions or, when titled Posters, the poster sessions, ScheduleDetail shows a
 * session and its presentations, PresentationDetail shows one presentation and HappeningNow shows
 * the current and next session. Filters are SessionFilter dialog fragments opened from buttons:
 * pick opens one, reads its options and taps a row, and the list behind it is then read again to
 * see the effect. Each started screen is checked through its intent and then built from that same
 * intent. Lists whose order depends on time of day are compared sorted.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;
import com.renviro.acnp2018.SessionsFilters.SessionFilter;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 4 to 7 and 11: the programme and its filters, session and presentation details, Happening Now, posters. */
public class ScheduleJobsTest extends ServerTestBase {

    /**
     * Position of the first row whose textId view shows exactly text, or -1 when none does.
     */
    static int rowOf(ListView list, int textId, String text) {
        return rows(list, textId).indexOf(text);
    }
    /**
     * The dialog just opened is taken to be the last fragment in the support fragment manager;
     * idle() runs first so the fragment shown by the click is in that list.
     */
    static SessionFilter openFilter(AppCompatActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (SessionFilter) fragments.get(fragments.size() - 1);
    }

    /** Taps the filter button, then the dialog row with the given text; returns the dialog's rows. */
    static List<String> pick(AppCompatActivity activity, int buttonId, String value) {
        // Opens the filter dialog through its button, as a user would.
        SessionFilter filter = openFilter(activity, buttonId);
        ListView list = (ListView) filter.getView().findViewById(R.id.filtersList);
        // The options are read before the tap, so the returned list is the dialog's choices as
        // offered.
        List<String> options = rows(list, R.id.list_filters);
        tapRow(list, options.indexOf(value));
        return options;
    }

    static List<String> sorted(List<String> list) {
        // A copy is sorted so the list passed in is left as it was.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
    /** Waits for the screen to hand a file to a viewer and returns that intent. */
    @Test
    public void scheduleListsDaysThenFiltersTheProgramAndOpensSessionsOrTheirOnePresentation() {
        loadConference();
        Intent fromLanding = new Intent().putExtra("title", "Schedule");
        Schedules schedules = Robolectric.buildActivity(Schedules.class, fromLanding).setup().get();
        ListView days = (ListView) schedules.findViewById(R.id.listView);
        // The loaded data spans three days.
        assertEquals(3, days.getAdapter().getCount());
        // The row is found by its formatted label, while the started intent carries the raw day(0)
        // value under "date".
        tapRow(days, rowOf(days, R.id.list_filters, DateTime.formatDate(day(0))));
        Intent toList = next(schedules);
        assertEquals(ScheduleList.class.getName(), toList.getComponent().getClassName());
        assertEquals(day(0), toList.getStringExtra("date"));

        ScheduleList program = Robolectric.buildActivity(ScheduleList.class, toList).setup().get();
        Toolbar toolbar = (Toolbar) program.findViewById(R.id.schedule_toolbar);
        // A list started with a date is titled Program.
        assertEquals("Program", toolbar.getTitle());
        ListView list = (ListView) program.findViewById(R.id.schedule_listView);
        List<String> all = Arrays.asList("Keynote Lecture", "Opening Remarks", "Poster Session I", "Symposium: Circuits of Reward");
        // Session order depends on time of day, so titles are compared sorted.
        assertEquals(all, sorted(rows(list, R.id.title)));

        // Type and category combine; the category choices are those of the rows shown.
        assertEquals(Arrays.asList("Oral Presentation", "Poster", "Symposium", "- All Types -"), pick(program, R.id.type, "Oral Presentation"));
        // Oral Presentation keeps the keynote and the symposium.
        assertEquals(Arrays.asList("Keynote Lecture", "Symposium: Circuits of Reward"), sorted(rows(list, R.id.title)));
        assertEquals(Arrays.asList("Addiction", "Neuropharmacology", " - All Categories - "), pick(program, R.id.category, "Addiction"));
        // Category is applied on top of type, and its choices come only from the two rows still
        // shown; only the symposium meets both filters.
        assertEquals(Arrays.asList("Symposium: Circuits of Reward"), rows(list, R.id.title));
        // The dialog's "All" entry clears only its own filter.
        pick(program, R.id.type, "- All Types -");
        // With type cleared, the Addiction category still holds and lets the poster session back
        // in.
        assertEquals(Arrays.asList("Poster Session I", "Symposium: Circuits of Reward"), sorted(rows(list, R.id.title)));
        // The secondary filter, then "All" clears every filter.
        pick(program, R.id.category, " - All Categories - ");
        pick(program, R.id.secondary, "Clinical");
        // The secondary filter alone leaves three sessions.
        assertEquals(3, list.getAdapter().getCount());
        program.findViewById(R.id.all).performClick();
        // The All button restores all four sessions.
        assertEquals(all, sorted(rows(list, R.id.title)));

        // A session with one presentation opens it; one with several opens the session.
        tapRow(list, rowOf(list, R.id.title, "Keynote Lecture"));
        // The keynote holds a single presentation, so its row opens PresentationDetail directly.
        Intent presentation = next(program);
        assertEquals(PresentationDetail.class.getName(), presentation.getComponent().getClassName());
        // The keynote is abstract 104.
        assertEquals(104, presentation.getIntExtra("abstractId", 0));
        // The category chosen here is passed on to the session screen as filterCategoryValue.
        pick(program, R.id.category, "Neuropharmacology");
        tapRow(list, rowOf(list, R.id.title, "Symposium: Circuits of Reward"));
        Intent session = next(program);
        assertEquals(ScheduleDetail.class.getName(), session.getComponent().getClassName());
        assertEquals(11, session.getIntExtra("ssnId", 0));
        // subIncluded true marks a session that has presentations.
        assertTrue(session.getBooleanExtra("subIncluded", false));
        assertEquals("Neuropharmacology", session.getStringExtra("filterCategoryValue"));
    }

    @Test
    public void filterDialogClearAndAnEmptyDay() {
        loadConference();
        ScheduleList program = Robolectric.buildActivity(ScheduleList.class,
                new Intent().putExtra("date", day(2)).putExtra("title", "Friday")).setup().get();
        ListView list = (ListView) program.findViewById(R.id.schedule_listView);
        // day(2) holds a single session.
        assertEquals(Arrays.asList("Closing Business Meeting"), rows(list, R.id.title));
        // A session without presentations has no types: only "All" is offered.
        SessionFilter filter = openFilter(program, R.id.type);
        // A session without presentations has no types.
        assertEquals(Arrays.asList("- All Types -"), rows((ListView) filter.getView().findViewById(R.id.filtersList), R.id.list_filters));
        ((Toolbar) filter.getView().findViewById(R.id.filters_toolbar)).getMenu().performIdentifierAction(R.id.action_clear, 0);
        idle();
        // Clearing through the dialog's toolbar menu leaves the single session listed.
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        // The default passed is true, so a missing extra would fail this check as well as a true
        // one.
        assertFalse(next(program).getBooleanExtra("subIncluded", true));

        ScheduleList none = Robolectric.buildActivity(ScheduleList.class,
                new Intent().putExtra("date", day(5)).putExtra("title", "Sunday")).setup().get();
        ListView empty = (ListView) none.findViewById(R.id.schedule_listView);
        // day(5) has no sessions.
        assertEquals(0, empty.getAdapter().getCount());
        // An empty day hides the category button.
        assertEquals(View.GONE, none.findViewById(R.id.category).getVisibility());
    }

    @Test
    public void sessionDetailShowsItsPresentationsWithCategoryFiltersOrTheMyScheduleButton() {
        loadConference();
        Intent fromList = new Intent().putExtra("subIncluded", true).putExtra("ssnId", 11)
                .putExtra("filterCategoryValue", "Addiction");
        ScheduleDetail detail = Robolectric.buildActivity(ScheduleDetail.class, fromList).setup().get();
        assertEquals("Symposium: Circuits of Reward", ((TextView) detail.findViewById(R.id.sessionTitle)).getText().toString());
        assertEquals("Three talks on reward circuitry.", ((TextView) detail.findViewById(R.id.sessionDescription)).getText().toString().trim());
        ListView list = (ListView) detail.findViewById(R.id.scheduleDetail_listView);
        // The category chosen on the programme arrives applied.
        assertEquals(Arrays.asList("Dopamine Signalling in Reward Learning", "Ketamine and Craving in Alcohol Use Disorder"),
                rows(list, R.id.scheduleDetail_subTitle));
        // Picking another category replaces the incoming one rather than adding to it.
        assertEquals(Arrays.asList("Addiction", "Neuropharmacology", " - All Categories - "), pick(detail, R.id.schedule_category, "Neuropharmacology"));
        // Neuropharmacology leaves only the striatal talk.
        assertEquals(Arrays.asList("Striatal Circuits of Habit Formation"), rows(list, R.id.scheduleDetail_subTitle));
        pick(detail, R.id.schedule_category, " - All Categories - ");
        pick(detail, R.id.schedule_secondCategory, "Clinical");
        // With category cleared, the Clinical secondary filter alone leaves the ketamine talk.
        assertEquals(Arrays.asList("Ketamine and Craving in Alcohol Use Disorder"), rows(list, R.id.scheduleDetail_subTitle));
        // A session that lists presentations hides the My Schedule button.
        assertEquals(View.GONE, detail.findViewById(R.id.schedule_mySchedule).getVisibility());
        tapRow(list, 0);
        Intent presentation = next(detail);
        assertEquals(PresentationDetail.class.getName(), presentation.getComponent().getClassName());
        // The ketamine talk is abstract 102, and the session id travels with it.
        assertEquals(102, presentation.getIntExtra("abstractId", 0));
        assertEquals(11, presentation.getIntExtra("ssnId", 0));

        ScheduleDetail plain = Robolectric.buildActivity(ScheduleDetail.class,
                new Intent().putExtra("subIncluded", false).putExtra("ssnId", 21)).setup().get();
        String description = ((TextView) plain.findViewById(R.id.sessionDescription)).getText().toString();
        // For a session without presentations the description holds the room on its own line and
        // the text with markup tags removed.
        assertTrue(description, description.contains("\nAtrium\n") && description.contains("Lunch is served in the Atrium."));
        assertFalse(description.contains("<i>"));
        // Such a session hides the presentation list and shows My Schedule instead.
        assertEquals(View.GONE, plain.findViewById(R.id.scheduleDetail_listView_layout).getVisibility());
        TextView button = (TextView) plain.findViewById(R.id.schedule_mySchedule);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button offers to add the session.
        assertEquals(plain.getString(R.string.add_my_schedule), button.getText().toString());
    }

    @Test
    public void presentationDetailShowsTimeRoomTypeParticipantsAbstractAndNote() throws Exception {
        loadConference();
        // The PDF viewer is installed first so opening an abstract has somewhere to go.
        installPdfViewer();
        PresentationDetail detail = Robolectric.buildActivity(PresentationDetail.class,
                new Intent().putExtra("abstractId", 101).putExtra("ssnId", 11)).setup().get();
        assertEquals("Dopamine Signalling in Reward Learning", ((TextView) detail.findViewById(R.id.submissionDetail_title)).getText().toString());
        String subTitle = ((TextView) detail.findViewById(R.id.submissionDetail_subTitle)).getText().toString();
        // The subtitle is a time range joined by " - ", then the middle dot and the room.
        assertTrue(subTitle, subTitle.endsWith("  \u00b7  Ballroom A") && subTitle.contains(" - "));
        assertEquals("Symposium", ((TextView) detail.findViewById(R.id.subTypeLabel)).getText().toString());
        // The sub type strip is coloured by sub type; this is the expected colour for Symposium.
        assertEquals(0xFFFB8C00, ((ColorDrawable) detail.findViewById(R.id.subTypeView).getBackground()).getColor());
        assertEquals("Symposium: Circuits of Reward", ((TextView) detail.findViewById(R.id.sessionTitle)).getText().toString());
        assertEquals("Three talks on reward circuitry.", ((TextView) detail.findViewById(R.id.sessionDescription)).getText().toString().trim());
        ListView people = (ListView) detail.findViewById(R.id.submissionDetail_list);
        // Participants come chair first, then presenters, each with degrees after the name.
        assertEquals(Arrays.asList("Samuel Brooks, PhD", "Maria Lindqvist, MD, PhD", "Daniel Okafor, PhD"), rows(people, R.id.presentation_title));
        assertEquals(Arrays.asList("Chair", "Presenter", "Presenter"), rows(people, R.id.participant_role));
        // A presenter's subtitle is the affiliation, a blank line, then that presenter's own talk
        // title.
        assertEquals("Northfield University\n\nPrediction Errors in Human Striatum", rows(people, R.id.presentation_subTitle).get(1));
        // Each submitted participant's own abstract; the chair has none.
        View chair = people.getAdapter().getView(0, null, people);
        // The chair's button is INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, chair.findViewById(R.id.view_abstract_button).getVisibility());
        people.getAdapter().getView(1, null, people).findViewById(R.id.view_abstract_button).performClick();
        // A participant's abstract file name adds a suffix to the presentation's file name.
        assertTrue(awaitViewer(detail).getData().toString().endsWith("2018-101_9002.pdf"));

        detail.findViewById(R.id.view_abstract).performClick();
        Intent viewer = awaitViewer(detail);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // View Abstract opens the presentation's own file as a PDF through ACTION_VIEW.
        assertTrue(viewer.getData().toString().endsWith("2018-101.pdf"));

        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.submissionDetail_toolbar);
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_add_note));
        Intent note = next(detail);
        assertEquals(EditNote.class.getName(), note.getComponent().getClassName());
        // The note intent uses the keys abstract_id and abstract_title, unlike the abstractId key
        // that opens this screen.
        assertEquals(101, note.getIntExtra("abstract_id", 0));
        assertEquals("Dopamine Signalling in Reward Learning", note.getStringExtra("abstract_title"));

        // A poster whose participants have no submission shows no View Abstract.
        PresentationDetail poster = Robolectric.buildActivity(PresentationDetail.class,
                new Intent().putExtra("abstractId", 203).putExtra("ssnId", 13)).setup().get();
        // A poster whose participants have no submission hides View Abstract, and its sub type
        // gets another colour.
        assertEquals(View.GONE, poster.findViewById(R.id.view_abstract).getVisibility());
        assertEquals(0xFF43A047, ((ColorDrawable) poster.findViewById(R.id.subTypeView).getBackground()).getColor());
    }

    @Test
    public void postersListsPosterSessionsWithTheDateFilterAndTheFloorPlan() throws Exception {
        loadConference();
        installPdfViewer();
        // No date and the title Posters put the list in poster mode.
        ScheduleList posters = Robolectric.buildActivity(ScheduleList.class, new Intent().putExtra("title", "Posters")).setup().get();
        idle();
        Toolbar toolbar = (Toolbar) posters.findViewById(R.id.schedule_toolbar);
        assertEquals("Posters", toolbar.getTitle());
        // In poster mode the type button becomes a Date filter.
        assertEquals("Date", ((TextView) posters.findViewById(R.id.type)).getText().toString());
        ListView list = (ListView) posters.findViewById(R.id.schedule_listView);
        assertEquals(Arrays.asList("Poster Session I", "Poster Session II"), sorted(rows(list, R.id.title)));
        List<String> dates = pick(posters, R.id.type, day(1));
        // The date options are compared sorted because their offered order is by date.
        assertEquals(Arrays.asList("- All Dates -", day(0), day(1)), sorted(dates));
        // Offered order puts "- All Dates -" last, at position 2.
        assertEquals("- All Dates -", dates.get(2));
        assertEquals(Arrays.asList("Poster Session II"), rows(list, R.id.title));
        tapRow(list, 0);
        // Poster Session II is session 22.
        assertEquals(22, next(posters).getIntExtra("ssnId", 0));
        pick(posters, R.id.type, "- All Dates -");
        tapRow(list, rowOf(list, R.id.title, "Poster Session I"));
        // An open board has no presentation to open.
        ScheduleDetail session = Robolectric.buildActivity(ScheduleDetail.class, next(posters)).setup().get();
        ListView boards = (ListView) session.findViewById(R.id.scheduleDetail_listView);
        // The board's subtitle, with its number prefix removed, reads OPEN BOARD.
        assertEquals("OPEN BOARD", rows(boards, R.id.scheduleDetail_subTitle).get(0).replaceAll("^101 \u00b7 ", ""));
        tapRow(boards, 0);
        // Tapping an open board starts nothing; the next row opens abstract 202.
        assertNull(next(session));
        tapRow(boards, 1);
        assertEquals(202, next(session).getIntExtra("abstractId", 0));

        // The floor plan menu item is visible in poster mode.
        assertTrue(toolbar.getMenu().findItem(R.id.action_floor_plan).isVisible());
        posters.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_floor_plan));
        Intent viewer = awaitViewer(posters);
        assertEquals("application/pdf", viewer.getType());
        // The cached file name is built from the absolute hash code of the "floor_plan" key, so
        // renaming the key renames the file.
        assertTrue(viewer.getData().toString().endsWith("pdfs/2018-" + Math.abs("floor_plan".hashCode()) + ".pdf"));

        ScheduleList program = Robolectric.buildActivity(ScheduleList.class,
                new Intent().putExtra("date", day(1)).putExtra("title", "Posters?")).setup().get();
        idle();
        // A dated list whose title is not exactly Posters hides the floor plan item.
        assertFalse(((Toolbar) program.findViewById(R.id.schedule_toolbar)).getMenu().findItem(R.id.action_floor_plan).isVisible());
    }

    @Test
    public void happeningNowShowsTheSessionOnNowAndTheOneStartingSoonOrTheEmptyText() {
        HappeningNow before = Robolectric.buildActivity(HappeningNow.class, new Intent().putExtra("title", "Happening Now")).setup().get();
        ListView none = (ListView) before.findViewById(R.id.listView);
        // Before the conference data is loaded nothing is listed and the empty view shows its
        // text.
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(View.VISIBLE, before.findViewById(R.id.emptyView).getVisibility());
        assertEquals("Nothing is happening now", ((TextView) before.findViewById(R.id.noResult)).getText().toString());

        loadConference();
        HappeningNow now = Robolectric.buildActivity(HappeningNow.class, new Intent().putExtra("title", "Happening Now")).setup().get();
        assertEquals("Happening Now", ((Toolbar) now.findViewById(R.id.toolbar)).getTitle());
        ListView list = (ListView) now.findViewById(R.id.listView);
        // The session on now comes first and the one starting soon second, each under its own
        // section label.
        assertEquals(Arrays.asList("Symposium: Circuits of Reward", "Keynote Lecture"), rows(list, R.id.title));
        assertEquals(Arrays.asList("HAPPENING NOW", "UPCOMING"), rows(list, R.id.sectionLabel));
        // The current session's subtitle ends with its room on a line of its own.
        assertTrue(rows(list, R.id.subTitle).get(0).endsWith("\nBallroom A"));
    }
}
