/*
 * Holds one abstract row and turns its date text and hour.minute start and end numbers into Date
 * values. getStartDate and getEndDate each join the date text with the time written to two
 * decimals and parse the result with "MM/dd/yyyy k.m", logging and returning null when anything
 * fails. compareTo orders abstracts by the raw start number, which follows clock order because the
 * hour is the integer part and the minutes are the two-digit fraction.
 */
package com.renviro.acnp2018.DatabaseModel;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data model used for querying and displaying from the "abstracts" table of the local database,
 * only with content unique to the abstracts table.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class AbstractsModel implements Comparable<AbstractsModel> {


    int abstract_id;
    int ssn_id;

    String type;
    String category;
    String second_category;
    String title;
    int seq;
    /**
     * poster_seq is text, unlike the numeric seq above it, so it is kept and returned with no
     * number conversion.
     */
    String poster_seq;
    String keywords;
    String room;
    String date;
    String sub_type;
    String co_authors;

    boolean open_board;

    /**
     * Start and end times are doubles in the format hours.minutes, i.e. 1.45 is 1:45
     */
    Double start_time;
    Double end_time;

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }

    public void setSsn_id(int ssn_id) {
        this.ssn_id = ssn_id;
    }

    public int getSsn_id() {
        return ssn_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSecond_category() {
        return second_category;
    }

    public void setSecond_category(String second_category) {
        this.second_category = second_category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getPoster_seq() {
        return poster_seq;
    }

    public void setPoster_seq(String poster_seq) {
        this.poster_seq = poster_seq;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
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

    /**
     * The US number format with pattern "#0.00" always writes two decimals with a dot, so 9.3
     * becomes "9.30" and 13.05 stays "13.05"; the parse pattern then reads the part before the dot
     * as the hour (k, 1 to 24) and the part after it as minutes, giving 9:30 and 13:05 on the
     * given date.
     */
    public Date getStartDate() {
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyLocalizedPattern("#0.00");
            String startTimeString = df.format(start_time);
            SimpleDateFormat abstractsDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            return abstractsDateFormat.parse(date + " " + startTimeString);
        } catch (Exception e) {
            Log.e("abstracts", "start date is invalid", e);
            return null;
        }
    }

    /**
     * Same steps as getStartDate applied to end_time, so an end of 17.5 on "06/12/2018" is parsed
     * from "06/12/2018 17.50" to 17:50 that day.
     */
    public Date getEndDate() {
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyLocalizedPattern("#0.00");
            String endTimeString = df.format(end_time);
            SimpleDateFormat abstractsDateFormat = new SimpleDateFormat("MM/dd/yyyy k.m");
            return abstractsDateFormat.parse(date + " " + endTimeString);
        } catch (Exception e) {
            Log.e("abstracts", "end date is invalid", e);
            return null;
        }
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getCo_authors() {
        return co_authors;
    }

    public void setCo_authors(String co_authors) {
        this.co_authors = co_authors;
    }

    /**
     * Compares the boxed start times directly; a null start_time on either side throws
     * NullPointerException, and equal starts compare 0 whatever the date.
     */
    @Override
    public int compareTo(AbstractsModel abstractsModel) {
        return this.getStartTime().compareTo(abstractsModel.getStartTime());
    }

    public boolean isOpen_board() {
        return open_board;
    }

    public void setOpen_board(boolean open_board) {
        this.open_board = open_board;
    }
}
