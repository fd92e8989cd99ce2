/*
 * Lists the sessions that are in progress now or start within the next two hours, queried once
 * when the screen is created. The current date and time are turned into a SQL query on the
 * sessions table, and the rows come back ordered by start and then end time. Two indexes into that
 * list are worked out and passed to the adapter, so it can mark where the "now" and "upcoming"
 * groups begin.
 */
package com.renviro.acnp2018.View;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.Adapter.SessionsArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ScheduleQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HappeningNow extends AppCompatActivity {

    Toolbar actionBar;
    ListView happeningNowList;
    SessionsArrayAdapter sessionsAdapter;
    ArrayList<SessionsModel> sessionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_happening);
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });
        happeningNowList = (ListView) findViewById(R.id.listView);

        View emptyView = findViewById(R.id.emptyView);
        TextView noResultTxt = (TextView) emptyView.findViewById(R.id.noResult);
        // Custom empty-state text shown when no session matches.
        noResultTxt.setText(getString(R.string.no_happening_now));
        happeningNowList.setEmptyView(emptyView);

        // This is compared as text against the date column, so the format must stay MM/dd/yyyy,
        // for example "03/07/2018".
        String currentDate = (new SimpleDateFormat("MM/dd/yyyy", Locale.US)).format(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        int curMin = cal.get(Calendar.MINUTE);
        // Pads minutes to two digits. Without this, 14:05 would become 14.5, which compares as
        // later than 14:30 (14.3).
        String currentMinute = curMin<10 ?"0" +  curMin : ""+ curMin;
        // Current time as an "hours.minutes" decimal, matching the stored session times
        double currentTime = new Double ( ""+cal.get(Calendar.HOUR_OF_DAY)+"."+ currentMinute);

        // Selects today's sessions that have started and not yet ended, or that start within two
        // hours. For example, at 14.05 the start window runs from 14.05 to 16.05.
        String query = "SELECT * FROM sessions where date = '" + currentDate + "' AND  ( " +
                " ( start_time <= " + currentTime + " and end_time > " + currentTime + " ) "+
                "or  (start_time >= " + currentTime + " AND start_time <= " + (currentTime + 2) +" ) " +
                " )  order by start_time, end_time";

        sessionsList = ScheduleQuery.getSessionDetails(this, query);

        Integer nowSection = null;
        Integer upcomingSection = null;

        if(sessionsList.size() > 0 ) {
            // The first row counts as in progress only if it started strictly before now, so a
            // session starting at exactly the current time falls into neither group.
            if(sessionsList.get(0).getStartTime() < currentTime)
                nowSection = 0;
            // Finds the index of the first session that starts after now. It stays null when no
            // session does, and both indexes stay null for an empty list.
            for (int i = 0; i < sessionsList.size(); i++) {
                if (sessionsList.get(i).getStartTime() > currentTime) {
                    upcomingSection = i;
                    break;
                }
            }
        }
        sessionsAdapter = new SessionsArrayAdapter(this, android.R.layout.simple_list_item_1, sessionsList, nowSection, upcomingSection );
        happeningNowList.setAdapter(sessionsAdapter);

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
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
