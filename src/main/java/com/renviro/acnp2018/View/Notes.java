/*
 * Lists the user's saved notes from the local notes table, newest first, and lets the user open
 * one for editing, add a new one or share them all as plain text. onResume reloads the list and
 * invalidates the menu, which recomputes whether the share action is visible. Notes linked to an
 * abstract take their title and poster number from the abstracts table, both when a row is drawn
 * and when the share text is built. The list adapter also writes the looked-up poster number back
 * into the note model.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.NotesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.NotesQuery;
import com.renviro.acnp2018.Util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Notes extends AppCompatActivity {

Toolbar actionBar;

    // Data
    protected ArrayList<NotesModel> notesData;

    // Adapters
    protected NotesArrayAdapter notesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notes);

        // Define the actionbar
        actionBar = (Toolbar) findViewById(R.id.notes_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notes.this.finish();
                slideLeft();
            }
        });
        setSupportActionBar(actionBar);

        // The adapter wraps this same list, and loadNotes refills it in place before notifying.
        notesData = new ArrayList<NotesModel>();
        notesAdapter = new NotesArrayAdapter(this, notesData);

        // List Data
        final ListView listView = (ListView) findViewById(R.id.notes_listView);
        listView.setAdapter(notesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // When there are no notes the single row is the placeholder, so the size check
                // keeps a tap on it from indexing an empty list.
                if (notesData.size() > 0) {
                    NotesModel model = notesData.get(position);
                    // Passing note_id makes this an edit; the add action starts the same screen
                    // without it.
                    Intent intent = new Intent(getBaseContext(), EditNote.class);
                    intent.putExtra("title", getResources().getString(R.string.notes));
                    intent.putExtra("note_id", model.getNote_id());
                    startActivity(intent);
                    slideRight();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        loadNotes();
        // Recreates the menu so the share item's visibility matches the freshly loaded notes.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_notes_list, menu);

        // hide the share icon if there are no notes to share
        if (notesData == null || notesData.size() == 0) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home goes through onBackPressed rather than calling finish directly.
                onBackPressed();
                break;

            case R.id.action_add: {
                Intent intent = new Intent(this, EditNote.class);
                intent.putExtra("title", getResources().getString(R.string.notes));
                startActivity(intent);
                slideRight();
                break;
            }

            case R.id.action_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // get text to share
                String textToShare = "";

                if (notesData != null) {
                    // Each note contributes an optional title line, its message and its added
                    // time, with a dashed separator between notes. For example, two notes give
                    // title, blank line, message, time, then the separator, then the second note.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy h:mm a");
                    int counter = 0;
                    for (NotesModel model : notesData) {
                        if (counter > 0) {
                            textToShare += "\n\n----------\n\n";
                        }
                        // A linked abstract is read from the database for its title and poster
                        // number; if it is not found both stay empty, but the blank line after the
                        // title is still added. Otherwise, a stored abstract title is used with
                        // the note's own poster number.
                        if (model.getAbstract_id() != null) {
                            // model is associated with an abstract
                            // get the abstract details
                            String query = "select * from abstracts where abstract_id=" + model.getAbstract_id();
                            ArrayList<AbstractsModel> abstracts = AbstractQuery.getAbstractDetails(this, query);
                            String abstractTitle = "";
                            String posterNumber = "";
                            if (abstracts.size() > 0) {
                                AbstractsModel abstractsModel = abstracts.get(0);
                                posterNumber = abstractsModel.getPoster_seq();
                                abstractTitle = abstractsModel.getTitle();
                            }
                            textToShare += CommonUtils.formatPosterSeq(posterNumber, false) + abstractTitle + "\n\n";
                        } else if (model.getAbstract_title() != null) {
                            // has abstract title
                            textToShare += CommonUtils.formatPosterSeq(model.getPoster_seq(), false) + model.getAbstract_title() + "\n\n";

                        }
                        textToShare += (model.getMessage() != null ? model.getMessage() : "") + "\n";

                        // date_added is used as epoch milliseconds.
                        Date date = new Date();
                        date.setTime(model.getDate_added());
                        textToShare += simpleDateFormat.format(date) + "\n";
                        counter++;
                    }
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(sendIntent, "Share using"));
                break;
            }

            default: {
                // Any other menu item closes the screen.
                finish();
                slideLeft();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The SQL orders rows newest first, and the adapter shows them in that order.
     */
    protected void loadNotes() {
        // Clear existing data
        notesData.clear();
        notesData.addAll(NotesQuery.getNotes(this, "select * from notes order by date_added desc"));
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * overridePendingTransition must follow finish or startActivity to apply the slide to that
     * transition.
     */
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Caches a note row's three text views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView title;
        TextView message;
        TextView dateLabel;
    }

    private class NotesArrayAdapter extends ArrayAdapter<NotesModel> {
        public NotesArrayAdapter(final Context context, final ArrayList<NotesModel> notes) {
            super(context, 0, notes);
        }

        @Override
        public int getCount() {
            // one placeholder row when there are no notes
            if (notesData.size() == 0) {
                return 1;
            } else {
                return notesData.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (notesData.size() == 0) {
                return inflater.inflate(R.layout.listitem_note_noresults, parent, false);
            }

            ViewHolder holder;
            // The placeholder row carries no tag, so this check keeps it from being reused as a
            // note row.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_note, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.submission_title);
                holder.message = (TextView) convertView.findViewById(R.id.note_message);
                holder.dateLabel = (TextView) convertView.findViewById(R.id.note_date);
                convertView.setTag(holder);
            }

            NotesModel model = notesData.get(position);

            // Notes without an abstract_id use their stored poster number; linked ones start empty
            // and take theirs from the abstracts table below.
            String posterSeq = model.getAbstract_id() == null ? model.getPoster_seq() : "";
            String abstract_title = model.getAbstract_title();
            if (model.getAbstract_id() != null) {
                // grab abstract title from database, if abstract_id is not nil
                String query = "select * from abstracts where abstract_id=" + model.getAbstract_id();
                ArrayList<AbstractsModel> abstracts = AbstractQuery.getAbstractDetails(Notes.this, query);
                if (abstracts.size() > 0) {
                    AbstractsModel abstractsModel = abstracts.get(0);
                    // The looked-up poster number is written back to the model, so later reads of
                    // this note see it. If the abstract is missing, the number is set to empty and
                    // the note's stored title is kept.
                    model.setPoster_seq(abstractsModel.getPoster_seq());
                    posterSeq = model.getPoster_seq();
                    abstract_title = abstractsModel.getTitle();
                } else {
                    model.setPoster_seq("");
                }
            }
            // A note without abstract_id is formatted from its stored poster_seq, as when shared.
            posterSeq = CommonUtils.formatPosterSeq(posterSeq);

            // The poster prefix and title go through Html.fromHtml, so markup in either is
            // rendered; notes without a title hide the line.
            if (abstract_title != null) {
                holder.title.setText(Html.fromHtml(posterSeq + abstract_title));
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            if (model.getMessage() != null) {
                holder.message.setText(model.getMessage());
            } else {
                holder.message.setText("");
            }

            // Uses the same date pattern as the share text, applied to date_added as epoch
            // milliseconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy h:mm a");
            Date date = new Date();
            date.setTime(model.getDate_added());
            holder.dateLabel.setText(simpleDateFormat.format(date));

            return convertView;
        }
    }
}
