/*
 * Downloads the conference's session list from the remote API, parses it into SessionsModel
 * objects, and replaces the whole local sessions table with them; getById reads one session back.
 * retrieveSessionsAsync makes a blocking network call, so GetSessions runs it on a background
 * thread. It opens a writable database into the static fields, and insertSessions writes through
 * those fields, so rows can only be inserted between that open and the close that follows. A
 * response that fails to parse returns before the table is touched, so the previous rows survive.
 */
package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionQuery {

    /*Table and Column Names*/
    private static final String TABLE_SESSIONS = "sessions";
    /**
     * Each key is both a field name in the API's JSON and a column name, so one constant reads the
     * response and writes the row.
     */
    private static final String SSN_ID = "ssn_id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String ROOM = "room";
    private static final String DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String SUB_INCLUDED = "sub_included";
    private static final String POSTER_SSN = "poster_ssn";
    private static final String SEQ = "seq";

     /* DataBase Objects*/
    static DataBaseManager dataBaseManager;
    /**
     * Set by retrieveSessionsAsync and read by insertSessions; getById opens its own local
     * connection instead.
     */
    static SQLiteDatabase database;

    /**
     * Despite the name this runs synchronously: it fetches, parses every record into a list, and
     * only then deletes and reinserts, so a parse error mid-array leaves the table as it was.
     */
    public static void retrieveSessionsAsync(Context context){
        List<SessionsModel> sessions = new ArrayList<>();

        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);

        // Every request carries the association id, conference id and API key taken from Config.
        List<NameValuePair> nameValuePairList = new ArrayList<>(3);
        nameValuePairList.add(new BasicNameValuePair("assoc_id", config.assocId));
        nameValuePairList.add(new BasicNameValuePair("conf_id", config.confId));
        nameValuePairList.add(new BasicNameValuePair("api_key", config.apiKey));

        // A null result goes to the error branch below and leaves the table unchanged.
        String jsonStr = httpModel.getRequest(config.apiUrl+config.sessions, HttpModel.GET, nameValuePairList);

        if (jsonStr != null) {
            jsonStr.replace("\'", "\'\'");

            Log.d("Response: ", jsonStr);

            try {
                // The body must be a top-level JSON array, and each element must hold all ten
                // keys; a missing or mistyped key throws JSONException and aborts the whole sync,
                // not just that record.
                JSONArray jsonArray = new JSONArray((jsonStr));

                //looping through All Sessions
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject sessionsObject = jsonArray.getJSONObject(i);

                    SessionsModel sessionsModel = new SessionsModel();
                    sessionsModel.setSsn_id(sessionsObject.getInt(SSN_ID));
                    sessionsModel.setName(sessionsObject.getString(NAME));
                    sessionsModel.setDescription(sessionsObject.getString(DESCRIPTION));
                    sessionsModel.setRoom(sessionsObject.getString(ROOM));
                    sessionsModel.setDate(sessionsObject.getString(DATE));
                    sessionsModel.setStartTime(sessionsObject.getDouble(START_TIME));
                    sessionsModel.setEndTime(sessionsObject.getDouble(END_TIME));
                    sessionsModel.setSub_included(sessionsObject.getBoolean(SUB_INCLUDED));
                    sessionsModel.setPoster_ssn(sessionsObject.getBoolean(POSTER_SSN));
                    sessionsModel.setSeq(sessionsObject.getInt(SEQ));
                    sessions.add(sessionsModel);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                // Returning here skips the delete, so old sessions stay in place after a bad
                // response.
                return;
            }

            //add data to database
            dataBaseManager = new DataBaseManager(context);
            database = dataBaseManager.getWritableDatabase();

            //Cleanup old data
            int deleted = database.delete(TABLE_SESSIONS, null, null);
            Log.d("GetSessions", "Deleted rows: " + deleted);
            for (SessionsModel sessionsModel : sessions) {
                insertSessions(context, sessionsModel);
            }
            dataBaseManager.close();
            database.close();

        } else {
            Log.e("HttpModel", "Couldn't get any data from the url");
        }
    }

    /**
     * Writes one row through the static database, which must already be open; it is opened only in
     * retrieveSessionsAsync.
     */
    private static void insertSessions(Context context, SessionsModel sessionsModel){
        ContentValues values = new ContentValues();
        values.put(SSN_ID, sessionsModel.getSsn_id());
        values.put(NAME, sessionsModel.getName());
        values.put(DESCRIPTION, sessionsModel.getDescription());
        values.put(ROOM, sessionsModel.getRoom());
        values.put(DATE, sessionsModel.getDate());
        values.put(START_TIME, sessionsModel.getStartTime());
        values.put(END_TIME, sessionsModel.getEndTime());
        values.put(SUB_INCLUDED, sessionsModel.getSubIncluded());
        values.put(POSTER_SSN, sessionsModel.getPoster_ssn());
        values.put(SEQ, sessionsModel.getSeq());
        // Inserting Row
        database.insert(TABLE_SESSIONS, null, values);
    }

    /**
     * Returns null when no row has this id; if several rows share it, the loop keeps overwriting
     * and the last row read is returned.
     */
    public static SessionsModel getById(Context context, int ssnId){
        String selectQuery = "select * from " + TABLE_SESSIONS + " where " + SSN_ID + "=" + ssnId;
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();
        Cursor c = database.rawQuery(selectQuery, null);

        SessionsModel sessionsModel = null;

        // looping through all rows, the last one wins
        if (c.moveToFirst()) {
            do {
                sessionsModel = new SessionsModel();

                sessionsModel.setSsn_id(c.getInt(c.getColumnIndex(SSN_ID)));
                sessionsModel.setName(c.getString(c.getColumnIndex(NAME)));
                sessionsModel.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                sessionsModel.setRoom(c.getString(c.getColumnIndex(ROOM)));
                sessionsModel.setDate(c.getString(c.getColumnIndex(DATE)));
                sessionsModel.setStartTime(c.getDouble(c.getColumnIndex(START_TIME)));
                sessionsModel.setEndTime(c.getDouble(c.getColumnIndex(END_TIME)));
                // The flag is stored as an integer, and only 1 maps to true; 0 or any other value
                // gives false.
                sessionsModel.setSub_included(c.getInt(c.getColumnIndex(SUB_INCLUDED)) == 1);
            } while (c.moveToNext());
        }

        c.close();
        dataBaseManager.close();

        return sessionsModel;
    }

    /**
     * Calling execute() runs the sync off the UI thread; the task returns nothing, so callers are
     * not told whether the sync succeeded.
     */
    public static class GetSessions extends AsyncTask<Void, Void, Void> {
        final Context context;

        public GetSessions(Context context){
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SessionQuery.retrieveSessionsAsync(context);

            return null;
        }
    }
}
