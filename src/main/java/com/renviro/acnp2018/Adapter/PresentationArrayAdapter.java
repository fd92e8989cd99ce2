/*
 * Lists the participants of one submission on a PresentationDetail screen. Each row shows an
 * author line, a role, the company plus the session title, and a time range. It also has a button
 * that downloads the abstract PDF and a button that adds the submission to, or removes it from,
 * the user's schedule. abstractId is shared by all rows and each row supplies its own role_uid;
 * the pair identifies the entry both in the Schedule singleton and in the download. Schedule
 * changes are pushed through UpdateSchedule, then the adapter is refreshed so every row's labels
 * are rebuilt.
 */
package com.renviro.acnp2018.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.PresentationJoinModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.DateTime;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.View.MySchedule;
import com.renviro.acnp2018.View.PresentationDetail;
import com.renviro.acnp2018.tasks.ReloadSchedule;
import com.renviro.acnp2018.tasks.UpdateSchedule;

import java.util.ArrayList;

public class PresentationArrayAdapter extends ArrayAdapter<PresentationJoinModel> {

    PresentationDetail activity;
    ArrayList<PresentationJoinModel> presentationJoinList;
    TextView title;
    TextView subTitle;
    TextView viewAbstract;
    TextView presentationTime;
    TextView role;
    /**
     * This is the submission id given as subId, combined with each row's role_uid for downloads
     * and schedule entries.
     */
    int abstractId;
    Config config;
    Schedule schedule;
    /**
     * Holds the progress dialog from the most recent schedule click. Each click replaces it, and
     * the callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog dialog;

    public PresentationArrayAdapter(PresentationDetail context, int resourceId, ArrayList<PresentationJoinModel> list, int subId) {
        super(context, resourceId, list);
        this.activity = context;
        this.abstractId = subId;
        this.presentationJoinList = list;
        this.config = Config.getInstance(activity);
        this.schedule = Schedule.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated for every position, and convertView is not reused.
        View viewItem = mInflater.inflate(R.layout.listitem_presentation_detail, parent, false);

        PresentationJoinModel presentation = presentationJoinList.get(position);
        title = (TextView) viewItem.findViewById(R.id.presentation_title);
        String fname = presentation.getFname();
        String lname = presentation.getLname();
        String qualifications = presentation.getQualification();

        // trim removes the stray space when the first or last name is empty.
        String authorTitle = (fname + " " + lname).trim();
        if(!qualifications.isEmpty()) {
            // "Ann Lee" with "RN" gives "Ann Lee, RN". With both names empty the result is just
            // "RN", with no leading comma.
            authorTitle = (authorTitle.equalsIgnoreCase("") ? authorTitle : authorTitle + ", ") + qualifications;
        }
        title.setText(authorTitle);

        role = (TextView) viewItem.findViewById(R.id.participant_role);
        String roleName = presentation.getRole();
        role.setText(roleName);

        subTitle = (TextView) viewItem.findViewById(R.id.presentation_subTitle);
        String company = presentation.getCompany();

        if (presentation.getS_title() != null) {
            // The session title sits below the company, separated by a blank line.
            company = company + "\n\n" + presentation.getS_title();
        }
        subTitle.setText(company);

        // This is final so the click listeners below can capture it.
        final int roleUID = presentation.getRole_uid();
        viewAbstract = (TextView) viewItem.findViewById(R.id.view_abstract_button);
        viewAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built when the button is clicked. For abstract 42 and role 7 the
                // download is named "42_7".
                String url = config.apiUrl + config.submissionPdf + "?assoc_id=" + config.assocId + "&conf_id=" +
                        config.confId + "&api_key=" + config.apiKey + "&abstract_id=" + abstractId + "&ruid=" + roleUID;
                activity.downloadFile(url, abstractId + "_" + roleUID);
            }
        });

        presentationTime = (TextView) viewItem.findViewById(R.id.presentation_time);
        // Start and end both 0.0 mean no time is set, so the line is hidden; otherwise both are
        // formatted with DateTime.formatTime.
        if(presentation.getStartTime() == 0.0 && presentation.getEndTime() == 0.0) {
            presentationTime.setVisibility(View.GONE);
        } else {
            presentationTime.setVisibility(View.VISIBLE);
            String startTime = DateTime.formatTime(presentation.getStartTime());
            String endTime = DateTime.formatTime(presentation.getEndTime());
            presentationTime.setText(startTime + " - " + endTime);
        }

        // Only status "SUB" shows and enables the button, and TextUtils.equals treats a null
        // status as not equal. INVISIBLE rather than GONE keeps the button's space in the row.
        viewAbstract.setVisibility(TextUtils.equals(presentation.getS_stat(), "SUB") ? View.VISIBLE : View.INVISIBLE );
        viewAbstract.setClickable(TextUtils.equals(presentation.getS_stat(), "SUB"));

        final TextView scheduleBtn = (TextView) viewItem.findViewById(R.id.add_participant_schedule_btn);
        // The schedule button appears only for rows with a positive role_uid and a non-empty
        // session title.
        if(roleUID <= 0 || presentation.getS_title() == null || presentation.getS_title().isEmpty()) {
            scheduleBtn.setVisibility(View.GONE);
        } else {
            scheduleBtn.setVisibility(View.VISIBLE);

            // The label reflects the Schedule state at the time the row is bound.
            if(schedule.hasSubmission(abstractId, roleUID)) {
                scheduleBtn.setText(activity.getString(R.string.remove_my_schedule));
            } else {
                scheduleBtn.setText(activity.getString(R.string.add_my_schedule));
            }

            scheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A user who is not logged in is sent to MySchedule with the submission and
                    // role ids as extras, and the schedule is not changed here.
                    if(!CommonUtils.isLoggedIn(activity)) {
                        String title = activity.getString(R.string.my_schedule);
                        Intent intent = new Intent(activity, MySchedule.class);
                        intent.putExtra("title", title);
                        intent.putExtra("sub_id", abstractId);
                        intent.putExtra("role_id", roleUID);
                        activity.startActivity(intent);
                    } else {
                        // The local Schedule is toggled first, and UpdateSchedule then pushes that
                        // state.
                        if(schedule.hasSubmission(abstractId, roleUID)) {
                            schedule.removeSubmission(abstractId, roleUID);
                        } else {
                            scheduleBtn.setText(activity.getString(R.string.add_my_schedule));
                            schedule.addSubmission(abstractId, roleUID);
                        }

                        dialog = ProgressDialog.show(activity, "", "Refreshing. Please wait...", true);

                        UpdateSchedule.update(activity, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                // After the update, the label is worked out again from the
                                // Schedule rather than from the click, so it matches what is
                                // stored.
                                if(schedule.hasSubmission(abstractId, roleUID)) {
                                    scheduleBtn.setText(activity.getString(R.string.remove_my_schedule));
                                } else {
                                    scheduleBtn.setText(activity.getString(R.string.add_my_schedule));
                                }

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // This makes the list call getView again, rebuilding every row
                                // with current labels.
                                PresentationArrayAdapter.this.notifyDataSetChanged();

                            }

                            @Override
                            public void onError() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The list is also refreshed on error, so rows re-read whatever
                                // the Schedule holds after the failed update.
                                PresentationArrayAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

        }

        return viewItem;

    }


}
