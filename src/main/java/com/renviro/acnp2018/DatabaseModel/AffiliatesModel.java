package com.renviro.acnp2018.DatabaseModel;

import com.renviro.acnp2018.Util.Affiliate;

import java.util.Locale;

/**
 * Data model used for querying and display from the "affiliates" table of the local database.
 * Travel awardee downloads use it too.
 *
 * Should be kept up-to-date with the original "database schema".
 */
public class AffiliatesModel implements Affiliate, Comparable<AffiliatesModel> {

    int aff_id;
    String fname;
    String lname;
    String jtitle;
    String company;
    String email;
    String desig;
    String biography;
    /**
     * Primitive, so an unset flag is false and is stored as 0.
     */
    boolean is_speaker;
    boolean is_attendee;
    /**
     * Column "new_member".
     */
    boolean is_new_member;

    public String getDesig() {
        return desig;
    }

    public void setDesig(String desig) {
        this.desig = desig;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public int getAff_id() {
        return aff_id;
    }

    public void setAff_id(int aff_id) {
        this.aff_id = aff_id;
    }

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

    public String getJtitle() {
        return jtitle;
    }

    public void setJtitle(String jtitle) {
        this.jtitle = jtitle;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getIs_speaker() {
        return is_speaker;
    }

    public void setIs_speaker(boolean is_speaker) {
        this.is_speaker = is_speaker;
    }

    public boolean getIs_attendee() {
        return is_attendee;
    }

    public void setIs_attendee(boolean is_attendee) {
        this.is_attendee = is_attendee;
    }

    public boolean getIs_new_member() {
        return is_new_member;
    }

    public void setIs_new_member(boolean is_new_member) {
        this.is_new_member = is_new_member;
    }

    /**
     * Always false for every affiliate row.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Orders by last name only, case-insensitively under US case rules, so people sharing an
     * initial stay together under one letter header.
     */
    @Override
    public int compareTo(AffiliatesModel o) {
        return this.getLname().toLowerCase(Locale.US).compareTo(o.getLname().toLowerCase(Locale.US));
    }
}
