package com.renviro.acnp2018.Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manages local Database for the application
 */

public class DataBaseManager extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase dataBase;
    /**
     * Static, so the stored first-launch check runs only once per process, however many managers
     * are constructed.
     */
    private static boolean firstLaunch = true;
    /**
     * Static and overwritten by every constructor call. Filled with the absolute path the platform
     * assigns to DATABASE_NAME.
     */
    private static String DATABASE_PATH = "";
    private static final String DATABASE_NAME = "conference.sqlite";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ABSTRACTS = "abstracts";

    /**
     * Constructor
     *
     * @param context the application context
     */
    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // A throwaway helper opens the file only to learn its absolute path. If the file is
        // absent, opening it creates it empty, and checkDataBase later sees that file.
        SQLiteDatabase tempDB = new MySQLiteOpenHelper(context, DATABASE_NAME).getReadableDatabase();
        DATABASE_PATH = tempDB.getPath();
        tempDB.close();

        this.context = context;
        // Opening here means the asset copy, when needed, happens during construction.
        openDataBase();
    }

    /**
     * Helper with empty onCreate and onUpgrade, so opening through it never adds tables to the
     * file.
     */
    class MySQLiteOpenHelper extends SQLiteOpenHelper {
        MySQLiteOpenHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Keeps the database in the single file that copyDataBase overwrites, with no separate
            // write-ahead log beside it.
            db.disableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     **/
    public void createDataBase() {
        // Copies from assets only when checkDataBase reports no file at DATABASE_PATH.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            this.getReadableDatabase();
            try {
                close();
                copyDataBase();
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                // Thrown as Error, so callers that catch Exception do not catch it.
                throw new Error("Error copying database");
            }
        } else {
            Log.d(this.getClass().toString(), "Database already exists");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    // check if the database already exist to avoid re-copying the file each time you open the application.
    // @return true if it exists, false if it doesn't
    private boolean checkDataBase() {
        // On the first call in a process, if the stored "firstLaunch" flag is absent or true, any
        // existing file is deleted so a fresh asset copy replaces it. The flag is then saved as
        // false.
        try {
            File dbFile = new File(DATABASE_PATH);
            // Always re-copy the DB on the first time the app is opened
            if (firstLaunch) {
                firstLaunch = false;
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                if (preferences.getBoolean("firstLaunch", true)) {
                    if (dbFile.exists()) {
                        dbFile.delete();
                    }

                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putBoolean("firstLaunch", false);
                    // commit() writes synchronously, so the flag is stored before the copy starts.
                    ed.commit();
                }
            }
            return dbFile.exists();
        } catch (SQLiteException e) {
            Log.e(this.getClass().toString(), "Error while checking database");
            return false;
        }
    }

    // Copies your database from your local assets-folder to the just created empty database in the system folder
    private void copyDataBase() throws IOException {
        // Reads 1024 bytes per pass until read returns -1 at end of stream. FileOutputStream
        // truncates any existing file first.
        InputStream inputStream = context.getAssets().open(DATABASE_NAME);
        OutputStream outputStream = new FileOutputStream(DATABASE_PATH);

        // transfer bytes from the inputStream to the outputStream
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        //Close the streams
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Opens and returns the database
     *
     * @return the read-only SQLiteDatabase
     * @throws SQLException if opening fails
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        // Open the database
        // Opened lazily once, read-only. Later calls return the same handle, and writes through it
        // fail.
        if(dataBase == null) {
            this.createDataBase();
            this.dataBase = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        }
        return dataBase;
    }

    /**
     * Closes the database when you finish using it.
     */
    @Override
    public void close() {
        if(dataBase != null) {
            dataBase.close();
        }
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        // Same reason as the helper: no write-ahead log file beside the copied database.
        super.onOpen(database);
        database.disableWriteAheadLogging();
    }
}
