/*
 * Refreshes the local participants table from a remote API. retrieveParticipantsAsync sends a GET
 * with the assoc_id, conf_id and api_key values from Config and parses the JSON array into
 * ParticipantsModel objects. Only when the whole response has parsed does it clear the table and
 * insert each model through insertParticipants. GetParticipants wraps that retrieval in an
 * AsyncTask so it runs on a background thread. Every database step opens and closes its own
 * DataBaseManager, reusing the shared static fields.
 */
package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.ParticipantsModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsQuery {
    private static final String TABLE_PARTICIPANTS = "participants";
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String AFF_ID = "aff_id";
    private static final String ROLE_UID = "role_uid";
    private static final String ROLE = "role";
    private static final String S_STAT = "s_stat";
    private static final String S_TITLE = "s_title";
    private static final String SEQ = "seq";
    private static final String KEYWORDS = "keywords";
    private static final String CO_AUTHORS = "co_authors";
    private static final String START_TIME ="start_time";
    private static final String END_TIME = "end_time";

    public static void retrieveParticipantsAsync(Context context) {
        List<ParticipantsModel> list = new ArrayList<>();
        HttpModel http = new HttpModel();
        Config config = Config.getInstance(context);

        // The capacity of 3 matches the three query parameters added next.
        List<BasicNameValuePair> params = new ArrayList<>(3);
        params.add(new BasicNameValuePair("assoc_id",config.assocId));
        params.add(new BasicNameValuePair("conf_id",config.confId));
        params.add(new BasicNameValuePair("api_key",config.apiKey));

        // A null response means no data came back. That branch logs and returns before the table
        // is touched, so the old participants stay.
        String data = http.getRequest(config.apiUrl+config.abstractSpeakers, HttpModel.GET, params);

        try {
            if (data != null) {
                data.replace("'", "''");
                Log.d("Response: ", data);
                JSONArray jArray = new JSONArray(data);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject participantObject = jArray.getJSONObject(i);


                    ParticipantsModel participantsModel = new ParticipantsModel();

                    // abstract_id, aff_id, role_uid and role are required: getInt and getString
                    // throw JSONException when one is missing, which ends the method before any
                    // delete. The other fields use opt defaults, such as an empty string or 0.
                    participantsModel.setAbstract_id(participantObject.getInt(ABSTRACT_ID));
                    participantsModel.setAff_id(participantObject.getInt(AFF_ID));
                    participantsModel.setRole_uid(participantObject.getInt(ROLE_UID));
                    participantsModel.setRole(participantObject.getString(ROLE));
                    participantsModel.setS_stat(participantObject.optString(S_STAT,""));
                    participantsModel.setS_title(participantObject.optString(S_TITLE, ""));
                    participantsModel.setSeq(participantObject.optInt(SEQ,0));
                    participantsModel.setKeywords(participantObject.optString(KEYWORDS,""));
                    participantsModel.setCo_authors(participantObject.optString(CO_AUTHORS,""));

                    // A missing time becomes 0.0 rather than failing the row.
                    participantsModel.setStart_time(participantObject.optDouble(START_TIME,0.0));
                    participantsModel.setEnd_time(participantObject.optDouble(END_TIME,0.0));

                    list.add(participantsModel);
                }
            } else {
                Log.e("HttpModel", "Couldn't get any data from the url");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Parsing finishes before this delete, so a response that fails to parse never empties the
        // table. A delete with a null where clause removes every row.
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();

        int delRows = database.delete(TABLE_PARTICIPANTS, null, null);
        Log.d("GetParticipants", "Deleted rows: " + delRows);

        dataBaseManager.close();
        database.close();

        // Each insert opens and closes its own connection, so a list of n participants causes n
        // open-close cycles.
        for (ParticipantsModel part : list) {
            insertParticipants(context, part);
        }

    }
    /**
     * Maps each model field onto the column of the same name and inserts one row, opening and
     * closing a writable connection just for this call.
     */
    public static void insertParticipants(Context context,ParticipantsModel participantsModel) {
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ABSTRACT_ID, participantsModel.getAbstract_id());
        values.put(AFF_ID,participantsModel.getAff_id());
        values.put(ROLE_UID,participantsModel.getRole_uid());
        values.put(ROLE,participantsModel.getRole());
        values.put(S_STAT,participantsModel.getS_stat());
        values.put(S_TITLE,participantsModel.getS_title());
        values.put(SEQ,participantsModel.getSeq());
        values.put(KEYWORDS,participantsModel.getKeywords());
        values.put(CO_AUTHORS,participantsModel.getCo_authors());

        values.put(START_TIME, participantsModel.getStart_time());
        values.put(END_TIME, participantsModel.getEnd_time());


        database.insert(TABLE_PARTICIPANTS, null, values);

        dataBaseManager.close();
        database.close();
    }

    /**
     * An AsyncTask whose doInBackground runs the whole fetch-and-replace off the UI thread. It
     * takes a LandingPageActivity but keeps it only as a Context.
     */
    public static class GetParticipants extends AsyncTask<Void, Void, Void> {
        final Context context;

        public GetParticipants(LandingPageActivity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            retrieveParticipantsAsync(context);
            return null;
        }
    }


}
