/*
 * Reads presentation data from the DataBaseManager database. getAffiliatesPresentationDetails runs
 * a caller-supplied query and maps each row's name, company, role and submission columns into a
 * PresentationJoinModel. getVotingFlag looks up one session's poster_ssn value. Both open the
 * database, read through a cursor, and close the cursor and then the manager, and the static
 * fields keep only the latest call's handles and model.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.PresentationJoinModel;

import java.util.ArrayList;

public class PresentationJoinQuery {
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static PresentationJoinModel presentationJoinModel;

    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String QUALIFICATION = "desig";
    private static final String COMPANY ="company";
    private static final String ROLE = "role";
    private static final String ROLE_UID = "role_uid";
    private static final String SUBMISSION_STATUS = "s_stat";
    private static final String SUBMISSION_TITLE = "s_title";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";

    /**
     * The query must yield fname, lname, desig, company, role, role_uid, s_stat, s_title,
     * start_time and end_time, and desig is stored as the model's qualification. A query with no
     * rows gives an empty list.
     */
    public static ArrayList<PresentationJoinModel> getAffiliatesPresentationDetails(Context context,String queryAffiliates){
        ArrayList<PresentationJoinModel> data = new ArrayList<PresentationJoinModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        final Cursor cursor = database.rawQuery(queryAffiliates,null);
        if (cursor.moveToFirst())
        {
            do {
                presentationJoinModel = new PresentationJoinModel();
                presentationJoinModel.setFname(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
                presentationJoinModel.setLname(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
                presentationJoinModel.setQualification(cursor.getString(cursor.getColumnIndex(QUALIFICATION)));
                presentationJoinModel.setCompany(cursor.getString(cursor.getColumnIndex(COMPANY)));
                presentationJoinModel.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
                presentationJoinModel.setRole_uid(cursor.getInt(cursor.getColumnIndex(ROLE_UID)));
                presentationJoinModel.setS_stat(cursor.getString(cursor.getColumnIndex(SUBMISSION_STATUS)));
                presentationJoinModel.setS_title(cursor.getString(cursor.getColumnIndex(SUBMISSION_TITLE)));
                // Start and end times are read as doubles, so a fractional stored value is kept as
                // it is.
                presentationJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                presentationJoinModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                data.add(presentationJoinModel);
            }while(cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return data;
    }

    /**
     * Returns true only when the session's poster_ssn is exactly 1; no matching row, or any other
     * value, gives false.
     */
    public static boolean getVotingFlag(Context context, int ssnId) {
        boolean poster_ssn = false;
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        // ssnId is an int, so the concatenation can only add a number literal to the query.
        final String queryString = "SELECT poster_ssn FROM sessions where ssn_id = " + ssnId;
        final Cursor cursor = database.rawQuery(queryString, null);
        if (cursor.moveToFirst()) {
            // Column 0 is poster_ssn, the only column selected. If several sessions shared the id,
            // only the first row returned would decide the flag.
            poster_ssn = cursor.getInt(0) == 1;
        }
        // The cursor is closed before the manager so no open cursor outlives its database.
        cursor.close();
        dataBaseManager.close();
        return poster_ssn;
    }
}
