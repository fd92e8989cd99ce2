package com.renviro.acnp2018.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * Manages the local Notes database for sessions, abstracts and posters
 */


public class NotesDataBaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notes.sqlite";
    private static final int DATABASE_VERSION = 1;

    public NotesDataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when notes.sqlite does not exist yet. Schema changes need a higher
     * DATABASE_VERSION and real work in onUpgrade, which does nothing now.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create notes table
        String create_notes = "create table notes " +
            "(note_id integer primary key autoincrement, " +
            "date_added timestamp, " +
            "message text, " +
            "abstract_id integer, " +
            "abstract_title text)";
        // note_id uses autoincrement, so ids of deleted notes are not reused.
        db.execSQL(create_notes);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Open or create the notes db "notes.sqlite"
     *
     * @return SQLiteDatabase
     * @throws SQLException
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        // Open the database
        return this.getWritableDatabase();
    }
}
