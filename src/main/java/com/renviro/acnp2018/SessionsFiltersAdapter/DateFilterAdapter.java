/*
 * Supplies filter-list rows from abstracts, each showing the abstract's date rewritten by
 * DateTime.formatDate as a spelled-out weekday and month. The same list backs both the
 * ArrayAdapter base and the position lookup in getView, and each call inflates a new
 * listitem_filters row.
 */
package com.renviro.acnp2018.SessionsFiltersAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;

public class DateFilterAdapter extends ArrayAdapter<AbstractsModel> {
    String date;
    ArrayList<AbstractsModel> abstractsList;

    Context context;

    public DateFilterAdapter(Context context, int resource, ArrayList<AbstractsModel> abstractsList) {
        super(context, resource, abstractsList);
        this.context = context;
        this.abstractsList = abstractsList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AbstractsModel abstractsObj = abstractsList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_filters, parent, false);
        TextView textName = (TextView) rowView.findViewById(R.id.list_filters);

        date = abstractsObj.getDate();
        // The stored date must be MM/dd/yyyy, so "12/09/2018" shows as "Sunday, December 09". A
        // date that does not parse makes formatDate return null, and that null is passed to
        // setText.
        String newDate = DateTime.formatDate(date);
        textName.setText(newDate);

        return rowView;
    }
}
