package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model for one affiliate's submissions: the "affiliates", "participants", "abstracts" and
 * "sessions" tables of the local database joined together.
 */
public class AffiliatesJoinModel {

    String role;
    int ssn_id;
    int abstract_id;
    String title;
    String type;
    String date;
    /**
     * Start and end times are doubles in the format hours.minutes, i.e. 1.45 is 1:45
     */
    Double start_time;
    Double end_time;
    /**
     * Participant's submission title. Never null: a null value is kept as "".
     */
    String s_title = "";
    String room;
    String sub_type;
    /**
     * Set only for poster sessions, otherwise null.
     */
    String poster_seq;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getSsn_id() {
        return ssn_id;
    }

    public void setSsn_id(int ssn_id) {
        this.ssn_id = ssn_id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title == null ? "" : s_title;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getPoster_seq() {
        return poster_seq;
    }

    public void setPoster_seq(String poster_seq) {
        this.poster_seq = poster_seq;
    }
}
