/*
 * Holds one affiliate row for listing people, answers the Affiliate interface as a non-section
 * entry, and sorts by last name without regard to case.
 */
package com.renviro.acnp2018.DatabaseModel;

import com.renviro.acnp2018.Util.Affiliate;

import java.util.Locale;

/**
 * Data model used for querying and display from the "affiliates" table of the local database.
 *
 * Should be kept up-to-date with the original "database schema".
 */
public class TravelAwardeesModel implements Affiliate, Comparable<TravelAwardeesModel> {

    /**
     * aff_id is a primitive and reads 0 until set.
     */
    int aff_id;
    String fname;
    String lname;
    String jtitle;
    String company;
    String email;
    String desig;
    String biography;
    /**
     * is_speaker is boxed, so it stays null until set and getIs_speaker returns that null.
     */
    Boolean is_speaker;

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

    public Boolean getIs_speaker() {
        return is_speaker;
    }

    public void setIs_speaker(Boolean is_speaker) {
        this.is_speaker = is_speaker;
    }

    /**
     * Returns false for every instance; nothing in this class can change that.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Lowercases both last names with the US locale first, so "adams" sorts before "Smith"; equal
     * last names compare 0 whatever the first names, and a null last name throws
     * NullPointerException.
     */
    @Override
    public int compareTo(TravelAwardeesModel o) {
        return this.getLname().toLowerCase(Locale.US).compareTo(o.getLname().toLowerCase(Locale.US));
    }
}
