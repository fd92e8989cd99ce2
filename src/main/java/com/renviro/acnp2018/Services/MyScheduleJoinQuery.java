/*
 * Runs a caller-supplied SQL query against the database opened through DataBaseManager and turns
 * every result row into a MyScheduleJoinModel that pairs session fields with favourite and
 * abstract fields. The single static method opens the database, walks the cursor from the first
 * row to the last, then closes the cursor and the manager before returning the list. The static
 * manager, database and model fields are shared by every call and reassigned each time, so they
 * only ever hold the latest call's objects.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.MyScheduleJoinModel;

import java.util.ArrayList;

public class MyScheduleJoinQuery {
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static MyScheduleJoinModel myScheduleJoinModel;
    private static final String SSN_ID ="ssn_id";
    private static final String SESSION_NAME="name";
    private static final String SESSION_DESC="description";
    private static final String SESSION_ROOM="room";
    private static final String SESSION_DATE="date";
    private static final String SESSION_START_TIME="start_time";
    private static final String SESSION_END_TIME="end_time";
    private static final String SUB_INCLUDED="sub_included";
    private static final String FAVOURITE_ID="fav_id";
    private static final String FAVOURITE_TYPE="fav_type";
    private static final String ABSTRACT_ID="abstract_id";

    /**
     * The query must return every column named by the constants above. Rows come back in the
     * query's own order, and a query with no rows yields an empty list rather than null.
     */
    public static ArrayList<MyScheduleJoinModel> getMyScheduleDetails(Context context,String queryString) {
        ArrayList<MyScheduleJoinModel> data = new ArrayList<MyScheduleJoinModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        final Cursor cursor =database.rawQuery(queryString,null);
        // moveToFirst is false for an empty result, so the do-while body never runs on zero rows.
        if(cursor.moveToFirst())
        {
            do {
                myScheduleJoinModel = new MyScheduleJoinModel();
                myScheduleJoinModel.setSsn_id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                myScheduleJoinModel.setName(cursor.getString(cursor.getColumnIndex(SESSION_NAME)));
                myScheduleJoinModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_DESC)));
                myScheduleJoinModel.setRoom(cursor.getString(cursor.getColumnIndex(SESSION_ROOM)));
                myScheduleJoinModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                myScheduleJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(SESSION_START_TIME)));
                myScheduleJoinModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(SESSION_END_TIME)));
                // sub_included is stored as an integer and any value above zero reads as true, so
                // 1 gives true while 0 or a negative value gives false.
                myScheduleJoinModel.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED)) > 0);
                myScheduleJoinModel.setFav_id(cursor.getInt(cursor.getColumnIndex(FAVOURITE_ID)));
                myScheduleJoinModel.setFav_type(cursor.getString(cursor.getColumnIndex(FAVOURITE_TYPE)));
                myScheduleJoinModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                data.add(myScheduleJoinModel);
            }while(cursor.moveToNext());
        }
        // The cursor is closed before its manager so no open cursor outlives the connection it
        // reads from.
        cursor.close();
        dataBaseManager.close();
        return data;
    }

}
