/*
 * Carries one row of a query that combines an abstract with its session, keeping the session's
 * times and the abstract's own times side by side. It is a plain holder with no logic: each field
 * is set and read through its own accessor, and nothing here converts or checks values.
 */
package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model used for querying and displaying from the "abstracts" table of the local database,
 * with content obtained from the "sessions" and "abstracts_sessions" tables.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class AbstractsJoinModel {

    /**
     * Primitive ids read 0 until set, so a zero id cannot be told apart from one that was never
     * filled.
     */
    int abstract_id;
    int ssn_id;
    String name;
    String description;
    String room;
    String date;
    String title;
    String type;

    /**
     * Boxed Boolean and Double fields stay null until set, so callers must check them before
     * unboxing; getSubIncluded hands that null back as is.
     */
    Boolean sub_included;

    /**
     * The session pair and the abstract pair of times are kept apart: each has its own setters,
     * and neither is derived from the other.
     */
    Double session_start_time;
    Double session_end_time;
    Double abstracts_start_time;
    Double abstracts_end_time;

    public void setSsn_id(int ssn_id) {
        this.ssn_id = ssn_id;
    }

    public void setSub_included(Boolean sub_included) {
        this.sub_included = sub_included;
    }

    public int getSsn_id() {
        return ssn_id;
    }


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

    public Double getSessionStartTime() {
        return session_start_time;
    }

    public void setSessionStartTime(Double start) {
        this.session_start_time = start;
    }

    public Double getSessionEndTime() {
        return session_end_time;
    }

    public void setSessionEndTime(Double end) {
        this.session_end_time = end;
    }

    public Boolean getSubIncluded() {
        return sub_included;
    }

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getAbstractsStartTime() { return abstracts_start_time; }

    public void setAbstractsStartTime(Double start) {
        this.abstracts_start_time = start;
    }

    public Double getAbstractsEndTime() {
        return abstracts_end_time;
    }

    public void setAbstractsEndTime(Double end) {
        this.abstracts_end_time = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
