/*
 * Shows each SessionsModel as a row. The title is the session name, and the subtitle holds the
 * formatted day, the start and end time, and the room when there is one. An info icon appears only
 * for sessions that have their own description and no included submissions. Each position inflates
 * a fresh listitem_schedule view.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;

public class ScheduleArrayAdapter extends ArrayAdapter<SessionsModel> {

    Context context;
    ArrayList<SessionsModel> sessionsList;
    TextView title;
    TextView subTitle;
    ImageView infoImage;
    String name;
    String date;
    String description;
    /**
     * Like the other fields, these are overwritten on every getView call.
     */
    Boolean subIncluded;
    ConfInfoModel confInfo;


    public ScheduleArrayAdapter(Context context, int resourceId, ArrayList<SessionsModel> list) {
        super(context, resourceId, list);
        this.context = context;
        this.sessionsList = list;
        this.confInfo = ConfInfoQuery.getInfo(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SessionsModel session = sessionsList.get(position);
        View viewItem = mInflater.inflate(R.layout.listitem_schedule, parent, false);


        // Title1
        name = session.getName();

        // SubTitle
        // format the date
        date = session.getDate();
        String formattedDate = DateTime.formatDateDay(date);

        // format the time
        String startTime = DateTime.formatTime(session.getStartTime());
        String endTime = DateTime.formatTime(session.getEndTime());
        subIncluded = session.getSubIncluded();

        // description
        description = formattedDate + " " + startTime + " - " + endTime;
        // The room goes on its own line only when it is non-empty, giving "<day> <start> - <end>"
        // then "\n<room>".
        if(!TextUtils.isEmpty(session.getRoom())) {
            description = description + "\n" + session.getRoom();
        }

        title = (TextView) viewItem.findViewById(R.id.title);
        subTitle = (TextView) viewItem.findViewById(R.id.subTitle);
        infoImage = (ImageView) viewItem.findViewById(R.id.info);

        if (title != null) {
            title.setText(name);
        }
        if (subTitle != null) {
            subTitle.setText(description);
        }
        // The icon is hidden when the description is null or empty, or when getSubIncluded is
        // true. INVISIBLE keeps the icon's space so rows stay aligned.
        if (session.getDescription() == null || session.getDescription().isEmpty() || session.getSubIncluded()) {
            infoImage.setVisibility(View.INVISIBLE);
        } else {
            infoImage.setVisibility(View.VISIBLE);
        }

        return viewItem;
    }


}
