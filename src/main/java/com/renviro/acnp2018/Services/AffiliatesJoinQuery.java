/*
 * Maps each row of a caller-supplied SQL query to one AffiliatesJoinModel, reading session and
 * submission columns such as role, times, room and title. It opens its handles through the static
 * fields, reassigning them on each call, and closes them before returning the list.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.AffiliatesJoinModel;

import java.util.ArrayList;

public class AffiliatesJoinQuery {
    /**
     * Holds the model being filled, reassigned for each row of each call.
     */
    static AffiliatesJoinModel affiliatesJoinModel;
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    private static final String SSN_ID = "ssn_id";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String ROLE = "role";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String POSTER_SSN = "poster_ssn";
    private static final String END_TIME = "end_time";
    private static final String ROOM = "room";
    private static final String POSTER_SEQUENCE = "poster_seq";
    private static final String SUBMISSION_TITLE = "s_title";

    /**
     * The query must return every column read below, including sub_type and poster_ssn, or
     * getColumnIndex gives -1 and the read fails. An empty result gives an empty list.
     */
    public static ArrayList<AffiliatesJoinModel> getAffiliatesParticipantsDetails(Context context, String query) {
        ArrayList<AffiliatesJoinModel> affiliatesJoinModelArrayList = new ArrayList<>();

        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                affiliatesJoinModel = new AffiliatesJoinModel();
                affiliatesJoinModel.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
                affiliatesJoinModel.setSsn_id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                affiliatesJoinModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                affiliatesJoinModel.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                affiliatesJoinModel.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                affiliatesJoinModel.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                // Start and end times are read as doubles, so a numeric time keeps its fractional
                // part.
                affiliatesJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                affiliatesJoinModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                affiliatesJoinModel.setS_title(cursor.getString(cursor.getColumnIndex(SUBMISSION_TITLE)));
                affiliatesJoinModel.setRoom(cursor.getString(cursor.getColumnIndex(ROOM)));
                affiliatesJoinModel.setSub_type(cursor.getString(cursor.getColumnIndex("sub_type")));
                // The poster sequence is read only when poster_ssn is exactly 1, and other rows
                // leave it unset. The query needs a poster_seq column only if such a row appears.
                if (cursor.getInt(cursor.getColumnIndex(POSTER_SSN)) == 1){
                    affiliatesJoinModel.setPoster_seq(cursor.getString(cursor.getColumnIndex(POSTER_SEQUENCE)));
                }
                affiliatesJoinModelArrayList.add(affiliatesJoinModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return affiliatesJoinModelArrayList;
    }
}
