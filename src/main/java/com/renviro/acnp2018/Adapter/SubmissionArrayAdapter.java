/*
 * Renders rows for a list of submissions joined with affiliates. Each row shows an optional poster
 * sequence before the short title or title, then the role, the start–end time, the capitalised day
 * and the type label. Its background colour is looked up by sub type in the conference info, which
 * the constructor reads once. getView keeps per-row values in adapter fields and in a
 * ViewHolderItem stored as the row's tag, so these fields are overwritten on every call and only
 * mean something during that call.
 */
package com.renviro.acnp2018.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AffiliatesJoinModel;
import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Util.DateTime;

import java.util.ArrayList;

public class SubmissionArrayAdapter extends ArrayAdapter<AffiliatesJoinModel> {

    Context                     context;
    LayoutInflater              inflater;
    ConfInfoModel               confInfo;
    String                      title;
    String                      subtitle;
    String                      posterSeq;
    String                      sTitle;
    String                      newType;
    String                      capDate;
    AffiliatesJoinModel         affiliatesJoinModel;
    /**
     * Holder of the row bound last; getView compares a recycled row's tag with it to decide
     * whether that row can be reused.
     */
    ViewHolderItem              viewHolderItem;


    public SubmissionArrayAdapter(Context mContext, int layoutResId, ArrayList<AffiliatesJoinModel> list) {
        super(mContext, layoutResId, list);

        context  = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Conference info is read once per adapter. Every colour in its map must be one that
        // Color.parseColor accepts.
        confInfo = ConfInfoQuery.getInfo(mContext);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        affiliatesJoinModel = getItem(position);

        // ViewHolderItem does not override equals, so a recycled row is reused only when its tag
        // is the very holder now held in viewHolderItem; any other row is replaced by a freshly
        // inflated one with a new holder.
        if (convertView == null || !convertView.getTag().equals(viewHolderItem)) {
            convertView = inflater.inflate(R.layout.listitem_submissions, parent, false);
            viewHolderItem = new ViewHolderItem();

            // init ui variables
            viewHolderItem.subTypeLabel = (TextView) convertView.findViewById(R.id.subTypeLabel);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        // get the variables
        viewHolderItem.submissionTitle = (TextView) convertView.findViewById(R.id.submission_title);
        title = affiliatesJoinModel.getTitle();
        posterSeq = affiliatesJoinModel.getPoster_seq();
        // The sequence is kept only when it is non-null, non-empty and free of "(null)" text; for
        // example "P12" becomes "P12  ·  " with the title appended after it, while "(null)"
        // becomes "".
        if(posterSeq != null && !posterSeq.contains("(null)") && !(TextUtils.isEmpty(posterSeq))) posterSeq += "  \u00B7  "; else posterSeq = "";
        // The short title is preferred, and the full title is shown only when getS_title returns
        // an empty string.
        sTitle = affiliatesJoinModel.getS_title();


        // set the values on the ViewHolder
        if(!sTitle.isEmpty()) viewHolderItem.submissionTitle.setText(posterSeq + sTitle); else viewHolderItem.submissionTitle.setText(posterSeq + title);

        viewHolderItem.submissionSubTitle = (TextView) convertView.findViewById(R.id.submission_subTitle);
        subtitle = affiliatesJoinModel.getRole();
        viewHolderItem.submissionSubTitle.setText(subtitle);

        viewHolderItem.submissionTime = (TextView) convertView.findViewById(R.id.submission_time);
        String strTime = DateTime.formatTime(affiliatesJoinModel.getStartTime()) + " - " + DateTime.formatTime(affiliatesJoinModel.getEndTime());
        viewHolderItem.submissionTime.setText(strTime);

        viewHolderItem.submissionDay = (TextView) convertView.findViewById(R.id.submission_day);
        capDate = DateTime.capitalizeDate(DateTime.formatDate(affiliatesJoinModel.getDate()));
        viewHolderItem.submissionDay.setText(capDate);

        // set type label
        viewHolderItem.subTypeLabel.setText(affiliatesJoinModel.getType());

        // Change the row colour depending on sub type; a sub type without a colour leaves the row
        // plain.
        String color = confInfo.getSubTypeColors().get(affiliatesJoinModel.getSub_type());
        // Setting TRANSPARENT when no colour is mapped also clears a colour left on a reused row
        // by an earlier sub type.
        convertView.setBackgroundColor(color == null ? Color.TRANSPARENT : Color.parseColor(color));

        return convertView;
    }

    /**
     * Caches the row's text views; every field except subTypeLabel is looked up again with
     * findViewById on each bind.
     */
    public static class ViewHolderItem {
        // Init the view holder vars
        TextView submissionTime;
        TextView submissionSubTitle;
        TextView submissionTitle;
        TextView submissionDay;
        TextView subTypeLabel;
    }
}
