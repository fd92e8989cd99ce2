/*
 * Drives the notes screens through Robolectric: Notes lists saved notes, EditNote creates, edits,
 * shares and deletes one, and PresentationDetail opens a note tied to a presentation. Helpers pick
 * toolbar menu items by id and pass them to onOptionsItemSelected. They build a fresh EditNote
 * from whatever intent the previous screen started, and unwrap the share chooser into its plain
 * text. The Notes list is checked again only after its activity is paused and resumed, so each row
 * check follows controller.pause().resume().
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.ServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 25: the notes list, adding, editing, deleting and sharing notes, and notes on presentations. */
public class NotesJobsTest extends ServerTestBase {

    /**
     * Returns the menu item with itemId from the Toolbar at toolbarId, calling idle() first, so
     * tests can hand it straight to onOptionsItemSelected instead of clicking through the action
     * bar.
     */
    static MenuItem item(Activity activity, int toolbarId, int itemId) {
        idle();
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu().findItem(itemId);
    }

    /** Opens EditNote as the given intent does, types the text and taps Save. */
    static void write(Intent intent, String text) {
        // A new activity is built from the intent on every call, so two calls with one intent save
        // through two separate screens, and an earlier unsaved screen built from the same intent
        // does not hold this one back.
        EditNote edit = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.notes_editText)).setText(text);
        // Save must finish the screen; the assertion fails if the note was not accepted.
        edit.onOptionsItemSelected(item(edit, R.id.notes_toolbar, R.id.action_save));
        assertTrue(edit.isFinishing());
    }

    /** Types the text, presses back and checks that the screen asks instead of closing. */
    static void assertAsksBeforeLeaving(EditNote edit, String text) {
        ((EditText) edit.findViewById(R.id.notes_editText)).setText(text);
        // Back with typed text must raise the confirmation dialog, whose text is read from the
        // latest dialog's standard message view.
        edit.onBackPressed();
        assertEquals("You have unsaved changes. Do you want to continue?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(edit.isFinishing());
    }

    /**
     * Sharing goes through a chooser: the started intent must be ACTION_CHOOSER, its EXTRA_INTENT
     * a text/plain send, and the shared text is that send's EXTRA_TEXT.
     */
    static String shared(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void notesAreAddedListedNewestFirstEditedSharedAndDeleted() throws Exception {
        ActivityController<Notes> controller = Robolectric.buildActivity(Notes.class, new Intent().putExtra("title", "Notes")).setup();
        Notes notes = controller.get();
        ListView list = (ListView) notes.findViewById(R.id.notes_listView);
        // With no notes: one placeholder row that opens nothing, and nothing to share.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(item(notes, R.id.notes_toolbar, R.id.action_share).isVisible());
        tapRow(list, 0);
        assertNull(next(notes));

        notes.onOptionsItemSelected(item(notes, R.id.notes_toolbar, R.id.action_add));
        Intent add = next(notes);
        // Leaving a new note with typed text asks first.
        assertAsksBeforeLeaving(Robolectric.buildActivity(EditNote.class, add).setup().get(), "Ask about the effect sizes");
        // The screen that raised the dialog above is left open and unsaved; this fresh screen from
        // the same add intent is what stores the first note.
        write(add, "Ask about the effect sizes");
        // The short pause keeps the two notes' save times apart, so the newest-first order checked
        // below cannot tie.
        Thread.sleep(5);
        notes.onOptionsItemSelected(item(notes, R.id.notes_toolbar, R.id.action_add));
        write(next(notes), "Visit the exhibit hall");
        // Pausing and resuming Notes makes its list show the notes saved on the other screens.
        controller.pause().resume();
        // Newest first: the note written second is row 0.
        assertEquals(Arrays.asList("Visit the exhibit hall", "Ask about the effect sizes"), rows(list, R.id.note_message));

        // Row 1 is the older note, so its editor must open with that note's saved text.
        tapRow(list, 1);
        Intent open = next(notes);
        EditNote edit = Robolectric.buildActivity(EditNote.class, open).setup().get();
        assertEquals("Ask about the effect sizes", ((EditText) edit.findViewById(R.id.notes_editText)).getText().toString());
        // Saving through a second screen built from the same intent replaces that note in place:
        // the list still has two rows, not three.
        write(open, "Ask about the effect sizes and the sample");
        controller.pause().resume();
        assertEquals(Arrays.asList("Visit the exhibit hall", "Ask about the effect sizes and the sample"), rows(list, R.id.note_message));

        notes.onOptionsItemSelected(item(notes, R.id.notes_toolbar, R.id.action_share));
        String all = shared(notes);
        // Sharing all joins the notes newest first, each text followed by a newline, with a blank
        // line, a dashed rule and a blank line between notes.
        assertTrue(all, all.startsWith("Visit the exhibit hall\n") && all.contains("\n\n----------\n\nAsk about the effect sizes and the sample\n"));

        tapRow(list, 0);
        EditNote saved = Robolectric.buildActivity(EditNote.class, next(notes)).setup().get();
        // From the editor only that note's own text is shared, with no trailing newline or
        // separator.
        saved.onOptionsItemSelected(item(saved, R.id.notes_toolbar, R.id.action_share));
        assertEquals("Visit the exhibit hall", shared(saved));
        // Leaving with unsaved changes asks first.
        assertAsksBeforeLeaving(saved, "Visit the exhibit hall twice");
        // Delete finishes the screen even though the text was changed and the unsaved-changes
        // dialog was raised.
        saved.onOptionsItemSelected(item(saved, R.id.notes_toolbar, R.id.action_delete));
        assertTrue(saved.isFinishing());
        controller.pause().resume();
        assertEquals(Arrays.asList("Ask about the effect sizes and the sample"), rows(list, R.id.note_message));
    }

    @Test
    public void aNoteAddedFromAPresentationShowsItsTitleAndReopensFromThere() {
        // Notes on a presentation need the conference data loaded first.
        loadConference();
        PresentationDetail poster = Robolectric.buildActivity(PresentationDetail.class,
                new Intent().putExtra("abstractId", 202).putExtra("ssnId", 13)).setup().get();
        // Adding a note here starts EditNote for abstract 202 in session 13.
        poster.onOptionsItemSelected(item(poster, R.id.submissionDetail_toolbar, R.id.action_add_note));
        write(next(poster), "Ask about the dose");

        Notes notes = Robolectric.buildActivity(Notes.class, new Intent().putExtra("title", "Notes")).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.notes_listView);
        // The list labels the note with the presentation's number and title joined by a middle
        // dot.
        assertEquals(Arrays.asList("102 \u00b7 Microdosing Psilocybin: A Survey"), rows(list, R.id.submission_title));
        notes.onOptionsItemSelected(item(notes, R.id.notes_toolbar, R.id.action_share));
        // In the shared text the same label uses " - " in place of the middle dot and is followed
        // by a blank line before the note text.
        assertTrue(shared(notes).startsWith("102 - Microdosing Psilocybin: A Survey\n\nAsk about the dose\n"));

        // The presentation's menu opens the note already kept for it.
        poster.onOptionsItemSelected(item(poster, R.id.submissionDetail_toolbar, R.id.action_add_note));
        EditNote again = Robolectric.buildActivity(EditNote.class, next(poster)).setup().get();
        assertEquals("Ask about the dose", ((EditText) again.findViewById(R.id.notes_editText)).getText().toString());
    }
}
