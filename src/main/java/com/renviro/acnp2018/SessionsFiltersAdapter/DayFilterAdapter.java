/*
 * Supplies filter-list rows from sessions, one row per session, each showing its date as a
 * weekday-and-month label from DateTime.formatDate. The list is shared by the ArrayAdapter base
 * and the position lookup in getView, and each row is a newly inflated listitem_filters view.
 */
package com.renviro.acnp2018.SessionsFiltersAdapter;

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

public class DayFilterAdapter extends ArrayAdapter<SessionsModel> {

    ArrayList<SessionsModel> sessionsList;

    Context context;

    public DayFilterAdapter(Context context, int resource, ArrayList<SessionsModel> sessionsList) {
        super(context, resource, sessionsList);
        this.context = context;
        this.sessionsList = sessionsList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SessionsModel session = sessionsList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_filters, parent, false);
        TextView textName = (TextView) rowView.findViewById(R.id.list_filters);

        String date = session.getDate();
        // Two sessions on the same date give two identical rows, e.g. "12/09/2018" shows "Sunday,
        // December 09" in each. A date that is not MM/dd/yyyy yields null text.
        String newDate = DateTime.formatDate(date);
        textName.setText(newDate);

        return rowView;
    }
}
