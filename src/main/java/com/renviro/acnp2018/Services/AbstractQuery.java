package com.renviro.acnp2018.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and refreshes the local abstracts table. It holds one row per abstract and session, so
 * an abstract_id can appear more than once.
 */
public class AbstractQuery {

    /*Table and Column Names*/
    private static final String TABLE_ABSTRACTS = "abstracts";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String SSN_ID = "ssn_id";
    private static final String TYPE = "type";
    private static final String SUB_TYPE = "sub_type";
    private static final String CATEGORY = "category";
    private static final String SECOND_CATEGORY = "second_category";
    private static final String TITLE = "title";
    private static final String SEQ = "seq";
    private static final String POSTER_SEQ = "poster_seq";
    private static final String KEYWORDS = "keywords";
    private static final String CO_AUTHORS = "co_authors";
    private static final String ROOM = "room";
    private static final String DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String OPEN_BOARD = "open_board";

    /* DataBase Objects*/
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;

    /**
     * Blocking network and database work, so run it off the main thread. Every entry is parsed
     * before the table is touched. A JSONException from any one entry (a missing key or a wrong
     * type) returns early and keeps the old rows. A null response also leaves the table unchanged.
     */
    public static void retrieveAbstractsAsync(Context context) {
        List<AbstractsModel> abstracts = new ArrayList<>();

        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);

        List<NameValuePair> nameValuePairList = new ArrayList<>(3);
        nameValuePairList.add(new BasicNameValuePair("assoc_id", config.assocId));
        nameValuePairList.add(new BasicNameValuePair("conf_id", config.confId));
        nameValuePairList.add(new BasicNameValuePair("api_key", config.apiKey));

        String jsonStr = httpModel.getRequest(config.apiUrl + config.abstracts, HttpModel.GET, nameValuePairList);

        if (jsonStr == null) {
            Log.e("HttpModel", "Couldn't get any data from the url");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            //looping through All Abstracts
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject abstractObject = jsonArray.getJSONObject(i);

                AbstractsModel abstractsModel = new AbstractsModel();
                abstractsModel.setAbstract_id(abstractObject.getInt(ABSTRACT_ID));
                abstractsModel.setSsn_id(abstractObject.getInt(SSN_ID));
                abstractsModel.setType(abstractObject.getString(TYPE));
                abstractsModel.setSub_type(abstractObject.getString(SUB_TYPE));
                abstractsModel.setCategory(abstractObject.getString(CATEGORY));
                abstractsModel.setSecond_category(abstractObject.getString(SECOND_CATEGORY));
                abstractsModel.setTitle(abstractObject.getString(TITLE));
                abstractsModel.setSeq(abstractObject.getInt(SEQ));
                abstractsModel.setPoster_seq(abstractObject.getString(POSTER_SEQ));
                abstractsModel.setKeywords(abstractObject.getString(KEYWORDS));
                abstractsModel.setCo_authors(abstractObject.getString(CO_AUTHORS));
                abstractsModel.setRoom(abstractObject.getString(ROOM));
                abstractsModel.setDate(abstractObject.getString(DATE));
                abstractsModel.setStartTime(abstractObject.getDouble(START_TIME));
                abstractsModel.setEndTime(abstractObject.getDouble(END_TIME));
                abstractsModel.setOpen_board(abstractObject.getBoolean(OPEN_BOARD));
                abstracts.add(abstractsModel);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            return;
        }

        //add data to database
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();

        //Cleanup old data
        int deleted = database.delete(TABLE_ABSTRACTS, null, null);
        Log.d("GetAbstracts", "Deleted rows: " + deleted);
        for (AbstractsModel abstractsModel : abstracts) {
            insertAbstracts(abstractsModel);
        }
        dataBaseManager.close();
        database.close();
    }

    /**
     * Writes through the static database field, so call it only after retrieveAbstractsAsync has
     * opened that field for writing.
     */
    private static void insertAbstracts(AbstractsModel abstractsModel) {
        ContentValues values = new ContentValues();
        values.put(ABSTRACT_ID, abstractsModel.getAbstract_id());
        values.put(SSN_ID, abstractsModel.getSsn_id());
        values.put(TYPE, abstractsModel.getType());
        values.put(SUB_TYPE, abstractsModel.getSub_type());
        values.put(CATEGORY, abstractsModel.getCategory());
        values.put(SECOND_CATEGORY, abstractsModel.getSecond_category());
        values.put(TITLE, abstractsModel.getTitle());
        values.put(SEQ, abstractsModel.getSeq());
        values.put(POSTER_SEQ, abstractsModel.getPoster_seq());
        values.put(KEYWORDS, abstractsModel.getKeywords());
        values.put(CO_AUTHORS, abstractsModel.getCo_authors());
        values.put(ROOM, abstractsModel.getRoom());
        values.put(DATE, abstractsModel.getDate());
        values.put(START_TIME, abstractsModel.getStartTime());
        values.put(END_TIME, abstractsModel.getEndTime());
        // ContentValues stores a Boolean as 1 or 0.
        values.put(OPEN_BOARD, abstractsModel.isOpen_board());
        // Inserting Row
        database.insert(TABLE_ABSTRACTS, null, values);
    }

    /**
     * Details of one abstract, e.g. "select * from abstracts where abstract_id=12 and ssn_id=3".
     * No rows gives an empty list.
     */
    public static ArrayList<AbstractsModel> getAbstractDetails(Context context, String query) {
        return getAbstracts(context, query, null);
    }

    /**
     * The abstracts of one session, e.g. "SELECT * FROM abstracts where ssn_id = 3 order by
     * start_time, seq". No rows gives an empty list.
     */
    public static ArrayList<AbstractsModel> getAbstractScheduleDetails(Context context, String query) {
        return getAbstracts(context, query, null);
    }

    /**
     * Abstracts whose title, co-authors or keywords contain the text, case-insensitively for
     * ASCII letters. One row per abstract, ordered by date and start time.
     */
    public static ArrayList<AbstractsModel> searchTitles(Context context, String text) {
        String like = "%" + text + "%";
        return getAbstracts(context, "SELECT * FROM " + TABLE_ABSTRACTS +
                " WHERE title LIKE ? OR co_authors LIKE ? OR keywords LIKE ?" +
                " GROUP BY abstract_id ORDER BY date, start_time", new String[]{like, like, like});
    }

    /**
     * Abstracts of poster sessions (sessions.poster_ssn = 1) whose poster number, title,
     * co-authors or keywords contain the text. One row per abstract, ordered by date and start
     * time.
     */
    public static ArrayList<AbstractsModel> searchPosters(Context context, String text) {
        String like = "%" + text + "%";
        return getAbstracts(context, "SELECT a.* FROM " + TABLE_ABSTRACTS + " a, sessions s" +
                " WHERE a.ssn_id = s.ssn_id AND s.poster_ssn = 1" +
                " AND (a.poster_seq LIKE ? OR a.title LIKE ? OR a.co_authors LIKE ? OR a.keywords LIKE ?)" +
                " GROUP BY a.abstract_id ORDER BY a.date, a.start_time", new String[]{like, like, like, like});
    }

    /**
     * Maps each row to a model. Text columns that are NULL or not selected read as "", so callers
     * can trim, compare and sort them; a NULL time reads as 0.0.
     */
    private static ArrayList<AbstractsModel> getAbstracts(Context context, String query, String[] args) {
        ArrayList<AbstractsModel> data = new ArrayList<AbstractsModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        final Cursor cursor = database.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                AbstractsModel abstractsModel = new AbstractsModel();
                abstractsModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                abstractsModel.setSsn_id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                abstractsModel.setType(getText(cursor, TYPE));
                abstractsModel.setSub_type(getText(cursor, SUB_TYPE));
                abstractsModel.setCategory(getText(cursor, CATEGORY));
                abstractsModel.setSecond_category(getText(cursor, SECOND_CATEGORY));
                abstractsModel.setTitle(getText(cursor, TITLE));
                abstractsModel.setPoster_seq(getText(cursor, POSTER_SEQ));
                abstractsModel.setKeywords(getText(cursor, KEYWORDS));
                abstractsModel.setCo_authors(getText(cursor, CO_AUTHORS));
                abstractsModel.setRoom(getText(cursor, ROOM));
                abstractsModel.setDate(getText(cursor, DATE));
                if (cursor.getColumnIndex(SEQ) > -1) {
                    abstractsModel.setSeq(cursor.getInt(cursor.getColumnIndex(SEQ)));
                }
                abstractsModel.setStartTime(cursor.getColumnIndex(START_TIME) > -1 ? cursor.getDouble(cursor.getColumnIndex(START_TIME)) : 0.0);
                abstractsModel.setEndTime(cursor.getColumnIndex(END_TIME) > -1 ? cursor.getDouble(cursor.getColumnIndex(END_TIME)) : 0.0);
                if (cursor.getColumnIndex(OPEN_BOARD) > -1) {
                    abstractsModel.setOpen_board(cursor.getInt(cursor.getColumnIndex(OPEN_BOARD)) == 1);
                }
                data.add(abstractsModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return data;
    }

    private static String getText(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }
}
