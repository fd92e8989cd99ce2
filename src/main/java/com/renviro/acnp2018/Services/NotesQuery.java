/*
 * Reads, saves and deletes user notes in the notes table reached through NotesDataBaseManager.
 * getNotes maps a caller's query into NotesModel objects. saveNote inserts a new note or updates
 * an existing one, depending on whether the note already has a note_id, and deleteNote removes a
 * note by id. Each method opens its own database handle and closes the manager before returning,
 * and the static manager and database fields are overwritten by every call.
 */
package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.acnp2018.Database.NotesDataBaseManager;
import com.renviro.acnp2018.DatabaseModel.NotesModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class NotesQuery {

    static NotesDataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static NotesModel notesModel;
    private static final String ABSTRACT_TITLE ="abstract_title";
    private static final String NOTE_ID ="note_id";
    private static final String ABSTRACT_ID="abstract_id";
    private static final String DATE_ADDED="date_added";
    private static final String MESSAGE="message";

    public static ArrayList<NotesModel> getNotes(Context context,String queryString){
        ArrayList<NotesModel> data = new ArrayList<>();
        try {
            dataBaseManager = new NotesDataBaseManager(context);
            database = dataBaseManager.openDataBase();
            final Cursor cursor = database.rawQuery(queryString, null);

            if (cursor.moveToFirst()) {
                do {
                    notesModel = new NotesModel();
                        // getInt would turn a NULL abstract_id into 0, so the isNull test keeps it
                        // null for notes not tied to an abstract.
                        notesModel.setAbstract_id(cursor.isNull(cursor.getColumnIndex(ABSTRACT_ID)) ? null : cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                        notesModel.setAbstract_title(cursor.getString(cursor.getColumnIndex(ABSTRACT_TITLE)));
                        notesModel.setNote_id(cursor.getInt(cursor.getColumnIndex(NOTE_ID)));
                        // date_added holds milliseconds since the epoch, as written by saveNote
                        // from Date.getTime.
                        notesModel.setDate_added(cursor.getLong(cursor.getColumnIndex(DATE_ADDED)));
                        notesModel.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                        data.add(notesModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dataBaseManager.close();
        }catch (SQLException ex){
            // On this exception the method still returns the list, holding whatever rows were
            // added before the failure.
            Log.e("db", "Error querying notes", ex);
        }
        return data;
    }

    public static boolean saveNote(Context context, NotesModel notesModel){
        boolean success = false;
        try {
            dataBaseManager = new NotesDataBaseManager(context);
            database = dataBaseManager.openDataBase();

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            Date d = new Date();
            // Only a new note gets a timestamp, so an update leaves date_added as it was first
            // stored.
            if (notesModel.getNote_id() == null) {
                values.put(DATE_ADDED, "" + d.getTime());
            }
            // When abstract_id or abstract_title is left out of the values, an insert stores the
            // column's default and an update keeps the existing value.
            if (notesModel.getAbstract_id() != null) {
                values.put(ABSTRACT_ID, "" + notesModel.getAbstract_id());
            }
            values.put(MESSAGE, notesModel.getMessage());
            if (notesModel.getAbstract_title() != null) {
                values.put(ABSTRACT_TITLE, notesModel.getAbstract_title());
            }
            if (notesModel.getNote_id() == null) {
                long rowId = database.insert("notes", null, values);
                // insert returns -1 on failure, so any non-positive row id returns false, and the
                // finally block still closes the manager.
                if (rowId <= 0) {
                    return success;
                }
            } else {
                // The update counts as success however many rows it changes, including none.
                database.update("notes", values, NOTE_ID + "=" + notesModel.getNote_id(), null);
            }
            success = true;
        } catch (SQLException ex) {
            Log.e("db", "error saving note: " + ex.getLocalizedMessage());
        }finally {
            dataBaseManager.close();
        }
        return success;
    }

    public static boolean deleteNote(Context context, Integer note_id){
        boolean success = false;
        try {
            dataBaseManager = new NotesDataBaseManager(context);
            database = dataBaseManager.openDataBase();


            // Only a delete that removes at least one row returns true. A null note_id builds
            // note_id=null, which in SQL matches no row.
            if (database.delete("notes", NOTE_ID +"="+ note_id, null) > 0) {
                success = true;
            }

        } catch (SQLException ex) {
            Log.e("db", "error deleting note: " + ex.getLocalizedMessage());
        }finally {
            dataBaseManager.close();
        }
        return success;
    }
}
