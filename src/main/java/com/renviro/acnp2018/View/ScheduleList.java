/*
 * Shows one list of conference sessions, either the posters or the sessions of one date, and
 * narrows it with up to three filters: type or date, primary category and secondary category.
 * onCreate loads the full list into sessionList once, copies it into filteredItems, and binds the
 * adapter to that copy. Each filter dialog stores its choice in one of three value fields and
 * calls processFilters, which rebuilds filteredItems from sessionList and restyles the buttons.
 * Tapping a row opens either one presentation or the session's detail page, depending on how many
 * abstracts the session has.
 */
package com.renviro.acnp2018.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renviro.acnp2018.Adapter.ScheduleArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Services.ScheduleQuery;
import com.renviro.acnp2018.SessionsFilters.SessionFilter;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.DateTime;
import com.renviro.acnp2018.Util.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ScheduleList extends BaseActivity {

    Toolbar actionBar;
    ScheduleArrayAdapter scheduleAdapter;
    ListView schedules;
    /**
     * Full, unfiltered result of the query in onCreate; processFilters always starts from this
     * list, so clearing a filter brings its sessions back.
     */
    ArrayList<SessionsModel> sessionList;
    /**
     * The list instance handed to scheduleAdapter; it is emptied and refilled in place, never
     * replaced, so the adapter and the row click handler both see the current rows at the same
     * positions.
     */
    ArrayList<SessionsModel> filteredItems;
    Config config;
    private final static String TABLE_SESSIONS = "sessions";
    private final static String TABLE_ABSTRACTS = "abstracts";
    String pageTitle;

    Button filterCategory;  // Primary Category button
    Button filterType;
    Button filterSecondary; // Secondary Category button
    Button clearAllFilters;

    String filterTypeValue;  // Filter by type (aka Session type, presentation type)
    String filterCategoryValue;  // Primary Category we've chosen
    String filterSecondaryValue; // Secondary category we've chosen

    /**
     * Connectivity is sampled once in onCreate; both floor-plan download paths check this stored
     * value rather than asking the network again.
     */
    Boolean networkConnect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_schedule);

        config = Config.getInstance(this);
        networkConnect = Network.networkState(this);

        actionBar = (Toolbar) findViewById(R.id.schedule_toolbar);
        filterType = (Button) findViewById(R.id.type);
        pageTitle = getIntent().getStringExtra("title");
        actionBar.setTitle(pageTitle);
        // The incoming title chooses the mode. For Posters the type button is relabeled Date and
        // its dialog lists dates; processFilters reads that label back to decide whether
        // filterTypeValue is matched against a session's date or its type set.
        if (actionBar.getTitle().equals("Posters")) {
            filterType.setText(R.string.schedule_day);
            sessionList = ScheduleQuery.getPosters(ScheduleList.this);
            filterType.setText("Date");
            filterType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedTypeFilter("Date");
                }
            });
        } else {
            // In this branch the caller passed a date; the toolbar title is replaced with a fixed
            // one, so only the date extra drives the query and pageTitle serves only the Posters
            // check above.
            actionBar.setTitle("Program");
            filterType.setText(R.string.schedule_type);
            String date = getIntent().getStringExtra("date");
            sessionList = ScheduleQuery.getByDate(ScheduleList.this, date);
            filterType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedTypeFilter("Type");
                }
            });
        }

        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });

        actionBar.inflateMenu(R.menu.menu_item_home);
        // The home item opens the landing page on top of this screen; any other item starts the
        // floor-plan download when networkConnect was true, or shows the no-connection toast.
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_home) {
                    Intent intent = new Intent(ScheduleList.this, LandingPageActivity.class);
                    startActivity(intent);
                } else if (networkConnect) {
                        // The URL joins the configured API base and PDF path with the association
                        // and conference ids as query parameters; the file name is the absolute
                        // value of the hash of a fixed string, so every call produces the same
                        // name.
                        downloadFile(config.apiUrl + config.pdfUrl + "?assoc_id=" + Config.getInstance(ScheduleList.this).assocId + "&conf_id=" + Config.getInstance(ScheduleList.this).confId, ""+Math.abs("floor_plan".hashCode()), true);
                } else
                    noNetworkConnected();
                return true;
            }
        });
        setSupportActionBar(actionBar);



        filterCategory = (Button) findViewById(R.id.category);
        filterCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCategoryFilter();
            }
        });
        // Each category button is hidden when its Config flag is off; its listener is still
        // attached but cannot be reached.
        if (!Config.getInstance(ScheduleList.this).show_primary_filter) {
            filterCategory.setVisibility(View.GONE);
        }



        filterSecondary = (Button) findViewById(R.id.secondary);
        filterSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedSecondaryFilter();
            }
        });
        if (!Config.getInstance(ScheduleList.this).show_secondary_filter) {
            filterSecondary.setVisibility(View.GONE);
        }

        // Clearing sets all three values to null and reprocesses, which shows every session in
        // sessionList and draws this button as selected.
        clearAllFilters = (Button) findViewById(R.id.all);
        clearAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTypeValue = null;  // Reset all of the filters
                filterCategoryValue = null;
                filterSecondaryValue = null;
                processFilters();
            }
        });



        schedules = (ListView) findViewById(R.id.schedule_listView);
        schedules.setEmptyView(findViewById(R.id.emptyView));
        // With the primary filter enabled, the category button is hidden when the query returned
        // no sessions and shown otherwise; with the flag off it stays hidden from the earlier
        // check.
        if (Config.getInstance(this).show_primary_filter) {
            if (sessionList.size() == 0)
                filterCategory.setVisibility(View.GONE);
            else
                filterCategory.setVisibility(View.VISIBLE); // just in case
        }
        // filteredItems starts as a full copy of sessionList, so the adapter shows everything
        // until processFilters runs at the end of onCreate.
        filteredItems = new ArrayList<>();
        filteredItems.addAll(sessionList);
        scheduleAdapter = new ScheduleArrayAdapter(this, android.R.layout.simple_list_item_1, filteredItems);
        schedules.setAdapter(scheduleAdapter);
        schedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filteredItems, the same list the adapter renders, so the tapped
                // row and the model read here agree even after filtering.
                SessionsModel sessionsModel = filteredItems.get(position);
                int ssnId = sessionsModel.getSsn_id();
                // Fetches the abstracts of the tapped session, ordered by start time and then seq;
                // their count decides which screen opens.
                String abstractSql = "SELECT * FROM abstracts where ssn_id = " + ssnId  +" order by start_time, seq";
                ArrayList<AbstractsModel> abstractList = AbstractQuery.getAbstractScheduleDetails(ScheduleList.this, abstractSql);
                // A session holding exactly one abstract skips the session page and opens that
                // presentation directly; zero or several abstracts open ScheduleDetail instead.
                if (abstractList.size() == 1) {
                    AbstractsModel abstractsModel = abstractList.get(0);
                    String date = DateTime.formatDateDay(abstractsModel.getDate()) + " " + DateTime.formatTime(abstractsModel.getStartTime()) + " - " + DateTime.formatTime(abstractsModel.getEndTime());
                    String room = abstractsModel.getRoom();
                    String type = abstractsModel.getType();
                    int abstractId = abstractsModel.getAbstract_id();
                    String title = abstractsModel.getTitle();
                    String posterSeq = CommonUtils.formatPosterSeq( abstractsModel.getPoster_seq());
                    // The formatted poster sequence is prefixed to the title for the submission
                    // heading, while the title extra carries the plain title.
                    String  titlePosterSeq = posterSeq + title;
                    Intent intent = new Intent(ScheduleList.this, PresentationDetail.class);
                    intent.putExtra("title", abstractsModel.getTitle());
                    // The subtitle is two lines: the day with start and end times, then room and
                    // type joined by a middle dot.
                    intent.putExtra("subTitle", date + "\n" + room + " · " + type);
                    intent.putExtra("submissionTitle", titlePosterSeq);
                    intent.putExtra("abstractId", abstractId);
                    startActivity(intent);
                    slideRight();
                } else {
                    Boolean subIncluded = sessionsModel.getSubIncluded();
                    String sessionName = sessionsModel.getName();
                    String description = sessionsModel.getDescription();
                    String date = DateTime.formatDateDay(sessionsModel.getDate()) + " " +  DateTime.formatTime(sessionsModel.getStartTime()) + " - " + DateTime.formatTime(sessionsModel.getEndTime());
                    String sessionTime;
                    // The room line is added only when the room is neither null nor empty, so
                    // sessions without a room get a one-line subtitle.
                    if (!TextUtils.isEmpty(sessionsModel.getRoom()))  // if there's a room, add it to the subtitle; otherwise just put the date/time
                        sessionTime = date + "\n" + sessionsModel.getRoom();
                    else
                        sessionTime = date;

                    Intent intent = new Intent(ScheduleList.this, ScheduleDetail.class);
                    intent.putExtra("subIncluded", subIncluded);
                    intent.putExtra("ssnId", ssnId);

                    intent.putExtra("titleText", sessionName);
                    intent.putExtra("descSubTitle", description);
                    intent.putExtra("sessionTime", sessionTime);
                    // The current primary and secondary filter values travel with the intent; the
                    // type or date filter is not passed on.
                    intent.putExtra("filterCategoryValue", filterCategoryValue);
                    intent.putExtra("filterSecondaryValue", filterSecondaryValue);
                    startActivity(intent);
                    slideRight();
                }
            }
        });
        // Runs once at startup with whatever the three value fields hold; on a fresh activity all
        // are null, so every session shows and the clear-all button is drawn as selected.
        processFilters();  // Apply the filters we already have
    }

    public void noNetworkConnected() {
        // The toast appears only when the stored connectivity flag is false; both callers reach
        // this method only in that case.
        if (!networkConnect) {
            Toast.makeText(ScheduleList.this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide is set after super.onBackPressed so the closing screen animates out to the
        // right.
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_item_posters, menu);
        boolean show_floor_plan = ConfInfoQuery.getInfo(ScheduleList.this).isFloorPlanEnabled();
        // The floor-plan item stays visible only when the conference info enables it and the
        // toolbar title is Posters; in the date branch of onCreate the title was set to Program,
        // so the item is hidden there.
        if (!show_floor_plan || !actionBar.getTitle().equals("Posters")) {
            menu.findItem(R.id.action_floor_plan).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Home finishes this screen before opening the landing page, whereas the toolbar
            // listener leaves this screen on the back stack.
            case R.id.action_home:
                finish();
                startActivity(new Intent(ScheduleList.this, LandingPageActivity.class));
                break;
            case R.id.action_floor_plan:
                    if (networkConnect)
                        downloadFile(config.apiUrl + config.pdfUrl + "?assoc_id=" + Config.getInstance(ScheduleList.this).assocId + "&conf_id=" + Config.getInstance(ScheduleList.this).confId, "" + Math.abs("floor_plan".hashCode()), true);
                    else
                        noNetworkConnected();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds the dialog choices from filteredItems, the rows currently visible, so the options
     * already reflect any category filters. With caption Type each session's whole type set is
     * collected; with Date one date per session; duplicates collapse in the HashSet.
     */
    protected void clickedTypeFilter(String caption) {
        // Time to calculate the possible items we have loaded so far
        final Set<String> itemStrings = new HashSet<>();

        for (SessionsModel session : filteredItems) {
            if (caption.equalsIgnoreCase("Type")) {
                    itemStrings.addAll(session.getType());
            }
            else if (caption.equalsIgnoreCase("Date")) {
                itemStrings.add(session.getDate());
            }

        }

        // Sort it alphabetically and make a list
        final ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        // Values are sorted, then the All entry is appended so it always sits last. For collected
        // types Workshop and Oral, the dialog gets Oral, Workshop, - All Types -.
        Collections.sort(items);

        if (caption.equalsIgnoreCase("Type"))
            items.add("- All Types -");
        else if (caption.equalsIgnoreCase("Date"))
            items.add("- All Dates -");
        else
            items.add(" - All " + caption + " - ");

        SessionFilter sessionFilter = new SessionFilter();  // Instantiate the filter modal dialog
        Bundle args = new Bundle();  // Setup the arguments the dialog will need
        args.putString("title", caption);
        args.putStringArrayList("items", items);
        // Passing the previous choice lets the dialog show it; with no prior choice the value key
        // is left out of the bundle.
        if (filterTypeValue != null)
            args.putString("value", filterTypeValue);  // If this filter had previously been selected, pass it in
        sessionFilter.setArguments(args);

        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String selected) {
                // Any value not collected above, including the appended All entry, counts as
                // clearing: picking - All Types - sets filterTypeValue to null and reprocesses,
                // leaving the other two filters as they are.
                if (!itemStrings.contains(selected)) {
                    onClear();
                    return;
                }
                if (selected != null) {
                    filterTypeValue = selected;  // Track what we selected
                    processFilters();  // Process ALL the filters
                }
            }

            @Override
            public void onClear() {
                filterTypeValue = null;  // Reset value
                processFilters();  // And reprocess ALL filters
            }
        });

        sessionFilter.show(getSupportFragmentManager(), null);  // Show the dialog
    }


    /**
     * Same pattern as clickedTypeFilter for primary categories: the choices are the union of
     * category sets over the visible rows, sorted, with the All entry appended, and the pick is
     * stored in filterCategoryValue.
     */
    protected void clickedCategoryFilter()  {
        // Time to calculate the possible items we have loaded so far
        final Set<String> itemStrings = new HashSet<>();

        for (SessionsModel session : filteredItems) {
            itemStrings.addAll(session.getCategory());
        }

        // Sort it alphabetically and make a list
        final ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All Categories - ");

        SessionFilter sessionFilter = new SessionFilter();  // Instantiate the filter modal dialog
        Bundle args = new Bundle();  // Setup the arguments the dialog will need
        args.putString("title", getString(R.string.schedule_category));
        args.putStringArrayList("items", items);
        if (filterCategoryValue != null)
            args.putString("value", filterCategoryValue);  // If this filter had previously been selected, pass it in
        sessionFilter.setArguments(args);

        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String selected) {
                // The All entry is never among the collected categories, so picking it clears only
                // this filter.
                if (!itemStrings.contains(selected)) {
                    onClear();
                    return;
                }
                if (selected != null) {
                    filterCategoryValue = selected;  // Track what we selected
                    processFilters();  // Process ALL the filters
                }
            }

            @Override
            public void onClear() {
                filterCategoryValue = null;  // Reset value
                processFilters();  // And reprocess ALL filters
            }
        });

        sessionFilter.show(getSupportFragmentManager(), null);  // Show the dialog
    }

    /**
     * Same pattern again for secondary category sets, with the dialog title and the All entry both
     * taken from the schedule_secondary string.
     */
    protected void clickedSecondaryFilter()  {
        // Time to calculate the possible items we have loaded so far
        final Set<String> itemStrings = new HashSet<>();

        for (SessionsModel session : filteredItems) {
            itemStrings.addAll(session.getSecond_category());
        }

        // Sort it alphabetically and make a list
        final ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All " + getString(R.string.schedule_secondary) + " - ");

        SessionFilter sessionFilter = new SessionFilter();  // Instantiate the filter modal dialog
        Bundle args = new Bundle();  // Setup the arguments the dialog will need
        args.putString("title", getString(R.string.schedule_secondary));
        args.putStringArrayList("items", items);
        if (filterSecondaryValue != null)
            args.putString("value", filterSecondaryValue);  // If this filter had previously been selected, pass it in
        sessionFilter.setArguments(args);

        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String selected) {
                // Picking the appended All entry falls through to onClear and resets only
                // filterSecondaryValue.
                if (!itemStrings.contains(selected)) {
                    onClear();
                    return;
                }
                if (selected != null) {
                    filterSecondaryValue = selected;  // Track what we selected
                    processFilters();  // Process ALL the filters
                }
            }

            @Override
            public void onClear() {
                filterSecondaryValue = null;  // Reset value
                processFilters();  // And reprocess ALL filters
            }
        });

        sessionFilter.show(getSupportFragmentManager(), null);  // Show the dialog
    }



    /**
     * Rebuilds filteredItems from sessionList, keeping a session only when it matches every filter
     * that is set; a null value matches everything. Example: with filterTypeValue Oral and the two
     * category values null, each session whose type set contains Oral is kept, whatever its
     * categories.
     */
    protected void processFilters() {
        filteredItems.clear();

        for (SessionsModel session : sessionList) {
            Set<String> types = session.getType();
            // When the type button reads Date, a one-element set holding the session's date takes
            // the place of its types, so the same contains test filters by day.
            if (filterType.getText().toString().equalsIgnoreCase("Date")) {
                types = new HashSet<>();
                types.add(session.getDate());
            }
            boolean hasType = filterTypeValue == null || types.contains(filterTypeValue);
            boolean hasCategory = filterCategoryValue == null || session.getCategory().contains(filterCategoryValue);
            boolean hasSecondary = filterSecondaryValue == null || session.getSecond_category().contains(filterSecondaryValue);

            if (hasType && hasCategory && hasSecondary)
                filteredItems.add(session);
        }

        // The adapter holds this same list object, so a change notice is enough to redraw it.
        scheduleAdapter.notifyDataSetChanged();

        // Each filter button is drawn as selected while its value is set; the clear-all button is
        // drawn as selected only when none of the three is set.
        if (filterCategoryValue != null) {
            filterCategory.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            filterCategory.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            filterCategory.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            filterCategory.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        if (filterTypeValue != null) {
            filterType.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            filterType.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            filterType.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            filterType.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        if (filterSecondaryValue != null) {
            filterSecondary.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            filterSecondary.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            filterSecondary.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            filterSecondary.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        if (filterCategoryValue == null && filterTypeValue == null && filterSecondaryValue == null) {
            clearAllFilters.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            clearAllFilters.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            clearAllFilters.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            clearAllFilters.setBackgroundResource(R.drawable.button_bg_style_normal);
        }


    }
}
