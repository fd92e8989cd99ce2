/*
 * Lists the distinct session dates from the local sessions table and opens ScheduleList for the
 * tapped date. Each list entry is a SessionsModel whose date is read on tap; the handler passes
 * that raw date for the query plus a formatted version as the next screen's title.
 */
package com.renviro.acnp2018.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ScheduleQuery;
import com.renviro.acnp2018.SessionsFiltersAdapter.DayFilterAdapter;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;

public class Schedules extends AppCompatActivity {
    Toolbar actionBar;
    ListView schedules;
    DayFilterAdapter dayFilterAdapter;
    ArrayList<SessionsModel> sessionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle("Conference Days");
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });

        schedules = (ListView) findViewById(R.id.listView);
        // SELECT DISTINCT gives one row per date, ordered by date; an empty table leaves the list
        // empty and the empty view set below is shown.
        sessionsList = ScheduleQuery.getDates(Schedules.this, "SELECT DISTINCT date FROM sessions order by date");
        dayFilterAdapter = new DayFilterAdapter(this, android.R.layout.simple_list_item_1, sessionsList);
        schedules.setAdapter(dayFilterAdapter);
        schedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sessionsList directly because the adapter was built on that
                // same list. ScheduleList queries with the raw date and uses the formatted title
                // only for its Posters check before replacing it with a fixed title.
                String date = sessionsList.get(position).getDate();
                String title = DateTime.formatDate(date);
                Intent intent = new Intent(Schedules.this, ScheduleList.class);
                intent.putExtra("date", date);
                intent.putExtra("title", title);
                startActivity(intent);
                slideRight();
            }
        });
        schedules.setEmptyView(findViewById(R.id.emptyView));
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
        // slideLeft after the back press animates the return to the previous screen.
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
