/*
 * Downloads the conference information as JSON and maps it with Gson into a ConfInfoModel. It then
 * replaces the stored conf_info row and the sub_type_colors rows with it, and getInfo reads both
 * tables back into one model. retrieveInfoAsync opens the static database handle that insertInfo
 * writes through, so insertInfo works only inside that call. The stored conference id comes from
 * Config rather than from the response.
 */
package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfInfoQuery {
    /**
     * Shared by retrieveInfoAsync and insertInfo, while getInfo uses its own local handles.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    private static final String TABLE_INFO = "conf_info";
    private static final String CONF_ID = "conf_id";
    private static final String NAME = "name";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String FLOOR_PLAN = "floor_plan_pdf";
    private static final String DATA_VERSION = "data_version";
    private static final String SUB_TYPE = "sub_type";
    private static final String COLOR = "color";
    private static final String TABLE_SUB_TYPE_COLORS = "sub_type_colors";
    /**
     * Blocking HTTP request, so run it off the main thread. Malformed JSON throws from fromJson
     * before anything is deleted. A response that Gson turns into null, such as null or empty
     * text, leaves conf_info as it was.
     */
    public static void retrieveInfoAsync(Context context){
        HttpModel api = new HttpModel();
        Config config = Config.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id",config.confId));
        params.add(new BasicNameValuePair("api_key",config.apiKey));

        String data = api.getRequest(config.apiUrl+config.info, HttpModel.GET, params);
        Gson gson = new GsonBuilder().create();

        ConfInfoModel model = gson.fromJson(data, ConfInfoModel.class);

        // The handle is opened even when model is null, and closed below either way.
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();
        if (model != null){
            int totalDeleted = database.delete(TABLE_INFO, null, null);
            Log.d("GetInfo", "Deleted rows: " + totalDeleted);
            insertInfo(context, model);
        }
        dataBaseManager.close();
        database.close();
    }

    /**
     * Writes one conf_info row, then empties sub_type_colors and refills it from the model's map,
     * one row per entry.
     */
    private static void insertInfo(Context context, ConfInfoModel infoModel) {

        Config config = Config.getInstance(context);
        ContentValues values = new ContentValues();
        // parseInt throws NumberFormatException for a non-numeric confId. The caller has already
        // deleted conf_info by then, so the table is left empty and the colors untouched.
        values.put(CONF_ID, Integer.parseInt(config.confId) );
        values.put(NAME, infoModel.getName());
        values.put(START_DATE, infoModel.getStart_date());
        values.put(END_DATE, infoModel.getEnd_date());
        values.put(FLOOR_PLAN, infoModel.isFloorPlanEnabled());
        // A null version is left out of the insert, so the column takes whatever default the table
        // declares.
        if (infoModel.getData_version() != null){
            values.put(DATA_VERSION, infoModel.getData_version());
        }
        database.insert(TABLE_INFO, null, values);

        // The colors are cleared even when the new model has none, so a response without sub-type
        // colors leaves this table empty.
        database.delete(TABLE_SUB_TYPE_COLORS, null, null);

        if (infoModel.getSubTypeColors() != null) {
            for(String subType : infoModel.getSubTypeColors().keySet()) {
                String color = infoModel.getSubTypeColors().get(subType);
                ContentValues subTypeValues = new ContentValues();
                subTypeValues.put(SUB_TYPE, subType);
                subTypeValues.put(COLOR, color);
                database.insert(TABLE_SUB_TYPE_COLORS, null, subTypeValues);
            }
        }
    }

    /**
     * Returns null when conf_info has no rows. With several rows, each pass builds a new model, so
     * the last row read is the one returned.
     */
    public static ConfInfoModel getInfo(Context context) {
        ConfInfoModel infoModel = null;
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery("select * from conf_info", null);
        if(cursor.moveToFirst()) {
            do {
                infoModel = new ConfInfoModel();
                infoModel.setConf_id(cursor.getInt(cursor.getColumnIndex(CONF_ID)));
                infoModel.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                infoModel.setStart_date(cursor.getString(cursor.getColumnIndex(START_DATE)));
                infoModel.setEnd_date(cursor.getString(cursor.getColumnIndex(END_DATE)));
                infoModel.setData_version(cursor.getInt(cursor.getColumnIndex(DATA_VERSION)));
                // The index check covers a table without floor_plan_pdf, and a null value gives
                // false. Only the text "1" enables it: "1" gives true, while "0" or "true" give
                // false.
                if (cursor.getColumnIndex(FLOOR_PLAN) >= 0 && cursor.getString(cursor.getColumnIndex(FLOOR_PLAN)) != null)
                    infoModel.setFloorPlanEnabled(cursor.getString(cursor.getColumnIndex(FLOOR_PLAN)).equals("1"));
                else
                    infoModel.setFloorPlanEnabled(false);
            } while (cursor.moveToNext());
        }
        cursor.close();

        cursor = database.rawQuery("select sub_type, color from sub_type_colors", null);
        // Colors are attached only when a conf_info row exists and sub_type_colors is non-empty;
        // otherwise the model's colors are left as constructed. A repeated sub_type keeps the
        // color of the later row.
        if(infoModel != null && cursor.moveToFirst()) {
            Map<String, String> colors = new HashMap<String, String>();

            do {
                String sub_type = cursor.getString(cursor.getColumnIndex(SUB_TYPE));
                String color = cursor.getString(cursor.getColumnIndex(COLOR));

                colors.put(sub_type, color);
            } while( cursor.moveToNext() );

            infoModel.setSub_type_colors(colors);
        }
        cursor.close();
        dataBaseManager.close();

        return infoModel;
    }
}
