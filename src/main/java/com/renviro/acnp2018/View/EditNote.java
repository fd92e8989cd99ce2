/*
 * Lets the user write, save, share or delete one note tied to an abstract. onCreate loads the note
 * by note_id, or failing that by abstract_id, or else creates an empty one. It then applies the
 * abstract id and title from the intent and fills the editor. The menu depends on whether the note
 * already has an id, save writes the editor text through NotesQuery, and back warns before
 * discarding unsaved edits.
 */
package com.renviro.acnp2018.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.renviro.acnp2018.DatabaseModel.NotesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.NotesQuery;

import java.util.ArrayList;

public class EditNote extends AppCompatActivity {
    Toolbar actionBar;
    NotesModel note;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_editnote);
        actionBar = (Toolbar) findViewById(R.id.notes_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        setSupportActionBar(actionBar);
        // A note_id of 0 or no id at all means no stored note is named. When rows match, the first
        // one is used.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("note_id", 0) != 0) {
            ArrayList<NotesModel> notes = NotesQuery.getNotes(this, "select * from notes where note_id=" + getIntent().getExtras().getInt("note_id"));
            if (notes.size() > 0) {
                note = notes.get(0);
            }
        }
        // Tried only when no note was found by id, so an abstract reopens the note already stored
        // for it.
        if (note == null && getIntent().getExtras() != null && getIntent().getExtras().getInt("abstract_id", 0) != 0) {
            ArrayList<NotesModel> notes = NotesQuery.getNotes(this, "select * from notes where abstract_id=" + getIntent().getExtras().getInt("abstract_id"));
            if (notes.size() > 0) {
                note = notes.get(0);
            }
        }

        if (note == null) {
            note = new NotesModel();
        }
        // The abstract id and title from the intent are applied even to a loaded note, overriding
        // its stored values.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("abstract_id")) {
            note.setAbstract_id(getIntent().getExtras().getInt("abstract_id"));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("abstract_title")) {
            note.setAbstract_title(getIntent().getExtras().getString("abstract_title"));
        }
        editText = (EditText) findViewById(R.id.notes_editText);
        editText.setText(note.getMessage());
    }

    protected void deleteNote() {
        // The screen closes only when the delete reports success; otherwise it stays open.
        if (NotesQuery.deleteNote(getBaseContext(), note.getNote_id())) {
            finish();
            slideLeft();
        }
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // A note without an id has not been stored yet, so it gets the save menu. A stored note
        // gets the notes menu instead.
        if (note.getNote_id() == null) {
            inflater.inflate(R.menu.menu_item_save, menu);
        } else {
            inflater.inflate(R.menu.menu_item_notes, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the message last loaded or saved, not any unsaved text in the editor.
                sendIntent.putExtra(Intent.EXTRA_TEXT, note.getMessage());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share using"));
                break;
            }
            case R.id.action_delete:
                deleteNote();
                break;
            case R.id.action_save:
                // The editor text is copied into the note before saving. If the save fails, the
                // screen stays open with the edit intact.
                note.setMessage(editText.getText().toString());
                if (NotesQuery.saveNote(getBaseContext(), note)) {
                    finish();
                    slideLeft();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            // Any other item closes the screen without saving.
            default:
                finish();
                slideLeft();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Asks when the stored message differs from the editor, or, with no stored message, when
        // the editor holds text.
        if ((note != null && note.getMessage() != null && !note.getMessage().equals(editText.getText().toString())) || ((note == null || note.getMessage() == null) && !editText.getText().toString().isEmpty())) {
            // Continue closes without saving, while No only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage("You have unsaved changes. Do you want to continue?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            slideLeft();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            finish();
            slideLeft();

        }
    }

}
