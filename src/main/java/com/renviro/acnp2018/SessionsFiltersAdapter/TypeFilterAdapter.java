/*
 * Supplies filter-list rows from abstracts, each showing one abstract's type as text in a newly
 * inflated listitem_filters row. The list passed in backs both the ArrayAdapter base and the
 * position lookup in getView.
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

import java.util.ArrayList;

public class TypeFilterAdapter extends ArrayAdapter<AbstractsModel> {
    String type;
    ArrayList<AbstractsModel> abstractsList;



    Context context;

    public TypeFilterAdapter(Context context, int resource, ArrayList<AbstractsModel> abstractsList) {
        super(context, resource,abstractsList);
        this.context = context;
        this.abstractsList = abstractsList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AbstractsModel abstractsObj = abstractsList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_filters, parent, false);
        TextView textName = (TextView) rowView.findViewById(R.id.list_filters);

        // The type is shown as stored, with no formatting or de-duplication, so abstracts that
        // share a type each get their own row.
        type = abstractsObj.getType();
        textName.setText(type);

        return rowView;
    }

}
