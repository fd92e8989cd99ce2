/*
 * Turns rows of the local affiliates table into AffiliatesModel lists, and rebuilds that table
 * from two HTTP lists. The refresh downloads speakers first and attendees second. It merges both
 * into one map keyed by aff_id, so a person in both lists becomes a single model carrying both
 * flags. Only after both responses parse does it delete every affiliate row and insert the merged
 * models through insertAffiliates, which writes through the static database handle the refresh has
 * just opened. A null response or any JSON error returns early, before the delete, so the old rows
 * stay in place.
 */
package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.AffiliatesModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and refreshes the local affiliates table. The static database fields belong to the
 * refresh and its inserts; the readers open their own handles.
 */
public class AffiliateQuery {
    /**
     * Both readers reassign this on every row and add it to their list at once, so callers get
     * separate objects. The field itself holds only the last model built by any call.
     */
    static AffiliatesModel affiliatesModel;
    /**
     * Opened by retrieveAffiliatesAsync and written through by insertAffiliates, so both must be
     * set before any insert runs.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    /**
     * These names serve as SQL column names, and several also serve as JSON keys and request
     * parameter values in the refresh.
     */
    private static final String TABLE_AFFILIATES = "affiliates";
    private static final String AFF_ID = "aff_id";
    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String DESIGNATION = "desig";
    private static final String TITLE = "jtitle";
    private static final String COMPANY = "company";
    private static final String EMAIL = "email";
    private static final String BIOGRAPHY = "biography";
    private static final String IS_SPEAKER = "is_speaker";
    private static final String IS_ATTENDEE = "is_attendee";
    private static final String IS_NEW_MEMBER = "new_member";

    /**
     * Runs the caller's SQL as given and maps each row to a model. The result must contain aff_id,
     * fname, lname, desig, jtitle, company, biography, new_member and is_speaker, or
     * getColumnIndex gives -1 and the read fails. Email and is_attendee are not read. No rows
     * yields an empty list.
     */
    public static ArrayList<AffiliatesModel> getAffiliatesDetails(Context context, String query) {
        ArrayList<AffiliatesModel> affiliatesModelArrayList = new ArrayList<>();

        // These local handles shadow the static fields, so this reader leaves the refresh's handle
        // untouched.
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                affiliatesModel = new AffiliatesModel();
                affiliatesModel.setAff_id(cursor.getInt(cursor.getColumnIndex(AFF_ID)));
                affiliatesModel.setFname(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
                affiliatesModel.setLname(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
                affiliatesModel.setDesig(cursor.getString(cursor.getColumnIndex(DESIGNATION)));
                affiliatesModel.setJtitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                affiliatesModel.setCompany(cursor.getString(cursor.getColumnIndex(COMPANY)));
                affiliatesModel.setBiography(cursor.getString(cursor.getColumnIndex(BIOGRAPHY)));

                // Only a stored 1 counts as true; 0, 2 or any other integer gives false.
                if (cursor.getInt(cursor.getColumnIndex(IS_NEW_MEMBER)) == 1){
                    affiliatesModel.setIs_new_member(true);
                }else {
                    affiliatesModel.setIs_new_member(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(IS_SPEAKER)) == 1){
                    affiliatesModel.setIs_speaker(true);
                }else {
                    affiliatesModel.setIs_speaker(false);
                }

                affiliatesModelArrayList.add(affiliatesModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return affiliatesModelArrayList;
    }

    /**
     * Reads only is_speaker from each row, so every returned model has just that flag set, and the
     * list has one entry per row of the query.
     */
    public static ArrayList<AffiliatesModel> getSpeakersDetails(Context context, String query) {
        ArrayList<AffiliatesModel> affiliatesModelArrayList = new ArrayList<>();

        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(query, null);
        // A fresh cursor sits before the first row, so moveToNext lands on row one just as
        // moveToFirst would.
        if(cursor.moveToNext()) {
            do {
                affiliatesModel = new AffiliatesModel();
                // Here any positive value counts as a speaker, so a stored 2 gives true, while
                // getAffiliatesDetails gives false for it.
                affiliatesModel.setIs_speaker(cursor.getInt(cursor.getColumnIndex(IS_SPEAKER)) > 0);
                affiliatesModelArrayList.add(affiliatesModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return affiliatesModelArrayList;
    }

    /**
     * Runs the blocking refresh on AsyncTask's worker thread. It returns nothing and has no
     * completion callback, so callers cannot tell when or whether the refresh finished.
     */
    public static class GetAffiliates extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the activity passed in for as long as the task runs.
         */
        final Context context;

        public GetAffiliates(LandingPageActivity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            retrieveAffiliatesAsync(context);
            return null;
        }
    }

    /**
     * This blocks: both HTTP requests and the table rewrite run on the calling thread, so call it
     * from a worker such as GetAffiliates.
     */
    public static void retrieveAffiliatesAsync(Context context)
    {
        HashMap<Integer, AffiliatesModel> affiliates = new HashMap<Integer, AffiliatesModel>();
        HttpModel api = new HttpModel();
        Config config = Config.getInstance(context);
        // The same four parameters go with both requests. additional_aff_fields names the extra
        // fields, here jtitle,company,email,biography,desig.
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("assoc_id",config.assocId));
        params.add(new BasicNameValuePair("conf_id",config.confId));
        params.add(new BasicNameValuePair("api_key",config.apiKey));
        params.add(new BasicNameValuePair("additional_aff_fields",TITLE+","+COMPANY+","+EMAIL+","+BIOGRAPHY+","+DESIGNATION));

        String response = api.getRequest(config.apiUrl+config.speakers, HttpModel.GET, params);
        if (response != null) {
            response.replace("'","''");
            Log.d("Response: ", response);
            try {
                JSONArray arrayResponse = new JSONArray(response);
                for (int i = 0; i < arrayResponse.length(); i++) {
                    JSONObject currentAffiliate = arrayResponse.getJSONObject(i);

                    // Every record must carry aff_id and each field read below. One missing key
                    // throws JSONException and ends the whole refresh with nothing written.
                    Integer key = currentAffiliate.getInt("aff_id");
                    // Looking up before creating keeps one model per aff_id, so a repeated id
                    // within a list updates the same model and its last entry wins.
                    AffiliatesModel affiliate = affiliates.get(key);
                    if(affiliate == null){
                        affiliate = new AffiliatesModel();
                        affiliate.setAff_id(key);
                        affiliates.put(key, affiliate);
                    }
                    affiliate.setFname(currentAffiliate.getString(FIRST_NAME));
                    affiliate.setLname(currentAffiliate.getString(LAST_NAME));
                    // jtitle is set again from the jtitle key below, and the model keeps that
                    // later value.
                    affiliate.setJtitle(currentAffiliate.getString(DESIGNATION));
                    affiliate.setCompany(currentAffiliate.getString(COMPANY));
                    affiliate.setBiography(currentAffiliate.getString(BIOGRAPHY));
                    affiliate.setDesig(currentAffiliate.getString(DESIGNATION));
                    affiliate.setJtitle(currentAffiliate.getString("jtitle"));
                    affiliate.setEmail(currentAffiliate.getString("email"));
                    // Speakers are flagged only here, and the attendee pass never clears this
                    // flag.
                    affiliate.setIs_speaker(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            Log.e("HttpModel","Couldn't get any data from the url");
            return;
        }

        // Runs only after the speaker list parsed, and attendee values overwrite speaker values
        // for the same id. Example: aff_id 12 in both lists ends as one model with is_speaker and
        // is_attendee both true, and its name, company and biography come from the attendee
        // record.
        response = api.getRequest(config.apiUrl+config.attendeesList, HttpModel.GET, params);
        if (response != null) {
            response.replace("'","''");
            Log.d("Response: ", response);
            try {
                JSONArray arrayResponse = new JSONArray(response);
                for (int i = 0; i < arrayResponse.length(); i++) {
                    JSONObject currentAffiliate = arrayResponse.getJSONObject(i);
                    Integer key = currentAffiliate.getInt("aff_id");
                    AffiliatesModel affiliate = affiliates.get(key);
                    if(affiliate == null){
                        affiliate = new AffiliatesModel();
                        affiliate.setAff_id(key);
                        affiliates.put(key, affiliate);
                    }
                    affiliate.setFname(currentAffiliate.getString(FIRST_NAME));
                    affiliate.setLname(currentAffiliate.getString(LAST_NAME));
                    affiliate.setJtitle(currentAffiliate.getString(TITLE));
                    affiliate.setCompany(currentAffiliate.getString(COMPANY));
                    affiliate.setBiography(currentAffiliate.getString(BIOGRAPHY));
                    affiliate.setDesig(currentAffiliate.getString(DESIGNATION));
                    affiliate.setEmail(currentAffiliate.getString(EMAIL));
                    // getBoolean accepts JSON true or false, or the strings "true" and "false".
                    // Anything else throws and aborts the refresh before the table is touched.
                    affiliate.setIs_new_member(currentAffiliate.getBoolean(IS_NEW_MEMBER));
                    affiliate.setIs_attendee(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            Log.e("HttpModel","Couldn't get any data from the url");
            return;
        }

        // Reached only when both lists parsed. Every existing row is deleted, then the merged map
        // is written one insert per model, each as a separate statement.
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();
        int totalDeleted = database.delete(TABLE_AFFILIATES, null, null);
        Log.d("GetAffiliates", "Deleted rows: " + totalDeleted);
        // Iterates in HashMap order, so rows are inserted in no particular aff_id order.
        for (AffiliatesModel a : affiliates.values()){
            insertAffiliates( context, a);
        }

        dataBaseManager.close();
        database.close();
    }

    /**
     * Writes one model as one row through the static database, which must already be open for
     * writing, as retrieveAffiliatesAsync ensures.
     */
    private static void insertAffiliates(Context context, AffiliatesModel affiliatesModel) {
        ContentValues values = new ContentValues();
        values.put(AFF_ID, affiliatesModel.getAff_id());
        values.put(FIRST_NAME, affiliatesModel.getFname());
        values.put(LAST_NAME, affiliatesModel.getLname());
        values.put(DESIGNATION, affiliatesModel.getDesig());
        values.put(TITLE, affiliatesModel.getJtitle());
        values.put(COMPANY, affiliatesModel.getCompany());
        values.put(EMAIL, affiliatesModel.getEmail());
        values.put(BIOGRAPHY, affiliatesModel.getBiography());
        values.put(IS_SPEAKER, affiliatesModel.getIs_speaker());
        values.put(IS_ATTENDEE, affiliatesModel.getIs_attendee());
        values.put(IS_NEW_MEMBER, affiliatesModel.getIs_new_member());
        database.insert(TABLE_AFFILIATES, null, values);
    }
}
