/*
 * Lists the AbstractsModel entries of a schedule item. An entry with a non-empty sub_type uses the
 * special-session layout, shows its type as a label, and takes a background colour from the
 * conference info's sub-type colour map. Other entries use the plain layout. Every row's title
 * shows date, time, room and type, and its subtitle shows the poster number followed by the title
 * rendered as HTML.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailArrayAdapter extends ArrayAdapter<AbstractsModel> {

    ArrayList<AbstractsModel> abstractsList;
    TextView scheduleDetailTitle;
    TextView scheduleDetailSubTitle;
    ConfInfoModel confInfo;
    Context context;


    public ScheduleDetailArrayAdapter(Context context, int resourceId, ArrayList<AbstractsModel> list) {
        super(context, resourceId, list);
        this.context = context;
        this.abstractsList = list;
        // Conference info is loaded once here and used for the sub-type colour map.
        this.confInfo = ConfInfoQuery.getInfo(context);
    }

    /**
     * Returns the same list object passed to the constructor, which getView reads by position.
     */
    public List<AbstractsModel> getData() {
        return abstractsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AbstractsModel abstractsItem = abstractsList.get(position);
        View viewItem;

        if(abstractsItem.getSub_type() != null && !abstractsItem.getSub_type().isEmpty()) {
            // special session
            viewItem = mInflater.inflate(R.layout.listitem_schedule_detail_abstract, parent, false);

            TextView subTypeLabel = (TextView) viewItem.findViewById(R.id.subTypeLabel);
            subTypeLabel.setText(abstractsItem.getType());

            // The lookup is keyed by sub_type, not by type; a missing key leaves the layout's
            // default background.
            String color = confInfo.getSubTypeColors().get(abstractsItem.getSub_type());

            if(color != null && !color.isEmpty()) {
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for text it cannot parse.
                viewItem.setBackgroundColor(Color.parseColor(color));
            }
        } else {
            viewItem = mInflater.inflate(R.layout.listitem_schedule_detail, parent, false);
        }

        // Title1 - time & date
        this.scheduleDetailTitle = (TextView) viewItem.findViewById(R.id.scheduleDetail_title);
        String date = DateTime.formatDateDay(abstractsItem.getDate());
        String startTime = DateTime.formatTime(abstractsItem.getStartTime());
        String endTime = DateTime.formatTime(abstractsItem.getEndTime());
        // The title becomes "<date> <start> - <end>" on one line and "<room>  ·  <type>" on the
        // next.
        String description = date + " " + startTime + " - " + endTime;

        // Description
        scheduleDetailTitle.setText(description + "\n" + abstractsItem.getRoom() + "  \u00b7  " + abstractsItem.getType());

        // SubTitle
        this.scheduleDetailSubTitle = (TextView) viewItem.findViewById(R.id.scheduleDetail_subTitle);

        String title = abstractsItem.getTitle();

        // Open-board rows replace the title with "OPEN BOARD" and hide the navigation arrow, but
        // they still get the poster number prefix.
        if(abstractsItem.isOpen_board()) {
            title = "OPEN BOARD";
            viewItem.findViewById(R.id.nav_arrow).setVisibility(View.GONE);
        }

        // poster_seq + title
        String posterId = CommonUtils.formatPosterSeq(abstractsItem.getPoster_seq());

        // The poster number prefix and the title are parsed as HTML, so tags render and entities
        // like "&amp;" decode.
        scheduleDetailSubTitle.setText(Html.fromHtml(posterId + title));

        return viewItem;
    }
}
