/*
 * Shows one session and its abstracts, read from the local database using the session id in the
 * launching intent. onCreate loads and sorts the abstracts, builds the session header, and then
 * takes one of two layouts. In one it shows the abstract list with category and secondary filters;
 * in the other it hides the list and shows a button that adds the session to, or removes it from,
 * the user's schedule. The filter dialogs and onResume set the two filter fields. processFilters
 * then refills filteredItems, the list passed to the adapter, from abstractsList. The schedule
 * button changes the shared Schedule first, then sends it through UpdateSchedule, and reverses the
 * local change if the update fails.
 */
package com.renviro.acnp2018.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.Adapter.ScheduleDetailArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.SessionQuery;
import com.renviro.acnp2018.SessionsFilters.SessionFilter;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.DateTime;
import com.renviro.acnp2018.Util.PreferenceStore;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.tasks.ReloadSchedule;
import com.renviro.acnp2018.tasks.UpdateSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ScheduleDetail extends AppCompatActivity {

    /**
     * Every abstract of the session, sorted. This unfiltered source is read by the filter dialogs,
     * processFilters and shouldHideSecondaryCategory.
     */
    ArrayList<AbstractsModel> abstractsList;

    /**
     * A null value means no filter on that field. Values come from the filter dialogs or from the
     * intent extras read in onResume.
     */
    String filterCategoryValue;
    String filterSecondaryValue;

    Toolbar actionBar;
    TextView sessionTitle;
    TextView sessionDescription;
    ListView scheduleDetailList;
    LinearLayout scheduleListLayout;

    /**
     * Taken from the intent. When true, the abstract list is shown and the schedule button hidden;
     * when false, the reverse.
     */
    Boolean subIncluded;
    /**
     * Used only by the schedule button. It falls back to Schedule.DEFAULT_ID when the "ssnId"
     * extra is missing.
     */
    Integer ssn_id;
    Schedule schedule;
    private static final String TABLE_ABSTRACTS = "abstracts";
    Button addMySchedule;
    Button categoryButton;
    Button secondaryButton;


    /**
     * The abstracts currently shown. processFilters clears and refills this same list object and
     * then notifies the adapter built on it.
     */
    ArrayList<AbstractsModel> filteredItems;
    ScheduleDetailArrayAdapter scheduleDetailArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_schedule_info);

        schedule = Schedule.getInstance(this);

        actionBar = (Toolbar) findViewById(R.id.scheduleDetail_toolbar);

        subIncluded = getIntent().getBooleanExtra("subIncluded", false);
        ssn_id = getIntent().getIntExtra("ssnId", Schedule.DEFAULT_ID);
        scheduleListLayout = (LinearLayout) findViewById(R.id.scheduleDetail_listView_layout);
        addMySchedule = (Button) findViewById(R.id.schedule_mySchedule);
        categoryButton = (Button) findViewById(R.id.schedule_category);
        secondaryButton = (Button) findViewById(R.id.schedule_secondCategory);
        sessionTitle = (TextView) findViewById(R.id.sessionTitle);
        sessionDescription = (TextView) findViewById(R.id.sessionDescription);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCategoryFilter();
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedSecondaryFilter();
            }
        });
        if (!Config.getInstance(this).show_primary_filter) {
            categoryButton.setVisibility(View.GONE);
        }

        // The query and the session lookup use this copy of the id. If the extra is missing it
        // defaults to 0 rather than Schedule.DEFAULT_ID.
        int ssnId = getIntent().getIntExtra("ssnId", 0);

        // The database orders rows by start_time, then seq. The list is then sorted again with
        // AbstractsModel's natural ordering.
        abstractsList = AbstractQuery.getAbstractScheduleDetails(this, "SELECT * FROM " + TABLE_ABSTRACTS + " where ssn_id = " + ssnId + " order by " + "start_time" + ", seq");

        // This must run after abstractsList is loaded, because shouldHideSecondaryCategory reads
        // it. The button is hidden when config turns it off or when no abstract has a non-empty
        // second category.
        if (!Config.getInstance(this).show_secondary_filter || shouldHideSecondaryCategory()) {
            secondaryButton.setVisibility(View.GONE);
        }

        Collections.sort(abstractsList);
        // Starts as a full copy, so the list shows every abstract until a filter is applied.
        filteredItems = new ArrayList<>();
        filteredItems.addAll(abstractsList);

        SessionsModel session = SessionQuery.getById(this, ssnId);
        String sessionDesc = session.getDescription();

        // With zero or one abstract, the session's day, time range and room are put in front of
        // the description, and both filter buttons are hidden. The "<br/>" breaks work because the
        // text is rendered through Html.fromHtml, giving for example "<day> <start> -
        // <end><br/><room><br/><br/><description>".
        if (abstractsList.size() <= 1) {
            String dateDay = DateTime.formatDateDay(session.getDate());
            String startTime = DateTime.formatTime(session.getStartTime());
            String endTime = DateTime.formatTime(session.getEndTime());

            sessionDesc = dateDay + " " + startTime + " - " + endTime + "<br/>" + session.getRoom() + "<br/><br/>" + sessionDesc;

            categoryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        }

        sessionTitle.setText(session.getName());
        sessionDescription.setText(Html.fromHtml(sessionDesc));
        // Makes links inside the HTML description respond to taps.
        sessionDescription.setMovementMethod(LinkMovementMethod.getInstance());

        scheduleDetailList = (ListView) findViewById(R.id.scheduleDetail_listView);
        scheduleDetailArrayAdapter = new ScheduleDetailArrayAdapter(this, android.R.layout.simple_list_item_1, filteredItems);
        scheduleDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, so it is taken from the
                // filtered list rather than abstractsList.
                AbstractsModel data = (AbstractsModel) parent.getAdapter().getItem(position);

                // Open-board abstracts have no detail screen, so the tap is ignored.
                if (data.isOpen_board()) {
                    return;
                }

                String dateDay = DateTime.formatDateDay(data.getDate());
                String startTime = DateTime.formatTime(data.getStartTime());
                String endTime = DateTime.formatTime(data.getEndTime());

                String sessionDetails = dateDay + " " + startTime + " - " + endTime;
                String room = data.getRoom();
                String type = data.getType();
                int abstractId   = data.getAbstract_id();
                String title = data.getTitle();
                String posterSeq = CommonUtils.formatPosterSeq(data.getPoster_seq());

                Intent intent = new Intent(ScheduleDetail.this, PresentationDetail.class);
                intent.putExtra("title", data.getTitle());
                // Two lines, for example "<day> <start> - <end>" then "<room> · <type>". The
                // formatted poster sequence is put before the title in "submissionTitle".
                intent.putExtra("subTitle", sessionDetails + "\n" + room + " · " + type);
                intent.putExtra("submissionTitle", posterSeq + title);
                intent.putExtra("ssnId", data.getSsn_id());
                intent.putExtra("abstractId", abstractId);
                startActivity(intent);
                slideRight();
            }
        });

        // Only this branch attaches the adapter. In the other branch the list layout is hidden and
        // filtering has no visible effect.
        if (subIncluded) {
            actionBar.setTitle("Session");
            scheduleDetailList.setAdapter(scheduleDetailArrayAdapter);
            addMySchedule.setVisibility(View.GONE);
        } else {
            actionBar.setTitle("Session Details");
            scheduleListLayout.setVisibility(View.GONE);
            addMySchedule.setVisibility(View.VISIBLE);
            // Sets the button label from the current schedule state and installs its click
            // handler.
            setMySchedule();
        }

        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleDetail.this.finish();
                // The slide animation is applied right after finish so that it replaces the
                // default exit transition.
                slideLeft();
            }
        });
        actionBar.inflateMenu(R.menu.menu_item_home);
        // The toolbar's home item finishes this screen and starts LandingPageActivity, the same as
        // onOptionsItemSelected.
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ScheduleDetail.this.finish();
                Intent intent = new Intent(ScheduleDetail.this, LandingPageActivity.class);
                startActivity(intent);
                return true;
            }
        });
        setSupportActionBar(actionBar);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Filter values are read from the launching intent on every resume, and processFilters
        // runs if either one is present. When both are present it runs twice with the same values,
        // which gives the same list.
        filterCategoryValue = getIntent().getStringExtra("filterCategoryValue");
        filterSecondaryValue = getIntent().getStringExtra("filterSecondaryValue");

        if (filterCategoryValue != null) {
            processFilters();
        }
        if (filterSecondaryValue != null) {
            processFilters();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    /**
     * Call this right after finish or back, so the screens slide out to the right.
     */
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Call this right after startActivity, so the new screen slides in from the right.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The label shows remove when ssn_id is already in the schedule, and add otherwise. The click
     * handler checks the schedule again each time, so it toggles the current state.
     */
    public void setMySchedule() {
        if (schedule.hasSession(ssn_id)) {
            addMySchedule.setText(R.string.remove_my_schedule);
        } else {
            addMySchedule.setText(R.string.add_my_schedule);
        }

        addMySchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = PreferenceStore.getEmail(ScheduleDetail.this);
                String pass = PreferenceStore.getPassword(ScheduleDetail.this);
                int affId = PreferenceStore.getAffId(ScheduleDetail.this);

                // If the email or password is missing, or the stored affiliation id is -1, no
                // update is sent. MySchedule is opened instead, with this session's id passed as
                // "ssn_id".
                if ((TextUtils.isEmpty(email) || TextUtils.isEmpty(pass) || affId == -1)) {
                    String myScheduleTitle = getString(R.string.my_schedule);
                    Intent intent = new Intent(ScheduleDetail.this, MySchedule.class);
                    intent.putExtra("title", myScheduleTitle);
                    intent.putExtra("ssn_id", ssn_id);
                    startActivity(intent);
                    slideRight();
                } else {
                    // The dialog is indeterminate and either callback dismisses it. The isShowing
                    // checks stop a dismiss of a dialog that has already closed.
                    final ProgressDialog pd = ProgressDialog.show(ScheduleDetail.this, "", "Refreshing. Please wait...", true);

                    // The local schedule is changed before the update is sent, and onError undoes
                    // the change. The button label changes only on success.
                    if (!schedule.hasSession(ssn_id)) {
                        schedule.addSession(ssn_id);
                        UpdateSchedule.update(ScheduleDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.remove_my_schedule);

                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                schedule.removeSession(ssn_id);
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
                    } else {
                        schedule.removeSession(ssn_id);
                        UpdateSchedule.update(ScheduleDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.add_my_schedule);

                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                schedule.addSession(ssn_id);
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a list of distinct categories, sorted, with an "All" entry added last. For example,
     * categories A, B, B give ["A", "B", " - All Categories - "].
     */
    public void clickedCategoryFilter() {
        final Set<String> itemStrings = new HashSet<>();

        for (AbstractsModel entry : abstractsList) {
            itemStrings.add(entry.getCategory());
        }

        ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All Categories - ");

        SessionFilter sessionFilter = new SessionFilter();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.schedule_category));
        args.putStringArrayList("items", items);
        // The current category is passed under "value" only when a filter is set.
        if (filterCategoryValue != null) {
            args.putString("value", filterCategoryValue);
        }
        sessionFilter.setArguments(args);
        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String value) {
                // The appended "All" entry is not in itemStrings, so choosing it clears the
                // filter. A null value also goes to onClear, unless some abstract's category is
                // null.
                if (!itemStrings.contains(value)) {
                    onClear();
                } else {
                    if (value != null) {
                        filterCategoryValue = value;
                        processFilters();
                    }
                }
            }

            @Override
            public void onClear() {
                filterCategoryValue = null;
                processFilters();
            }
        });
        sessionFilter.show(getSupportFragmentManager(), null);
    }

    /**
     * Works like clickedCategoryFilter but for second categories. Its "All" label is built from
     * the schedule_secondary string. Empty second categories are not removed, so they can appear
     * as choices.
     */
    public void clickedSecondaryFilter() {
        final Set<String> itemStrings = new HashSet<>();

        for (AbstractsModel entry : abstractsList) {
            itemStrings.add(entry.getSecond_category());
        }

        ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All " + getString(R.string.schedule_secondary) + " - ");

        // show modal
        SessionFilter sessionFilter = new SessionFilter();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.schedule_secondary));
        args.putStringArrayList("items", items);
        if (filterSecondaryValue != null) {
            args.putString("value", filterSecondaryValue);
        }
        sessionFilter.setArguments(args);
        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String value) {
                // Unlike the category listener there is no separate null check. A null value is
                // stored only if some abstract's second category is itself null.
                if (!itemStrings.contains(value)) {
                    onClear();
                } else {
                    filterSecondaryValue = value;
                    processFilters();
                }
            }

            @Override
            public void onClear() {
                filterSecondaryValue = null;
                processFilters();
            }
        });
        sessionFilter.show(getSupportFragmentManager(), null);
    }

    /**
     * An abstract is kept only when it passes both filters. A null filter passes everything;
     * otherwise the abstract's field must equal the filter ignoring case. For example, with
     * category "oncology" and no secondary filter, an abstract in "Oncology" is kept. While a
     * filter is set, each abstract's matching field must be non-null, because equalsIgnoreCase is
     * called on it.
     */
    protected void processFilters() {
        filteredItems.clear();
        for (AbstractsModel entry : abstractsList) {
            boolean showByCategory = filterCategoryValue == null;
            boolean showBySecondary = filterSecondaryValue == null;

            if (filterCategoryValue != null) {
                if (entry.getCategory().equalsIgnoreCase(filterCategoryValue)) {
                    showByCategory = true;
                }
            }
            if (filterSecondaryValue != null) {
                if (entry.getSecond_category().equalsIgnoreCase(filterSecondaryValue)) {
                    showBySecondary = true;
                }
            }

            if (showByCategory && showBySecondary) {
                filteredItems.add(entry);
            }
        }
        scheduleDetailArrayAdapter.notifyDataSetChanged();

        // The button styling shows which filters are active: the selected background and activated
        // text color mark a button whose filter value is set.
        if (filterCategoryValue != null) {
            categoryButton.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            categoryButton.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            categoryButton.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            categoryButton.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        if (filterSecondaryValue != null) {
            secondaryButton.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            secondaryButton.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            secondaryButton.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            secondaryButton.setBackgroundResource(R.drawable.button_bg_style_normal);
        }
    }

    /**
     * Returns true when no abstract has a second category that is non-null and non-empty,
     * including when abstractsList is empty.
     */
    private boolean shouldHideSecondaryCategory() {
        Set<String> secondCategory = new HashSet<>();
        for (AbstractsModel entry : abstractsList) {
            if (!TextUtils.isEmpty(entry.getSecond_category())) {
                secondCategory.add(entry.getSecond_category());
            }
        }

        return secondCategory.size() == 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Uses the same home menu as the toolbar, and onOptionsItemSelected handles its
        // action_home item.
        menuInflater.inflate(R.menu.menu_item_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            // The activity finishes before LandingPageActivity starts, so this screen does not
            // stay on the back stack.
            ScheduleDetail.this.finish();
            Intent intent = new Intent(ScheduleDetail.this, LandingPageActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
