/*
 * Syncs the conference's travel awardees from the remote API into the local travel_awardees table
 * and reads them back with a caller-supplied SQL query. retrieveTravelAwardeesAsync fetches the
 * JSON and merges the records by aff_id into a map of AffiliatesModel. It then empties the table
 * and inserts one row per distinct id through insertTravelAwardees, which writes through the
 * static database opened just before. GetTravelAwardees runs that sync on a background thread,
 * while getTravelAwardeesDetails opens its own connection, so reads do not depend on a sync having
 * run.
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
import com.renviro.acnp2018.DatabaseModel.TravelAwardeesModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelAwardeesQuery {

    /*Table and Column Names*/
    private static final String TABLE_TRAVEL_AWARDEES = "travel_awardees";
    /**
     * Each key names both a JSON field in the response and a table column.
     */
    private static final String AFF_ID = "aff_id";
    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String TITLE = "jtitle";
    private static final String COMPANY = "company";
    private static final String EMAIL = "email";
    private static final String DESIGNATION = "desig";
    private static final String BIOGRAPHY = "biography";
    private static final String IS_SPEAKER = "is_speaker";

    /* DataBase Objects*/
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    /**
     * Reused as the loop variable in getTravelAwardeesDetails, so after a call it holds the last
     * model built.
     */
    static TravelAwardeesModel travelAwardeesModel;

    /**
     * Runs the given SQL as is; its result must contain every column read below. No matching rows
     * gives an empty list, never null.
     */
    public static ArrayList<TravelAwardeesModel> getTravelAwardeesDetails(Context context, String query) {
        ArrayList<TravelAwardeesModel> travelAwardeesModels = new ArrayList<TravelAwardeesModel>();
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();
        Cursor c = database.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                travelAwardeesModel = new TravelAwardeesModel();
                travelAwardeesModel.setAff_id(c.getInt(c.getColumnIndex(AFF_ID)));
                travelAwardeesModel.setFname(c.getString(c.getColumnIndex(FIRST_NAME)));
                travelAwardeesModel.setLname(c.getString(c.getColumnIndex(LAST_NAME)));
                travelAwardeesModel.setJtitle(c.getString(c.getColumnIndex(TITLE)));
                travelAwardeesModel.setCompany(c.getString(c.getColumnIndex(COMPANY)));
                travelAwardeesModel.setDesig(c.getString(c.getColumnIndex(DESIGNATION)));
                travelAwardeesModel.setBiography(c.getString(c.getColumnIndex(BIOGRAPHY)));
                // is_speaker is stored as an integer; only 1 becomes true, any other value false.
                if(c.getInt(c.getColumnIndex(IS_SPEAKER)) == 1) {
                    travelAwardeesModel.setIs_speaker(true);
                } else {
                    travelAwardeesModel.setIs_speaker(false);
                }
                travelAwardeesModels.add(travelAwardeesModel);

            } while (c.moveToNext());
        }

        c.close();
        dataBaseManager.close();

        return travelAwardeesModels;
    }

    /**
     * Blocking fetch-parse-replace cycle; run it from a background thread such as
     * GetTravelAwardees, never the UI thread.
     */
    public static void retrieveTravelAwardeesAsync(Context context){
        // Keyed by aff_id so that repeated entries for one person collapse into a single row; for
        // example, two elements with aff_id 7, first with fname A and then B, give one model with
        // fname B.
        Map<Integer, AffiliatesModel> affiliatesModelMap = new HashMap<Integer, AffiliatesModel>();

        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);

        List<NameValuePair> nameValuePairList = new ArrayList<>(3);
        nameValuePairList.add(new BasicNameValuePair("assoc_id", config.assocId));
        nameValuePairList.add(new BasicNameValuePair("conf_id", config.confId));
        nameValuePairList.add(new BasicNameValuePair("api_key", config.apiKey));

        String jsonStr = httpModel.getRequest(config.apiUrl+config.travelAwardees, HttpModel.GET, nameValuePairList);

        if (jsonStr != null) {
            jsonStr.replace("\'", "\'\'");

            Log.d("Response: ", jsonStr);

            try {
                JSONArray jsonArray = new JSONArray((jsonStr));

                //looping through All Travel Awardees
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject travelAwardeesObject = jsonArray.getJSONObject(i);

                    // A missing or non-numeric aff_id throws JSONException here and aborts the
                    // entire sync before the table is touched.
                    Integer affId = travelAwardeesObject.getInt(AFF_ID);
                    AffiliatesModel affiliatesModel = affiliatesModelMap.get(affId);

                    // The first sighting of an id creates the model and registers it; later
                    // sightings reuse it.
                    if(affiliatesModel == null) {
                        affiliatesModel = new AffiliatesModel();
                        affiliatesModel.setAff_id(affId);
                        affiliatesModelMap.put(affId, affiliatesModel);
                    }

                    // Every field is overwritten on each occurrence, so the last element with a
                    // given id supplies all its values.
                    affiliatesModel.setFname(travelAwardeesObject.getString(FIRST_NAME));
                    affiliatesModel.setLname(travelAwardeesObject.getString(LAST_NAME));
                    affiliatesModel.setJtitle(travelAwardeesObject.getString(TITLE));
                    affiliatesModel.setCompany(travelAwardeesObject.getString(COMPANY));
                    affiliatesModel.setEmail(travelAwardeesObject.getString(EMAIL));
                    affiliatesModel.setDesig(travelAwardeesObject.getString(DESIGNATION));
                    affiliatesModel.setBiography(travelAwardeesObject.getString(BIOGRAPHY));
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                // Returning before the delete keeps the existing rows when the response cannot be
                // parsed.
                return;
            }

            //add data to database
            dataBaseManager = new DataBaseManager(context);
            database = dataBaseManager.getWritableDatabase();

            //Cleanup old data
            int deleted = database.delete(TABLE_TRAVEL_AWARDEES, null, null);
            Log.d("GetTravelAwardees", "Deleted rows: " + deleted);
            // HashMap iteration order is unspecified, so rows are not inserted in the order the
            // API listed them.
            for (AffiliatesModel affiliatesModel : affiliatesModelMap.values()) {
                insertTravelAwardees(context, affiliatesModel);
            }
            dataBaseManager.close();
            database.close();

        } else {
            Log.e("HttpModel", "Couldn't get any data from the url");
        }
    }

    /**
     * Writes through the static database, which retrieveTravelAwardeesAsync opens before calling
     * this.
     */
    private static void insertTravelAwardees(Context context, AffiliatesModel affiliatesModel){
        ContentValues values = new ContentValues();

        values.put(AFF_ID, affiliatesModel.getAff_id());
        values.put(FIRST_NAME, affiliatesModel.getFname());
        values.put(LAST_NAME, affiliatesModel.getLname());
        values.put(TITLE, affiliatesModel.getJtitle());
        values.put(COMPANY, affiliatesModel.getCompany());
        values.put(EMAIL, affiliatesModel.getEmail());
        values.put(DESIGNATION, affiliatesModel.getDesig());
        values.put(BIOGRAPHY, affiliatesModel.getBiography());

        // Inserting Row
        database.insert(TABLE_TRAVEL_AWARDEES, null, values);
    }

    /**
     * The constructor accepts only a LandingPageActivity but keeps it as a plain Context for the
     * background sync.
     */
    public static class GetTravelAwardees extends AsyncTask<Void, Void, Void> {
        final Context context;

        public GetTravelAwardees(LandingPageActivity context){
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TravelAwardeesQuery.retrieveTravelAwardeesAsync(context);

            return null;
        }
    }
}
