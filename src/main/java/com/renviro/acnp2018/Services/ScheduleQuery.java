/*
 * Loads conference sessions, their abstract types and categories, and schedule dates from the
 * DataBaseManager database into SessionsModel and DocumentsModel objects. getSessionDetails is the
 * shared row mapper: getByDate, getPosters and getMySchedule build SQL and pass it in. getByDate
 * and getPosters then fold the several rows a left outer join gives for one session into one model
 * with combined type and category sets. getCategory separately maps abstract ids to their
 * categories, and getDates reads just the date column. Each method opens the database, reads a
 * cursor, and closes the cursor and the manager before returning.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.DocumentsModel;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleQuery {
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static SessionsModel sessionModel;

    private static final String TABLE_SESSIONS = "sessions";
    private static final String SSN_ID = "ssn_id";
    private static final String SESSION_NAME = "name";
    private static final String SESSION_DESC = "description";
    private static final String SESSION_ROOM = "room";
    private static final String SESSION_DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String SUB_INCLUDED = "sub_included";
    private static final String TABLE_ABSTRACTS = "abstracts";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String TYPE = "type";
    private static final String CATEGORY = "category";
    private static final String SECOND_CATEGORY = "second_category";


    /**
     * Single quotes in date are doubled before it is embedded, so a'b becomes a''b and stays one
     * SQL string literal.
     */
    public static ArrayList<SessionsModel> getByDate(Context context, String date) {
        List<SessionsModel> presentations = getSessionDetails(context, "SELECT s.ssn_id, s.name, s.date, s.start_time, s.end_time, s.room, s.sub_included," +
                " s.description, a.type, a.category, a.second_category, a.sub_type FROM sessions s left outer join abstracts a on a.ssn_id=s.ssn_id " +
                "where s.date = '" + date.replace("'", "''") + "' order by s.start_time, s.seq");
        // The join yields one row per matching abstract, and the merge below only joins rows of
        // one session that are adjacent. lastP is simply the previous row, whatever its session.
        SessionsModel lastP = null;
        ArrayList<SessionsModel> dataToReturn = new ArrayList<SessionsModel>();

        for (SessionsModel p : presentations) {
            // For a repeated ssn_id this row is not added. Instead the previous row's sets are
            // extended with this row's values and handed to this row, so values carry forward
            // along the run. Example: after rows (7,{Oral}) and (7,{Poster}), the set passed to
            // the second row's setType holds Oral and Poster.
            if (lastP != null && p.getSsn_id() == lastP.getSsn_id()) {
                Set<String> types = lastP.getType();
                types.addAll(p.getType());
                p.setType(types);
                Set<String> categories = lastP.getCategory();
                categories.addAll(p.getCategory());
                p.setCategory(categories);
                Set<String> second = lastP.getSecond_category();
                second.addAll(p.getSecond_category());
                p.setSecond_category(second);
            } else {
                // Only the first row of each run of equal ssn_id is returned, and the query's
                // order is kept.
                dataToReturn.add(p);
            }
            lastP = p;
        }
        return dataToReturn;
    }

    //Posters are sessions marked as "Poster" and their abstracts
    public static ArrayList<SessionsModel> getPosters(Context context){
        // Only sessions with poster_ssn = 1 are read, and their rows are merged by ssn_id exactly
        // as in getByDate.
        List<SessionsModel> presentations = getSessionDetails(context, "SELECT s.ssn_id, s.name, s.date, s.start_time, s.end_time, s.room, s.sub_included," +
                " s.description, a.type, a.category, a.second_category, a.sub_type FROM sessions s left outer join abstracts a on a.ssn_id=s.ssn_id " +
                "where s.poster_ssn=1 order by a.date, s.start_time,  s.ssn_id");
        SessionsModel lastP = null;
        ArrayList<SessionsModel> dataToReturn = new ArrayList<SessionsModel>();

        for (SessionsModel p : presentations) {
            if (lastP != null && p.getSsn_id() == lastP.getSsn_id()) {
                Set<String> types = lastP.getType();
                types.addAll(p.getType());
                p.setType(types);
                Set<String> categories = lastP.getCategory();
                categories.addAll(p.getCategory());
                p.setCategory(categories);
                Set<String> second = lastP.getSecond_category();
                second.addAll(p.getSecond_category());
                p.setSecond_category(second);
            } else {
                dataToReturn.add(p);
            }
            lastP = p;
        }
        return dataToReturn;
    }


    /**
     * abstractIds must hold at least one id: with none, idList stays empty and substring(0, -1)
     * throws. For {3, 8}, idList is 3,8, and trimming the last character gives 3,8 for the IN
     * list.
     */
    public static Map<Integer, DocumentsModel> getCategory(Context context,int[] abstractIds) {
        String idList = "";
            for(int i = 0; i< abstractIds.length;i++)
            {
                idList = idList.concat(String.valueOf(abstractIds[i])).concat(",");
            }
            String abstractIdList = idList.substring(0, idList.length() - 1);
            String queryString = "SELECT category, second_category,ssn_id,abstract_id from Abstracts where abstract_id in ("+abstractIdList+")";

            Map<Integer, DocumentsModel> data = new HashMap<>() ;
            DataBaseManager dataBaseManager = new DataBaseManager(context);
            dataBaseManager.getReadableDatabase();
            SQLiteDatabase database = dataBaseManager.openDataBase();
            final Cursor cursor =database.rawQuery(queryString,null);
            if(cursor.moveToFirst())
            {
                do {
                    DocumentsModel documentsModel = new DocumentsModel();
                    // Each abstract gets its own DocumentsModel. A category or second_category is
                    // set only when the column exists and holds a non-empty value other than the
                    // text (null); otherwise the model's default remains.
                    documentsModel.setAbstractId(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));

                    if(cursor.getColumnIndex(CATEGORY)>  -1 && cursor.getString(cursor.getColumnIndex(CATEGORY)) != null) {
                        Set<String> category = new HashSet<String>();
                        String result = cursor.getString(cursor.getColumnIndex(CATEGORY));
                        if(result!=null && !result.isEmpty() && !result.equalsIgnoreCase("(null)")) {
                            category.add(result);
                            documentsModel.setCategory(category);
                        }
                    }
                    if(cursor.getColumnIndex(SECOND_CATEGORY)> -1 && cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)) != null) {
                        Set<String> second_category = new HashSet<String>();
                        String result = cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY));
                        if(result!=null && !result.isEmpty() && !result.equalsIgnoreCase("(null)")) {
                            second_category.add(cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)));
                            documentsModel.setSecond_category(second_category);
                        }
                    }

                    // Results are keyed by abstract_id, so a duplicate id in the results replaces
                    // the earlier entry, and ids with no matching row are simply absent.
                    data.put(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)), documentsModel);
                }while(cursor.moveToNext());
            }
            cursor.close();
            dataBaseManager.close();
            return data;
    }


    /**
     * sessionIds is inserted as it is, so it must already be a comma-separated list such as
     * 4,9,12. The result is ordered by start_time.
     */
    public static ArrayList<SessionsModel> getMySchedule(Context context, String sessionIds) {
        String query = "SELECT * FROM " + TABLE_SESSIONS + " where ssn_id in ("+sessionIds+") order by start_time";
        return getSessionDetails(context, query);
    }

    /**
     * The query must return ssn_id, name, description, room, date, start_time, end_time and
     * sub_included. type, category, second_category and sub_type are optional: each is read only
     * when its column is present, so queries without the abstracts join also map.
     */
    public static ArrayList<SessionsModel> getSessionDetails(Context context,String queryString) {
        ArrayList<SessionsModel> data = new ArrayList<SessionsModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        final Cursor cursor =database.rawQuery(queryString,null);
        if(cursor.moveToFirst())
        {
            do {
                sessionModel = new SessionsModel();
                sessionModel.setSsn_id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                sessionModel.setName(cursor.getString(cursor.getColumnIndex(SESSION_NAME)));
                sessionModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_DESC)));
                sessionModel.setRoom(cursor.getString(cursor.getColumnIndex(SESSION_ROOM)));
                sessionModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                sessionModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                sessionModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                sessionModel.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED)) > 0);
                // A NULL type or category, as from an unmatched left join, leaves the model's set
                // unset rather than holding a null entry.
                if(cursor.getColumnIndex(TYPE) >  -1 && cursor.getString(cursor.getColumnIndex(TYPE)) != null) {
                    Set<String> types = new HashSet<String>();
                    types.add(cursor.getString(cursor.getColumnIndex(TYPE)));
                    sessionModel.setType(types);
                }
                if(cursor.getColumnIndex(CATEGORY) > -1 &&  cursor.getString(cursor.getColumnIndex(CATEGORY)) != null) {
                    Set<String > category = new HashSet<String>();
                    category.add(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                    sessionModel.setCategory(category);
                }
                if(cursor.getColumnIndex(SECOND_CATEGORY) >  -1 && cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)) != null) {
                    Set<String> second_category = new HashSet<String>();
                    String result = cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY));
                    // second_category is also skipped when it is empty or the literal text (null),
                    // unlike type and category, which keep any non-null text.
                    if(result!=null && !result.isEmpty() && !result.equalsIgnoreCase("(null)")) {
                        second_category.add(cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)));
                        sessionModel.setSecond_category(second_category);
                    }
                }
                if (cursor.getColumnIndex("sub_type") > -1) {
                    sessionModel.setSub_type(cursor.getString(cursor.getColumnIndex("sub_type")));
                }
                data.add(sessionModel);
            }while(cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return data;
    }

    /**
     * Only the date column is read, so the query must select date, and every other model field
     * keeps its default. A date appears as often as the query returns it.
     */
    public static ArrayList<SessionsModel> getDates(Context context, String query) {
        ArrayList<SessionsModel> data = new ArrayList<SessionsModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        final Cursor cursor =database.rawQuery(query,null);
        if(cursor.moveToFirst())
        {
            do {
                sessionModel = new SessionsModel();
                sessionModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                data.add(sessionModel);
            }while(cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return data;
    }
}
