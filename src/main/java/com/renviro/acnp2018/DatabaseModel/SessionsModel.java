/*
 * Holds one session row, with type and both category fields as sets of strings that are created
 * empty on first read. getStartDate joins the date text with the start number written to two
 * decimals and parses it to a Date, and compareTo sorts sessions by their date text alone.
 */
package com.renviro.acnp2018.DatabaseModel;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Data model used for querying and displaying from the "sessions" table of the local database.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class SessionsModel implements Comparable<SessionsModel> {

    String name;
    String description;
    Set<String> type;
    Set<String> category;
    Set<String> second_category;
    String sub_type;
    String room;
    /**
     * seq is a primitive and reads 0 until set.
     */
    int seq;
    String date;
    Double start_time;
    Double end_time;
    /**
     * Boxed flags stay null until set, and getSubIncluded and getPoster_ssn return that null as
     * is.
     */
    Boolean sub_included;
    Boolean poster_ssn;


    int ssn_id;

    public void setSsn_id(int ssn_id) { this.ssn_id = ssn_id; }

    public void setSub_included(Boolean sub_included) {
        this.sub_included = sub_included;
    }

    public int getSsn_id() { return ssn_id; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getStartTime() {
        return start_time;
    }

    public void setStartTime(Double start_time) {
        this.start_time = start_time;
    }

    public Double getEndTime() {
        return end_time;
    }

    public void setEndTime(Double end_time) {
        this.end_time = end_time;
    }

    public Boolean getSubIncluded() {
        return sub_included;
    }

    public Boolean getPoster_ssn() {
        return poster_ssn;
    }

    public void setPoster_ssn(Boolean poster_ssn) {
        this.poster_ssn = poster_ssn;
    }

    /**
     * start_time holds hour.minute as a double, so it is written with two decimals: 9.3 reads
     * 9:30 and 9.05 reads 9:05. A null start_time gives null. No end-time counterpart exists in
     * this model.
     */
    public Date getStartDate() {
        // String.format runs outside the try; with a null start_time it writes "null" instead of
        // throwing, and the parse below then fails and is caught.
        String startTimeString = String.format(Locale.US, "%.2f", start_time);
        try {
            SimpleDateFormat sessionsDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            return sessionsDateFormat.parse(date + " " + startTimeString);
        } catch (Exception e) {
            Log.e("abstracts", "start date is invalid", e);
            return null;
        }

    }

    /**
     * Compares the date strings character by character, so zero-padded MM/dd/yyyy text orders by
     * month, then day, then year; "03/05/2018" comes before "03/12/2018", and sessions on the same
     * date compare 0 whatever their start times. A null date throws NullPointerException.
     */
    @Override
    public int compareTo(SessionsModel o) {
        return this.getDate().toLowerCase(Locale.US).compareTo(o.getDate().toLowerCase(Locale.US));
    }

    /**
     * Creates an empty set on first read, so callers can add to it in place; passing null to
     * setType restores that lazy creation.
     */
    public Set<String> getType() {
        if (type == null) {
            type = new HashSet<>();
        }
        return type;
    }

    public void setType(Set<String> type) {
        this.type = type;
    }

    /**
     * Same lazy creation as getType.
     */
    public Set<String> getCategory() {
        if (category == null) {
            category = new HashSet<>();
        }
        return category;
    }

    public void setCategory(Set<String> category) {
        this.category = category;
    }

    /**
     * Same lazy creation as getType.
     */
    public Set<String> getSecond_category() {
        if (second_category == null) {
            second_category = new HashSet<>();
        }
        return second_category;
    }

    public void setSecond_category(Set<String> second_category) {
        this.second_category = second_category;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

}
