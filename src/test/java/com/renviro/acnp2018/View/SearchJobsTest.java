/*
 * Tests drive the Search menu and the submission and poster search screen under Robolectric, using
 * the conference data that loadConference puts in place at the start of each test. The search
 * helper types a query and returns the sorted first line of each result row. The tap helper taps a
 * menu row and returns the intent that screen started, through next. The first test follows each
 * menu row and then goes from a submission search into a presentation. The second test checks
 * which fields a query matches, how recycled rows are drawn, the empty prompt, and that poster
 * searches only return posters.
 */
package com.renviro.acnp2018.View;

import static com.renviro.acnp2018.View.ScheduleJobsTest.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the Search menu, submission and poster searches, and the people lists it opens. */
public class SearchJobsTest extends ServerTestBase {

    /** Types the text into the search field and returns the first line (the title) of each row. */
    static List<String> search(SearchAbstracts screen, String text) {
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        List<String> titles = new ArrayList<>();
        for (String row : rows((ListView) screen.findViewById(R.id.abstracts_list), R.id.submission_title)) {
            // A row can hold a second line after "\n", such as "Rapid-Acting Antidepressants: Ten
            // Years On\nKeywords: ketamine, depression", and only the part before it is kept.
            titles.add(row.split("\n")[0]);
        }
        // Sorting makes the check independent of adapter order, so expected lists are written in
        // sorted order.
        return sorted(titles);
    }

    /**
     * position is the zero-based menu row, and the returned intent lets callers check the target
     * class and extras without starting it.
     */
    static Intent tap(Search search, int position) {
        tapRow((ListView) search.findViewById(R.id.listView), position);
        return next(search);
    }

    @Test
    public void searchOpensSubmissionAndPosterSearchesAndThePeopleLists() {
        loadConference();
        Search search = Robolectric.buildActivity(Search.class, new Intent().putExtra("title", "Search")).setup().get();
        // The four labels fix the positions used below: 0 submissions, 1 presenting authors, 2
        // attendees, 3 posters.
        assertEquals(Arrays.asList("Search Submissions (Title, Co-author, Keyword, etc.)", "Search by Presenting Author",
                "Search the Attendee List", "Search Posters"), rows((ListView) search.findViewById(R.id.listView), R.id.label));
        for (int i = 1; i <= 2; i++) {
            Intent people = tap(search, i);
            assertEquals(Affiliates.class.getName(), people.getComponent().getClassName());
            // A default of true makes this fail if the extra is missing rather than false.
            assertFalse(people.getBooleanExtra("flag", true));
            // Rows 1 and 2 open the same screen, and only the title tells them apart.
            assertEquals(i == 1 ? "Speakers" : "Attendees", people.getStringExtra("title"));
        }
        Intent posters = tap(search, 3);
        assertEquals("posters", posters.getStringExtra("searchType"));
        assertEquals("Posters", posters.getStringExtra("title"));
        Intent submissions = tap(search, 0);
        assertEquals(SearchAbstracts.class.getName(), submissions.getComponent().getClassName());
        assertEquals("abstracts", submissions.getStringExtra("searchType"));

        // The screen is built from the menu's own intent, so its searchType and title extras reach
        // it unchanged.
        SearchAbstracts screen = Robolectric.buildActivity(SearchAbstracts.class, submissions).setup().get();
        assertEquals(Arrays.asList("101  Dopamine Release after Nicotine Withdrawal", "Dopamine Signalling in Reward Learning"),
                search(screen, "dopamine"));
        ListView list = (ListView) screen.findViewById(R.id.abstracts_list);
        // Adapter order may differ from the sorted titles, so the row is looked up; poster rows
        // start with their number, so only the unnumbered title starts with "Dopamine".
        int row = rows(list, R.id.submission_title).get(0).startsWith("Dopamine") ? 0 : 1;
        // The match is highlighted in the light grey of the app's colours.
        Spanned title = (Spanned) ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.submission_title)).getText();
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        // The lower-case query still highlights "Dopamine" at offset 0, so matching ignores case.
        assertEquals(0, title.getSpanStart(marks[0]));
        assertEquals(0xFFDDDDDD, marks[0].getBackgroundColor());
        tapRow(list, row);
        Intent presentation = next(screen);
        assertEquals(PresentationDetail.class.getName(), presentation.getComponent().getClassName());
        // abstractId is the record id and not the shown poster number: this unnumbered row carries
        // 101, while poster "201" in the next test opens 204.
        assertEquals(101, presentation.getIntExtra("abstractId", 0));
    }

    @Test
    public void searchMatchesTitleCoAuthorKeywordAndPosterNumberOnlyAmongPosters() {
        loadConference();
        // With its sub type removed, one result has no sub type; the checks below treat the
        // "Striatal" row as that plain row.
        updateDatabase("update abstracts set sub_type = null where abstract_id = 103");
        SearchAbstracts submissions = Robolectric.buildActivity(SearchAbstracts.class,
                new Intent().putExtra("searchType", "abstracts").putExtra("title", "Submissions")).setup().get();
        // A co-author query returns one poster row and two plain rows.
        assertEquals(Arrays.asList("201  Ketamine Metabolites in Rodent Models", "Dopamine Signalling in Reward Learning",
                "Striatal Circuits of Habit Formation"), search(submissions, "Okafor"));
        // A recycled row that showed a sub type's colour is plain for a submission without a sub type.
        ListView list = (ListView) submissions.findViewById(R.id.abstracts_list);
        List<String> okafor = rows(list, R.id.submission_title);
        // Both indexes start at 0, and the loop records where the "201" row and the "Striatal" row
        // sit in the adapter.
        int poster = 0, plain = 0;
        for (int i = 0; i < okafor.size(); i++) {
            poster = okafor.get(i).startsWith("201") ? i : poster;
            plain = okafor.get(i).startsWith("Striatal") ? i : plain;
        }
        // Passing the poster row as convertView for the plain row means the adapter has to reset
        // the background it coloured; otherwise the sub type's colour would carry over.
        View recycled = list.getAdapter().getView(plain, list.getAdapter().getView(poster, null, list), list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) recycled.getBackground()).getColor());
        // "ketamine" matches titles and also the keyword line of a submission whose title lacks
        // it.
        assertEquals(Arrays.asList("201  Ketamine Metabolites in Rodent Models", "Ketamine and Craving in Alcohol Use Disorder",
                "Rapid-Acting Antidepressants: Ten Years On"), search(submissions, "ketamine"));
        List<String> rows = rows((ListView) submissions.findViewById(R.id.abstracts_list), R.id.submission_title);
        assertTrue(rows.contains("Rapid-Acting Antidepressants: Ten Years On\nKeywords: ketamine, depression"));
        // A query with no match gives an empty list rather than the prompt text as a row.
        assertEquals(Arrays.asList(), search(submissions, "serotonin"));
        // Clearing the field empties the list and shows the prompt again.
        search(submissions, "sleep");
        // The list is filled with a search first, so clearing it is checked starting from a
        // searched state.
        assertEquals(Arrays.asList(), search(submissions, ""));
        assertEquals(View.VISIBLE, submissions.findViewById(R.id.search_emptyView).getVisibility());
        assertEquals("Enter search criteria above", ((TextView) submissions.findViewById(R.id.noResult)).getText().toString());

        // With searchType "posters" the same screen narrows to posters: "dopamine" now returns
        // only the numbered row, and "202" matches a poster number.
        SearchAbstracts posters = Robolectric.buildActivity(SearchAbstracts.class,
                new Intent().putExtra("searchType", "posters").putExtra("title", "Posters")).setup().get();
        assertEquals(Arrays.asList("101  Dopamine Release after Nicotine Withdrawal"), search(posters, "dopamine"));
        assertEquals(Arrays.asList("202  Orexin Antagonists and Memory"), search(posters, "202"));
        assertEquals(Arrays.asList("201  Ketamine Metabolites in Rodent Models"), search(posters, "okafor"));
        tapRow((ListView) posters.findViewById(R.id.abstracts_list), 0);
        // Row 0 is the only result, and its abstract id 204 differs from its poster number 201.
        assertEquals(204, next(posters).getIntExtra("abstractId", 0));
    }
}
