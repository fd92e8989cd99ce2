/*
 * Holds one schedule entry: session, timing, room, poster and abstract fields, all filled by
 * callers through setters. Most accessors return fields unchanged. getOwnSubmission maps null to
 * false, hasAbstract accepts only a positive id, and getStartDate joins the date and startTime
 * strings into a Date.
 */
package com.renviro.acnp2018.model;

import android.util.Log;

import com.renviro.acnp2018.Util.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyScheduleModel {
    private Integer sessionId;
    private String sessionName;
    private String name;
    private String date;
    private String startTime;
    private String endTime;
    private String room;
    private String description;
    private String posterSeq;
    private String sectionTitle;
    /**
     * Nullable, and getSubIncluded returns it as is, unlike isOwnSubmission.
     */
    private Boolean isSubIncluded;

    public Boolean getSubIncluded() {
        return isSubIncluded;
    }

    public void setSubIncluded(Boolean subIncluded) {
        isSubIncluded = subIncluded;
    }

    public String getPosterSeq() {
        return posterSeq;
    }

    public void setPosterSeq(String posterSeq) {
        this.posterSeq = posterSeq;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRoom() {
        return room;
    }

    public String getDescription() {
        return description;
    }

    private Integer abstractId;
    private Boolean isOwnSubmission;

    public Integer getAbstractId() {
        return abstractId;
    }

    /**
     * Null, zero and negative ids all mean the entry has no abstract.
     */
    public boolean hasAbstract() {
        return abstractId != null && abstractId > 0;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAbstractId(Integer abstractId) {
        this.abstractId = abstractId;
    }

    /**
     * Null means not set and is reported as false, so callers can unbox the result without a null
     * check.
     */
    public Boolean getOwnSubmission() {
        return isOwnSubmission != null ? isOwnSubmission : false;
    }

    public void setOwnSubmission(Boolean ownSubmission) {
        isOwnSubmission = ownSubmission;
    }

    /**
     * Returns null when the strings are missing or do not parse; the exception is logged, not
     * thrown.
     */
    public Date getStartDate() {
        try {
            String time = DateTime.formatTime(startTime);
            // The pattern depends on whether the formatted time has minutes: "03/15/2018" with
            // "9:30 AM" needs "MM/dd/yyyy h:mm a", while "03/15/2018" with "9 AM" needs
            // "MM/dd/yyyy h a".
            SimpleDateFormat dateFormat = time.contains(":") ? new SimpleDateFormat("MM/dd/yyyy h:mm a") : new SimpleDateFormat("MM/dd/yyyy h a");
            return dateFormat.parse(date + " " + time);
        } catch (Exception e) {
            Log.e("abstracts", "start date is invalid", e);
        }
        return null;
    }
}
