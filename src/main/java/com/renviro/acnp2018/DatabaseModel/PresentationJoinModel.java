package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model for the participants of one presentation: the "affiliates" table joined with the
 * "participants" table of the local database.
 */
public class PresentationJoinModel {

    String fname;
    String lname;
    /**
     * Column "desig" of affiliates. Never null: a null value is kept as "".
     */
    String qualification = "";
    String company;
    String role;
    int role_uid;
    String s_stat;
    String s_title;
    /**
     * Start and end times are doubles in the format hours.minutes, i.e. 1.45 is 1:45
     */
    Double start_time;
    Double end_time;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification == null ? "" : qualification;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getRole_uid() {
        return role_uid;
    }

    public void setRole_uid(int role_uid) {
        this.role_uid = role_uid;
    }

    public String getS_stat() {
        return s_stat;
    }

    public void setS_stat(String s_stat) {
        this.s_stat = s_stat;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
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
}
