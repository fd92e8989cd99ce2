/*
 * Holds one participant row: the abstract and affiliate it ties together, the role, and the
 * sequence, times and text fields that go with it. It has no logic, and its fields are
 * package-private, so code in the same package can also set them without the setters.
 */
package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model used for joining and querying from the "abstracts_sessions", "affiliates", and
 * "working_roles" local database tables.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class ParticipantsModel {

    /**
     * The three ids and seq are primitives and read 0 until set, so 0 cannot be told apart from a
     * missing value.
     */
    int abstract_id;
    int aff_id;
    int role_uid;
    String role;
    String s_stat;
    String s_title;
    int seq;
    /**
     * Boxed times stay null until set; unlike AbstractsModel, this class offers no Date conversion
     * for them.
     */
    Double start_time;
    Double end_time;

    /**
     * co_authors and keywords are each kept as one string, with no splitting here.
     */
    String co_authors;
    String keywords;

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }

    public int getAff_id() {
        return aff_id;
    }

    public void setAff_id(int aff_id) {
        this.aff_id = aff_id;
    }

    public int getRole_uid() {
        return role_uid;
    }

    public void setRole_uid(int role_uid) {
        this.role_uid = role_uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCo_authors() {
        return co_authors;
    }

    public void setCo_authors(String co_authors) {
        this.co_authors = co_authors;
    }


    public Double getStart_time() {
        return start_time;
    }

    public void setStart_time(Double start_time) {
        this.start_time = start_time;
    }

    public Double getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Double end_time) {
        this.end_time = end_time;
    }
}
