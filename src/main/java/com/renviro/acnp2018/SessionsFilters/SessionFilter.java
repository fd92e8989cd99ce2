/*
 * A dialog that lists string options passed in its arguments and reports the user's choice through
 * a FilterListener. The caller puts "items" and optionally "title" and "value" into the arguments
 * and registers a listener with setFilterListener before showing it. Tapping an item calls
 * onSelect with that text, and the toolbar's clear action calls onClear; both then dismiss the
 * dialog. onCreateView fills data before building FilterAdapter, because the adapter wraps that
 * list.
 */
package com.renviro.acnp2018.SessionsFilters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.R;

import java.util.ArrayList;
import java.util.List;

public class SessionFilter extends DialogFragment {

    /**
     * May be null; each callback checks it first, and the dialog still dismisses either way.
     */
    protected FilterListener listener;
    /**
     * Starts as an empty list so the adapter has something to show when no "items" argument is
     * given.
     */
    protected List<String> data;

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_filter_dialog, container, false);
        ListView listView = (ListView) view.findViewById(R.id.filtersList);
        data = new ArrayList<>();

        if (null != getArguments() && getArguments().containsKey("items")) {
            data = getArguments().getStringArrayList("items");
        }

        FilterAdapter filterAdapter = new FilterAdapter();
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (null != listener) {
                    // The adapter's item at this position, which is the matching entry in data.
                    String value = (String) parent.getItemAtPosition(position);
                    listener.onSelect(value);
                }
                SessionFilter.this.dismiss();
            }
        });

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.filters_toolbar);
        toolbar.inflateMenu(R.menu.menu_item_dialog_clear);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_clear) {
                    if (listener != null) {
                        listener.onClear();
                    }
                    dismiss();
                }

                // Returning true marks every menu click as handled, including ones that are not
                // the clear action.
                return true;
            }
        });

        if (null != getArguments() && getArguments().containsKey("title")) {
            // The default "Select" applies only when the key is present but mapped to null; if the
            // key is absent, the toolbar keeps its layout title.
            toolbar.setTitle(getArguments().getString("title", "Select"));
        }
        toolbar.setLogo(R.mipmap.ic_action_filter);

        // Scrolls to the first item equal to value, ignoring case (for example "poster" matches
        // "Poster"); with no match the list stays at the top.
        if (null != getArguments() && getArguments().containsKey("value")) {
            String value = getArguments().getString("value", "");

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).equalsIgnoreCase(value)) {
                    listView.setSelection(i);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the platform title bar, since the toolbar shows the title; it is requested on the
        // new dialog before its content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Built with getActivity(), so it can only be created while the fragment is attached.
     */
    private class FilterAdapter extends ArrayAdapter<String> {

        public FilterAdapter() {
            super(getActivity(), R.layout.listitem_filters, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String value = data.get(position);
            ViewHolder viewHolder;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates a row only when there is none to recycle; recycled rows reuse the cached
            // TextView from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_filters, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.list_filters);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(value);

            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    /**
     * Callbacks for the caller: onSelect receives the tapped item's text, and onClear signals that
     * the filter was reset.
     */
    public interface FilterListener {
        void onSelect(String item);

        void onClear();
    }
}
