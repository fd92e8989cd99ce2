/*
 * Holds a user-entered schedule entry (a name, a description, one date and start/end times) that
 * is Serializable and converts to and from MyScheduleModel. getStartDate and getEndDate join the
 * MM/dd/yyyy date with a time rendered by DateTime.formatTime and parse the result into a Date.
 * equals and hashCode use all five fields, and equalsModel reuses equals by copying a model into a
 * fresh instance.
 */
package com.renviro.acnp2018.Util;

import android.util.Log;

import com.renviro.acnp2018.model.MyScheduleModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OwnSubmission implements Serializable {
    private String name;
    private String desc;
    private String start_date;
    /**
     * start_time and end_time must be numeric text such as "13.5", because the Date getters pass
     * them through DateTime.formatTime, which calls Double.valueOf.
     */
    private String start_time;
    private String end_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String description) {
        this.desc = description;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public Date getStartDate() {
        try {
            String timesStr = DateTime.formatTime(start_time);
            // Any failure, including a time that formatTime cannot render, is logged and reported
            // as null.
            SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yyyy h:mm a");
            return dt.parse(this.start_date +  " "  + timesStr);
        } catch (Exception ex) {
            Log.e("submission", "start date is invalid", ex);
            return null;
        }
    }

    public Date getEndDate() {
        try {
            String timesStr = DateTime.formatTime(end_time);
            SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yyyy h:mm a");
            // The end time is joined to start_date, because an entry carries only one date.
            return dt.parse(this.start_date +  " "  + timesStr);
        } catch (Exception ex) {
            Log.e("submission", "end date is invalid", ex);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OwnSubmission that = (OwnSubmission) o;

        // Each field comparison treats two nulls as equal and a null against a non-null value as
        // different.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (desc != null ? !desc.equals(that.desc) : that.desc != null) return false;
        if (start_date != null ? !start_date.equals(that.start_date) : that.start_date != null)
            return false;
        if (start_time != null ? !start_time.equals(that.start_time) : that.start_time != null)
            return false;
        return end_time != null ? end_time.equals(that.end_time) : that.end_time == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same five fields with the 31 multiplier used in equals, so equal objects get
        // equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (start_date != null ? start_date.hashCode() : 0);
        result = 31 * result + (start_time != null ? start_time.hashCode() : 0);
        result = 31 * result + (end_time != null ? end_time.hashCode() : 0);
        return result;
    }

    /**
     * An entry is empty only when the three text fields are null or empty and both times are null.
     * An empty-string time still counts as content here.
     */
    public boolean isEmpty() {
        if ((name == null || name.isEmpty()) && (desc == null || desc.isEmpty())
                && (start_date == null || start_date.isEmpty()) &&
                start_time == null && end_time == null) {
            return true;
        }
        return false;
    }

    public MyScheduleModel toMyScheduleModel() {
        // Only the five fields are copied into the model; any other model field keeps whatever the
        // MyScheduleModel constructor gives it.
        MyScheduleModel sch = new MyScheduleModel();
        sch.setOwnSubmission(true);
        sch.setStartTime(start_time);
        sch.setEndTime(end_time);
        sch.setDate(start_date);
        sch.setName(name);
        sch.setDescription(getDescription());
        return sch;
    }

    public boolean equalsModel(MyScheduleModel model) {
        // The model is wrapped in an OwnSubmission so the field-by-field equals can decide. The
        // model's own-submission flag plays no part in the comparison.
        OwnSubmission ownSubmission = new OwnSubmission();
        ownSubmission.setStart_time(model.getStartTime());
        ownSubmission.setEnd_time(model.getEndTime());
        ownSubmission.setStart_date(model.getDate());
        ownSubmission.setName(model.getName());
        ownSubmission.setDescription(model.getDescription());
        return equals(ownSubmission);
    }
}
