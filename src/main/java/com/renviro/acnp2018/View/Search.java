/*
 * Shows a menu of search targets whose entries depend on Config flags, and opens the matching
 * search screen when one is tapped. Two lists are built side by side: pageSubtitles supplies the
 * text the adapter shows, and pageTitles supplies the name used to route the tap and passed on as
 * the next screen's title.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Config;

import java.util.ArrayList;
import java.util.List;

public class Search extends AppCompatActivity {
    Toolbar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_search);
        actionBar = (Toolbar) findViewById(R.id.search_toolbar);
        String title = getIntent().getStringExtra("title");
        actionBar.setTitle(title);
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);

        // Titles are kept in step with the subtitles shown, so positions match
        final List<String> pageTitles = new ArrayList<>();
        // Submissions is always first; each later pair is added only when its Config flag is on,
        // in the order speakers, attendees, posters. With only show_posters on, position 1 maps to
        // Posters.
        pageTitles.add("Submissions");

        List<String> pageSubtitles = new ArrayList<>();
        pageSubtitles.add("Search Submissions (Title, Co-author, Keyword, etc.)");

        Config config = Config.getInstance(Search.this);
        if (config.show_speakers) {
            pageTitles.add(getResources().getString(R.string.speakers));
            pageSubtitles.add("Search by Presenting Author");
        }
        if (config.show_attendees) {
            pageTitles.add("Attendees");
            pageSubtitles.add("Search the Attendee List");
        }
        if (config.show_posters) {
            pageTitles.add("Posters");
            pageSubtitles.add("Search Posters");
        }

        SearchListAdapter adapter = new SearchListAdapter(this, pageSubtitles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Routing compares titles ignoring case: Submissions and Posters open
                // SearchAbstracts with a searchType of abstracts or posters, and any other entry,
                // the speakers or Attendees title, opens Affiliates with flag false, so only the
                // title extra differs between those two.
                if (pageTitles.get(position).equalsIgnoreCase("Submissions")) {
                    intent = new Intent(getBaseContext(), SearchAbstracts.class);
                    intent.putExtra("searchType","abstracts");
                }
                 else if (pageTitles.get(position).equalsIgnoreCase("Posters")) {
                    intent = new Intent(getBaseContext(), SearchAbstracts.class);
                    intent.putExtra("searchType","posters");
                }
                else {
                    intent = new Intent(getBaseContext(), Affiliates.class);
                    intent.putExtra("flag", false);
                }
                intent.putExtra("title", pageTitles.get(position));
                startActivity(intent);
                slideRight();
            }
        });
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Our custom ArrayAdapter for the search options list
     */
    private class SearchListAdapter extends ArrayAdapter<String> {
        public SearchListAdapter(Context context, List<String> items) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new single-line row is inflated on every call, without reusing convertView, and
            // its label gets the subtitle string at that position.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String curItem = getItem(position);
            View view = inflater.inflate(R.layout.listitem_singleline, parent, false);  // Create a view

            TextView label = (TextView)view.findViewById(R.id.label);
            label.setText(curItem);
            return view;
        }
    }
}
