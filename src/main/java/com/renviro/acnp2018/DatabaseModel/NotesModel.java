/*
 * Carries one saved note with the abstract it belongs to; every field is boxed, so any value not
 * set stays null.
 */
package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model used for querying and displaying from the "notes" table of the local database.
 *
 * Should be kept up-to-date with the original "database schema".
 */


public class NotesModel {


    Integer note_id;
    /**
     * Held as a Long, although the notes table created in NotesDataBaseManager declares date_added
     * as timestamp; this class does no conversion.
     */
    Long date_added;
    String message;
    Integer abstract_id;
    String abstract_title;
    /**
     * poster_seq has no column in the notes table that NotesDataBaseManager creates.
     */
    String poster_seq;

    public Integer getNote_id() {
        return note_id;
    }

    public void setNote_id(Integer note_id) {
        this.note_id = note_id;
    }

    public Long getDate_added() {
        return date_added;
    }

    public void setDate_added(Long date_added) {
        this.date_added = date_added;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(Integer abstract_id) {
        this.abstract_id = abstract_id;
    }

    public String getAbstract_title() {
        return abstract_title;
    }

    public void setAbstract_title(String abstract_title) {
        this.abstract_title = abstract_title;
    }

    public String getPoster_seq() {
        return poster_seq;
    }

    public void setPoster_seq(String poster_seq) {
        this.poster_seq = poster_seq;
    }

}
