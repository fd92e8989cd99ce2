/*
 * Builds each row of a session list. For every position it inflates a fresh row, sets the title to
 * the session name and fills a two-line subtitle with the day, the start–end time and the room. It
 * shows a section label only on the rows whose positions were passed in as nowSection and
 * upcomingSection. The list given to the constructor is kept as sessionsList; getView reads rows
 * from it and getData returns it.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;
import java.util.List;

public class SessionsArrayAdapter extends ArrayAdapter<SessionsModel> {

    Context                  context;
    TextView                 scheduleDetailTitle;
    TextView                 scheduleDetailSubTitle;
    ArrayList<SessionsModel> sessionsList;
    /**
     * Row indexes that get the "HAPPENING NOW" and "UPCOMING" labels; null means no row carries
     * that label.
     */
    Integer                  nowSection;
    Integer                  upcomingSection;


    public SessionsArrayAdapter(Context context, int layoutResourceId, ArrayList<SessionsModel> list, Integer nowSection, Integer upcomingSection) {
        super(context, layoutResourceId, list);
        this.context = context;
        sessionsList = list;
        this.nowSection = nowSection;
        this.upcomingSection = upcomingSection;
    }

    public List<SessionsModel> getData() {
        return sessionsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so every call inflates a new row and no label visibility
        // set for one position carries over to another.
        View rowViews = inflater.inflate(R.layout.listitem_happening, parent, false);

        SessionsModel session = sessionsList.get(position);

        scheduleDetailTitle = (TextView) rowViews.findViewById(R.id.title);
        scheduleDetailSubTitle = (TextView) rowViews.findViewById(R.id.subTitle);

        String strDate = DateTime.formatDateDay(session.getDate()) + " " + DateTime.formatTime(session.getStartTime()) + " - " + DateTime.formatTime(session.getEndTime());

        // A null room leaves the second line empty, so the subtitle ends in just "\n".
        scheduleDetailSubTitle.setText(strDate + "\n" + (session.getRoom() != null ? session.getRoom() : ""));

        String name = session.getName();
        scheduleDetailTitle.setText(name);

        TextView text = (TextView) rowViews.findViewById(R.id.sectionLabel);

        // When both indexes point at the same position, the "HAPPENING NOW" branch wins and
        // "UPCOMING" is not shown.
        if(nowSection != null && position == nowSection){
            text.setText("HAPPENING NOW");
        }else if(upcomingSection != null && position == upcomingSection){
            text.setText("UPCOMING");
        }else{
            text.setVisibility(View.GONE);
        }

        return rowViews;
    }

}
