/*
 * Shows the signed-in user's conference schedule in two modes of the same activity. Without a DATE
 * extra it lists the days that have entries, and tapping a day starts another instance with that
 * day's date, which shows that day's items under a section header. loadSchedule takes data from
 * the Schedule singleton, merges stored items with own submissions, sorts them, fills daysData and
 * scheduleList, and then notifies whichever adapter the mode set up. Fresh server data arrives
 * through MyScheduleTask, started from onStart, or through the login listener, which can first add
 * a session or submission passed in the intent.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.SessionsFiltersAdapter.DayFilterAdapter;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.DateTime;
import com.renviro.acnp2018.Util.Network;
import com.renviro.acnp2018.Util.OwnSubmission;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.model.MyScheduleModel;
import com.renviro.acnp2018.tasks.ReloadSchedule;
import com.renviro.acnp2018.tasks.UpdateSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The launching intent may carry a title, a DATE string in MM/dd/yyyy form, and ssn_id, sub_id or
 * role_id naming an item to add to the schedule after login.
 */
public class MySchedule extends LoginRequiredActivity {

Toolbar actionBar;

    // Views
    ListView myScheduleList;

    // Data
ArrayList<MyScheduleModel> scheduleList;
    /**
     * Holds one entry per distinct day, with only the date set; it backs the day list shown when
     * no date was passed.
     */
    ArrayList<SessionsModel> daysData;

    // Adapters
DayFilterAdapter dayFilterAdapter;
    /**
     * Only one of the two adapters is created, depending on whether a date was passed, so the
     * other stays null for the life of the activity.
     */
    MyScheduleArrayAdapter myScheduleArrayAdapter;

    // Database queries
Schedule schedule;

    // Variables
String date;
    /**
     * Holds the running fetch; it is reset to null in both onPostExecute and onCancelled.
     */
    private MyScheduleTask scheduleTask = null;
    /**
     * Intent extra key for the selected day; its value must match the raw getDate() strings of
     * schedule items, because loadSchedule compares them case-insensitively.
     */
    public static String DATE = "date";
    /**
     * These stay null unless the intent carried the matching extra, and null is how the login
     * listener tells which item, if any, to add.
     */
    Integer ssn_id = null;
    Integer sub_id = null;
    Integer role_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container);

        // Define the actionbar
        this.actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                slideLeft();
            }
        });
        setSupportActionBar(actionBar);

        loadingIndicator = findViewById(R.id.loadingIndicator);

        // ListView
        myScheduleList = (ListView) findViewById(R.id.listView);
        // The empty view shows whenever the adapter has no rows, for example before the first load
        // or on a day with nothing scheduled.
        myScheduleList.setEmptyView(findViewById(R.id.emptyView));

        // Other Data
        daysData = new ArrayList<SessionsModel>();
        scheduleList = new ArrayList<MyScheduleModel>();

        // Items passed in to be added to the schedule
        if (getIntent().hasExtra("ssn_id")) {
            ssn_id = getIntent().getIntExtra("ssn_id", 0);
        }
        if (getIntent().hasExtra("sub_id")) {
            sub_id = getIntent().getIntExtra("sub_id", 0);
        }
        if (getIntent().hasExtra("role_id")) {
            role_id = getIntent().getIntExtra("role_id", 0);
        }

        // Query my schedule
        schedule = Schedule.getInstance(this);
        // Reloads the singleton's local state before any list is built; the server fetch happens
        // later, in onStart.
        schedule.reload(this);

        // Check to see if passed in a date
        if (getIntent() != null && getIntent().hasExtra(DATE)) {
            date = getIntent().getStringExtra(DATE);
            setupShowSingleDate(date); // for deeper dates
        } else {
            setupShowAllDays();  // only for first MyScheduleView
        }

        // Runs after a successful login. The user's stored schedule is fetched first, then the
        // passed-in items are added to it and the whole schedule is sent back.
        loginListener = new LoginListener() {
            @Override
            public void onSuccess() {
                new ReloadSchedule(MySchedule.this, new ReloadSchedule.ReloadScheduleCallback() {
                    @Override
                    public void onSuccess() {
                        // Add any passed-in items to schedule
                        if (sub_id != null && role_id != null) {
                            schedule.addSubmission(sub_id, role_id);
                        } else if (ssn_id != null) {
                            schedule.addSession(ssn_id);
                        } else if (sub_id != null) {
                            schedule.addSubmission(sub_id, null);
                        }
                        if (schedule.getSessions().size() == 0 &&
                                schedule.getSubmissions().size() == 0 &&
                                schedule.getOwnSubmissions().size() == 0) {
                            // Schedule not retrieved yet
                            // Retrieve it now
                            scheduleTask = new MyScheduleTask();
                            scheduleTask.execute((Void) null);
                        } else {
                            // Update my schedule
                            UpdateSchedule.update(MySchedule.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                                @Override
                                public void onSuccess() {
                                    loadSchedule();
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                    }
                }).execute();
            }
        };
    }

    // Setup list for main My Schedule view
    protected void setupShowAllDays() {
        // The day adapter shares daysData with loadSchedule, which fills it in place, so
        // notifyDataSetChanged is enough to refresh it.
        dayFilterAdapter = new DayFilterAdapter(MySchedule.this, android.R.layout.simple_list_item_1, daysData);
        myScheduleList.setAdapter(dayFilterAdapter);

        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens another MySchedule for that day, which fetches and filters on its own.
                String date = dayFilterAdapter.getItem(i).getDate();

                Intent detailIntent = new Intent(MySchedule.this, MySchedule.class);
                detailIntent.putExtra(DATE, date);
                startActivity(detailIntent);
                slideRight();
            }
        });
    }

    // Setup list when date already selected
    protected void setupShowSingleDate(String date) {
        // scheduleList holds section header models and item models in display order, so a click
        // position indexes it directly.
        myScheduleArrayAdapter = new MyScheduleArrayAdapter(MySchedule.this, android.R.layout.simple_list_item_1, scheduleList);
        myScheduleList.setAdapter(myScheduleArrayAdapter);

        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The checks run in order. An abstract wins even when a session id is also
                // present, and that id is then passed along as ssnId. A session comes next, then
                // an own submission; rows matching none of these do nothing.
                MyScheduleModel model = scheduleList.get(i);
                if (model.hasAbstract()) {
                    // go to abstract detail screen
                    String dateIconText;
                    // The subtitle reads as the day, then start - end, then a middle dot and the
                    // room, built with the same DateTime helpers as the list rows.
                    dateIconText = DateTime.formatDateDay(model.getDate()) + " ";
                    dateIconText += DateTime.formatTime(model.getStartTime());
                    dateIconText += " - " + DateTime.formatTime(model.getEndTime());

                    String location = model.getRoom();

                    Integer abstract_id = model.getAbstractId();
                    Intent detailIntent = new Intent(MySchedule.this, PresentationDetail.class);
                    detailIntent.putExtra("title", model.getSessionName());
                    detailIntent.putExtra("subTitle", dateIconText + "  \u00b7  " + location);
                    detailIntent.putExtra("abstractId", abstract_id);
                    if (model.getSessionId() != null) {
                        detailIntent.putExtra("ssnId", model.getSessionId());
                    }
                    startActivity(detailIntent);
                    slideRight();
                } else if (model.getSessionId() != null) {
                    // go to session detail screen
                    Boolean subIncluded = model.getSubIncluded();
                    Integer sessionId = model.getSessionId();

                    String titleText = model.getName();
                    String descSubTitle = model.getDescription();

                    String sessionTime = DateTime.formatDateDay(model.getDate()) + " ";
                    sessionTime += DateTime.formatTime(model.getStartTime());
                    sessionTime += " - " + DateTime.formatTime(model.getEndTime());
                    // The room is appended only when present, unlike the abstract branch, which
                    // always appends it.
                    if (!TextUtils.isEmpty(model.getRoom())) {
                        sessionTime += "  \u00b7  " + model.getRoom();
                    }

                    Intent intent = new Intent(MySchedule.this, ScheduleDetail.class);
                    intent.putExtra("subIncluded", subIncluded);
                    intent.putExtra("ssnId", sessionId);
                    intent.putExtra("titleText", titleText);
                    intent.putExtra("descSubTitle", descSubTitle);
                    intent.putExtra("sessionTime", sessionTime);
                    startActivity(intent);
                    slideRight();
                } else if (model.getOwnSubmission()) {
                    // Open own submission for editing
                    OwnSubmission selectedSubmission = null;
                    if (schedule.getOwnSubmissions() != null) {
                        for (OwnSubmission submission : schedule.getOwnSubmissions()) {
                            if (submission.equalsModel(model)) {
                                selectedSubmission = submission;
                                break;
                            }
                        }
                    }
                    if (selectedSubmission != null) {
                        Intent intent = new Intent(MySchedule.this, Appointment.class);
                        intent.putExtra(Appointment.SUBMISSION, selectedSubmission);
                        intent.putExtra("title", "Edit Appointment");
                        startActivity(intent);
                        slideRight();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Logged-in users get the add action; others get a login item, which falls to the default
        // branch in onOptionsItemSelected and is passed on to super.
        if (CommonUtils.isLoggedIn(this)) {
            inflater.inflate(R.menu.menu_item_add, menu);
        } else {
            inflater.inflate(R.menu.menu_item_login, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                slideLeft();
                break;

            case R.id.action_add:
                // Opens a blank appointment; the list is rebuilt in onResume when the user
                // returns.
                Intent intent = new Intent(this, Appointment.class);
                intent.putExtra("title", "Add Appointment");
                startActivity(intent);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check internet
        if(Network.networkState(this)) {
            // Device has active internet connection

            if (CommonUtils.isLoggedIn(this)) {
                scheduleTask = new MyScheduleTask();
                scheduleTask.execute((Void) null);
            } else {
                showLoginDialog();
            }
        } else {
            // No connection
            Toast.makeText(this,
                    "No! Internet Connection. Please connect to an active internet connection and try again.",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds from local data without waiting for the fetch started in onStart, which
        // rebuilds the list again when it completes.
        if (CommonUtils.isLoggedIn(this)) {
            loadSchedule();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Slide Back Intent
        slideLeft();
    }

    /**
     * Rebuilds both lists from the Schedule singleton. It is reached from the login callbacks, the
     * fetch task and onResume, so it clears the lists first to avoid duplicate rows.
     */
    private void loadSchedule() {
        // Query my schedule
        schedule.reload(this);

        // Clear existing data
        scheduleList.clear();
        daysData.clear();

        // First query data into one list and sort
        List<MyScheduleModel> tempList = schedule.getScheduleData(this);
        if (schedule.getOwnSubmissions() != null) {
            for (OwnSubmission submission : schedule.getOwnSubmissions()) {
                tempList.add(submission.toMyScheduleModel());
            }
        }

        // Sort the data
        Collections.sort(tempList, new Comparator<MyScheduleModel>() {
            @Override
            public int compare(MyScheduleModel lhs, MyScheduleModel rhs) {
                int compare = 0;
                if (lhs.getStartDate() != null && rhs.getStartDate() != null) {
                    if (lhs.getStartDate().equals(rhs.getStartDate())) {
                        if (lhs.getStartTime().equals(rhs.getStartTime())) {
                            compare = lhs.getEndTime().compareTo(rhs.getEndTime());
                        } else {
                            compare = lhs.getStartTime().compareTo(rhs.getStartTime());
                        }
                    } else {
                        compare = lhs.getStartDate().compareTo(rhs.getStartDate());
                    }
                }

                return compare;
            }
        });

        if(tempList.size() > 0) {
            // prev tracks the last header label added; because it starts empty, the first
            // successfully parsed date always opens a section.
            String prev = "";

            // Loop through temp list and add data
            for (MyScheduleModel tempModel : tempList) {
                // This local label shadows the date field; below, this.date refers to the day
                // passed in the intent.
                String date = "";

                try {
                    // Reparses the stored MM/dd/yyyy string with a display pattern of day name,
                    // full month name and two-digit day, plus a trailing space. On a parse error
                    // the label stays empty, so while prev is still empty no header is added for
                    // that item.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date dateValue = simpleDateFormat.parse(tempModel.getDate());
                    simpleDateFormat.applyPattern("EEEE, MMMM dd");
                    date = simpleDateFormat.format(dateValue) + " ";
                } catch (ParseException ex) {
                    Log.e("parse", "parsing exception", ex);
                }

                // Because the list is sorted by date, a day's label differs from prev only at that
                // day's first item, giving one header and one daysData entry per day.
                if (!date.equalsIgnoreCase(prev)) {
                    MyScheduleModel model = new MyScheduleModel();
                    model.setSectionTitle(date);

                    // add sections based on given date
                    if (this.date == null || this.date.equalsIgnoreCase(tempModel.getDate())) {
                        SessionsModel dayModel = new SessionsModel();
                        dayModel.setDate(tempModel.getDate());

                        // populate days adapter
                        daysData.add(dayModel);
                        // populate my schedule adapter with date section header
                        scheduleList.add(model);

                        prev = date;
                    }
                }
                // Items are added in both modes, but with no date passed only daysData is
                // displayed, so scheduleList is filled without being shown.
                if (this.date == null || this.date.equalsIgnoreCase(tempModel.getDate())) {
                    // populate my schedule adapter with each item in that date
                    scheduleList.add(tempModel);
                }
            }
        }

        // Call refresh on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (date != null) {
                    myScheduleArrayAdapter.notifyDataSetChanged();
                } else {
                    // No date, so we are on the days list
                    dayFilterAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Renders scheduleList rows, choosing per item between a section header and a detail row; a
     * new view is inflated on every call rather than reusing the recycled one.
     */
    public class MyScheduleArrayAdapter extends ArrayAdapter<MyScheduleModel> {

        /**
         * These fields are shared and overwritten on each detail row; the subtitle styling reads
         * the title's current text color from them.
         */
        TextView scheduleDetailTitle;
        TextView scheduleDetailSubTitle;

        Context context;
        ArrayList<MyScheduleModel> scheduleItems;

        public MyScheduleArrayAdapter(Context context, int layout, ArrayList<MyScheduleModel> scheduleItems) {
            super(context, layout, scheduleItems);
            this.context = context;
            this.scheduleItems = scheduleItems;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            MyScheduleModel model = scheduleItems.get(position);
            View rowView = null;

            // A non-empty section title marks a header row built in loadSchedule.
            if (!TextUtils.isEmpty(model.getSectionTitle())) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.listview_section, parent, false);

                TextView titleLabel = (TextView) rowView.findViewById(R.id.section);
                titleLabel.setText(model.getSectionTitle());
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.listitem_schedule_detail, parent, false);

                // Schedule detail title label
                scheduleDetailTitle = (TextView) rowView.findViewById(R.id.scheduleDetail_title);
                // The first line reads start - end, plus a middle dot and the room when a room is
                // set.
                String dateIconText = DateTime.formatTime(model.getStartTime());
                dateIconText += " - " + DateTime.formatTime(model.getEndTime());

                if (!TextUtils.isEmpty(model.getRoom())) {
                    dateIconText += "  \u00b7  " + model.getRoom();
                }
                scheduleDetailTitle.setText(dateIconText);

                // Schedule detail subtitle label
                scheduleDetailSubTitle = (TextView) rowView.findViewById(R.id.scheduleDetail_subTitle);
                String posterSeq = model.getPosterSeq();
                // Own submissions show the name and, below it, the description at 80% size in the
                // title line's text color.
                if (model.getOwnSubmission()) {
                    // Setup style
                    SpannableString titleSpan = new SpannableString(model.getName());
                    if (model.getDescription() != null && !model.getDescription().isEmpty()) {
                        SpannableString descSpan = new SpannableString(model.getDescription());
                        descSpan.setSpan(new RelativeSizeSpan(0.8f), 0, descSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        descSpan.setSpan(new ForegroundColorSpan(scheduleDetailTitle.getCurrentTextColor()), 0, descSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        scheduleDetailSubTitle.setText(TextUtils.concat(titleSpan, "\n", descSpan));
                    } else {
                        scheduleDetailSubTitle.setText(titleSpan);
                    }

                } else {
                    String name;
                    // Abstract rows are titled by the abstract name and session rows by the
                    // session name.
                    if (model.hasAbstract()) {
                        name = model.getName();
                    } else {
                        name = model.getSessionName();
                    }

                    // A poster number is shown only if it is non-null, non-empty, not "0" and does
                    // not contain "(null)". For example, "12" yields a bold 12, a middle dot, then
                    // the name; the name also passes through Html.fromHtml, so markup in it is
                    // interpreted.
                    if (posterSeq != null && !posterSeq.contains("(null)") && !TextUtils.isEmpty(posterSeq) && !posterSeq.equalsIgnoreCase("0")) {
                        String htmlVersion = "<b>" + posterSeq + "</b> \u00b7 ";
                        scheduleDetailSubTitle.setText(Html.fromHtml(htmlVersion + name));
                    } else {
                        scheduleDetailSubTitle.setText(name);
                    }
                }
            }

            return rowView;
        }
    }

    /**
     * Fetches the schedule from the server off the UI thread; the String result is only a success
     * flag, "" on success and null on failure.
     */
    public class MyScheduleTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Retrieve my schedule data
            if (schedule.retrieveSynchronously(MySchedule.this)) {
                return "";
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String success) {
            scheduleTask = null;

            if (success != null) {
                // onPostExecute runs on the UI thread, so the rebuild and the toast can touch
                // views directly.
                loadSchedule();
            } else {
                Toast.makeText(MySchedule.this, "Failed to retrieve your schedule",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            scheduleTask = null;
        }
    }
}
