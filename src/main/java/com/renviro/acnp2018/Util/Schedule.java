/*
 * Holds the user's personal schedule in memory as three lists, mirrored in the my_schedule table:
 * favourited session ids, favourited abstracts with an optional role, and user-made entries.
 * getInstance creates one shared Schedule and fills it through reload, which rebuilds the lists
 * from the table. The add, remove and has methods change or test the lists, and saveToDb rewrites
 * the table from them. retrieveSynchronously replaces all three lists with the server's copy and
 * saves it. getScheduleData joins my_schedule with the sessions, abstracts and participants tables
 * to give display rows in date and time order.
 */
package com.renviro.acnp2018.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Services.SessionQuery;
import com.renviro.acnp2018.model.MyScheduleModel;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Schedule {

	/**
	 * An abstract id paired with a role id, either of which may be null; equality and hash cover
	 * both fields, so a newly built instance matches a stored one in contains and remove.
	 */
	public class Submission {

		private Integer sub_id;
		private Integer r_uid;

		public Submission(Integer sub_id, Integer r_uid) {
			this.sub_id = sub_id;
			this.r_uid = r_uid;
		}

		public Integer getSub_id() {
			return sub_id;
		}

		public Integer getR_uid() {
			return r_uid;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Submission that = (Submission) o;

			if (sub_id != null ? !sub_id.equals(that.sub_id) : that.sub_id != null) return false;
			return r_uid != null ? r_uid.equals(that.r_uid) : that.r_uid == null;

		}

		@Override
		public int hashCode() {
			int result = sub_id != null ? sub_id.hashCode() : 0;
			result = 31 * result + (r_uid != null ? r_uid.hashCode() : 0);
			return result;
		}
	}

	private static Schedule INSTANCE;

	public static final Integer DEFAULT_ID = Integer.valueOf(-1);

	/**
	 * Each list matches one fav_type in my_schedule: "s" for fav_ssn, "a" for fav_sub, "o" for
	 * own_ssn.
	 */
	private List<Integer> fav_ssn = new ArrayList<Integer>();
	private List<Submission> fav_sub = new ArrayList<Submission>();

	private List<OwnSubmission> own_ssn = new ArrayList<>();

	/**
	 * The first call builds the instance and loads it from the database; later calls return that
	 * same instance and do not use ctx.
	 */
	public static Schedule getInstance(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new Schedule();
			INSTANCE.reload(ctx);
		}
		return INSTANCE;
	}
	private Schedule() {
		this.fav_ssn = new ArrayList<Integer>();
		this.fav_sub = new ArrayList<Submission>();
	}

	public void clear() {
		this.fav_ssn.clear();
		this.fav_sub.clear();
		this.own_ssn.clear();
	}

	public void addSession(Integer uid) {
		// The contains check keeps the list free of duplicates; the other add methods do the same.
		if (!fav_ssn.contains(uid)) {
			fav_ssn.add(uid);
		}
	}

	public void removeSession(Integer uid) {
		if (fav_ssn.contains(uid)) {
			// uid is an Integer, so List.remove(Object) is chosen and the value 42 is removed, not
			// the element at index 42.
			fav_ssn.remove(uid);
		}
	}

	public boolean hasSession(Integer uid) {
		boolean result = false;
		if (fav_ssn != null) {
			result = fav_ssn.contains(uid);
		}
		return result;
	}

	/**
	 * Returns the live list, so a caller's changes alter the schedule directly.
	 */
	public List<Integer> getSessions() {
		return this.fav_ssn;
	}

	public void addSubmission(Integer sub_id, Integer r_uid) {
		// The role is part of identity: (7, null) and (7, 3) are two separate entries.
		Submission s = new Submission(sub_id, r_uid);
		if (!fav_sub.contains(s)) {
			fav_sub.add(s);
		}
	}

	public void removeSubmission(Integer sub_id, Integer r_uid) {
		Submission s = new Submission(sub_id, r_uid);
		if (fav_sub.contains(s)) {
			fav_sub.remove(s);
		}
	}

	public boolean hasSubmission(Integer sub_id, Integer r_uid) {
		boolean result = false;
		Submission s = new Submission(sub_id, r_uid);
		if (fav_sub != null) {
			result = fav_sub.contains(s);
		}
		return result;
	}

	public void addOwnSubmission(OwnSubmission submission) {
		if (!own_ssn.contains(submission)) {
			own_ssn.add(submission);
		}
	}

	public void removeOwnSubmission(OwnSubmission submission) {
		if (own_ssn.contains(submission)) {
			own_ssn.remove(submission);
		}
	}

	public boolean hasOwnSubmission(OwnSubmission submission) {
		return own_ssn != null && own_ssn.contains(submission);
	}

	public List<Submission> getSubmissions() {
		return this.fav_sub;
	}

    public List<OwnSubmission> getOwnSubmissions() {
        return own_ssn;
    }

    /**
     * Replaces the in-memory lists with the table's contents; it is synchronized so it cannot
     * interleave with saveToDb or with the replacement in retrieveSynchronously.
     */
    public synchronized void reload(Context ctx) {

		DataBaseManager dbManager = new DataBaseManager(ctx);
		dbManager.getReadableDatabase();

		SQLiteDatabase db = dbManager.openDataBase();
		Cursor cursor = db.rawQuery("select fav_id, fav_type, role_uid, name, desc, start_date, start_time, end_time from my_schedule", null);

		clear();
		if (cursor.moveToFirst()) {
			do {
				String fav_type = cursor.getString(cursor.getColumnIndex("fav_type"));
				Integer fav_id = cursor.getInt(cursor.getColumnIndex("fav_id"));
				// Rows with any other fav_type are skipped.
				if (fav_type.equals("s")) {
					addSession(fav_id);
				} else if (fav_type.equals("a")) {
					Integer r_uid = cursor.getInt(cursor.getColumnIndex("role_uid"));
					// A role of 0 is treated as no role and kept as null, matching saveToDb, which
					// leaves role_uid out for a null role.
					if (r_uid == 0) {
						r_uid = null;
					}
					addSubmission(fav_id, r_uid);
				} else if (fav_type.equals("o")) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String desc = cursor.getString(cursor.getColumnIndex("desc"));
					String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
					String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
					String end_time = cursor.getString(cursor.getColumnIndex("end_time"));

					// Own entries are built only from their text columns; their fav_id is not
					// read.
					OwnSubmission own = new OwnSubmission();
					own.setName(name);
					own.setDescription(desc);
					own.setStart_date(start_date);
					own.setStart_time(start_time);
					own.setEnd_time(end_time);
					addOwnSubmission(own);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbManager.close();
	}

	/**
	 * Fetches the agenda from the server, replaces all three lists and rewrites the table; returns
	 * true on success and false after logging any exception.
	 */
	public boolean retrieveSynchronously(Context ctx) {
		try {

			Config config = Config.getInstance(ctx);

			HttpModel httpService = new HttpModel();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("assoc_id", config.assocId));
			params.add(new BasicNameValuePair("api_key", config.apiKey));
			params.add(new BasicNameValuePair("conf_id", config.confId));
            // Sends -1 when no affiliate id is stored.
            params.add(new BasicNameValuePair("aff_id", Integer.toString(PreferenceStore.getAffId(ctx))));

			String response = httpService.getRequest(config.apiUrl + config.agenda, HttpModel.GET, params);
            response.replace("'", "''");

			Log.d("schedule", "Response: " + response);

			// Gson builds a separate Schedule from the JSON; the underscore naming policy leaves
			// the field names fav_ssn, fav_sub and own_ssn unchanged as JSON keys. Nothing in this
			// instance changes before the block below.
			Schedule schedule = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(response, Schedule.class);
			// Runs off the UI thread: a reload there must not interleave with replacing and saving.
			synchronized (this) {
				fav_ssn = schedule.getSessions();
				fav_sub = schedule.getSubmissions();
				own_ssn = schedule.getOwnSubmissions();

				saveToDb(ctx);
			}

			return true;
		} catch (Exception e) {
			Log.e("AddToSchedule", "error fetching schedule: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Rewrites the table in full from the lists, so afterwards it holds exactly the current
	 * favourites.
	 */
	public synchronized void saveToDb(Context ctx) {
		DataBaseManager dbManager = new DataBaseManager(ctx);
		SQLiteDatabase db = dbManager.getWritableDatabase();
		db.delete("my_schedule", null, null);

		for (Integer uid : fav_ssn) {
			ContentValues values = new ContentValues();
			values.put("fav_id", uid);
			values.put("fav_type", "s");
			db.insert("my_schedule", null, values);
		}

		for (Submission s : fav_sub) {
			ContentValues values = new ContentValues();
			values.put("fav_id", s.sub_id);
			values.put("fav_type", "a");
			// A null role leaves role_uid empty, which the coalesce(role_uid,0) = 0 test in
			// getScheduleData treats as no role.
			if (s.r_uid != null) {
				values.put("role_uid", s.r_uid);
			}
			db.insert("my_schedule", null, values);
		}

        for (OwnSubmission own : own_ssn) {
            ContentValues values = new ContentValues();
            // Own entries carry no server id, so fav_id is stored as 0.
            values.put("fav_id", 0);
            values.put("fav_type", "o");
            values.put("name", own.getName());
            values.put("desc", own.getDescription());
            values.put("start_date", own.getStart_date());
            values.put("start_time", own.getStart_time());
            values.put("end_time", own.getEnd_time());
            try {
                // insertOrThrow inside try means a failing own entry is logged and the remaining
                // entries are still saved.
                db.insertOrThrow("my_schedule", null, values);
            } catch (Exception e) {
                Log.e("schedule", "error saving own submission", e);
            }
        }

		dbManager.close();
		db.close();
	}

	public List<MyScheduleModel> getScheduleData(Context ctx) {

		DataBaseManager dbManager = new DataBaseManager(ctx);
		SQLiteDatabase db = dbManager.getWritableDatabase();

		// Three unioned parts: favourited abstracts without a role; favourited abstracts with a
		// role, named by the participant's s_title or else the session name; and favourited
		// sessions, with sequence 0 and null abstract columns. Ordering by date, start time and
		// sequence puts a session row ahead of abstracts that share its time.
		String query = "SELECT distinct t1.ssn_id, t1.name as session_name, t3.title as name, t1.date, t3.start_time, t3.end_time, t3.room, t1.sub_included, t1.description, t3.seq as sequence, t3.abstract_id, t3.sub_type, t3.type, t3.poster_seq " +
				"FROM sessions as t1,  my_schedule as t2, abstracts as t3 " +
				"where t1.ssn_id = t3.ssn_id and t3.abstract_id= t2.fav_id and t2.fav_type='a' and coalesce(t2.role_uid,0) = 0 " +
				"union " +
				"SELECT distinct t1.ssn_id, t1.name as session_name, coalesce(t4.s_title, t1.name) as name, t1.date, t3.start_time, t3.end_time, t3.room, t1.sub_included, t1.description, t4.seq as sequence, t3.abstract_id, t3.sub_type, t3.type, t3.poster_seq " +
				"FROM sessions as t1 " +
				" inner join abstracts t3 on t1.ssn_id=t3.ssn_id " +
				"inner join  my_schedule t2 on t2.fav_type='a' and t2.fav_id=t3.abstract_id " +
				"inner join participants t4 on t2.role_uid=t4.role_uid and t4.abstract_id=t3.abstract_id " +
				"union " +
				"SELECT distinct t1.ssn_id, t1.name as session_name, t1.name, t1.date, t1.start_time, t1.end_time, t1.room, t1.sub_included, t1.description, 0 as sequence, null, null, null, null " +
				"FROM sessions as t1,  my_schedule as t2 " +
				"where t1.ssn_id = t2.fav_id and t2.fav_type='s' " +
				"order by t1.date, t1.start_time, sequence";
		Cursor cursor = db.rawQuery(query, null);
		List<MyScheduleModel> myScheduleModels = new ArrayList<MyScheduleModel>();
		if (cursor.moveToFirst()) {
			do {
				// Column indexes follow the select order; indexes 9, 11 and 12 are not read.
				Integer sessionId = cursor.getInt(0);
				String sessionName = cursor.getString(1);
				String name = cursor.getString(2);
				String date = cursor.getString(3);
				String startTime = cursor.getString(4);
				String endTime = cursor.getString(5);
				String room = cursor.getString(6);
				Boolean subIncluded = (cursor.getInt(7) == 1);
				String description = cursor.getString(8);
				Integer abstractId = cursor.getInt(10);
				String posterSeq = cursor.getString(13);

                // a zero start/end time is replaced by the session's start/end time, read once
                boolean zeroStart = !startTime.isEmpty() && (int) Double.parseDouble(startTime) == 0;
                // Times are parsed as doubles, so "0" and "0.0" both count as zero; an empty time
                // is left unchanged and never triggers the session lookup.
                boolean zeroEnd = !endTime.isEmpty() && (int) Double.parseDouble(endTime) == 0;
                if (zeroStart || zeroEnd) {
                    SessionsModel session = SessionQuery.getById(ctx, sessionId);
                    if (zeroStart) {
                        startTime = String.valueOf(session.getStartTime());
                    }
                    if (zeroEnd) {
                        endTime = String.valueOf(session.getEndTime());
                    }
                }

				MyScheduleModel myScheduleModel = new MyScheduleModel();
				myScheduleModel.setSessionId(sessionId);
				myScheduleModel.setSessionName(sessionName);
				myScheduleModel.setName(name);
				myScheduleModel.setDate(date);
				myScheduleModel.setStartTime(startTime);
				myScheduleModel.setEndTime(endTime);
				myScheduleModel.setRoom(room);
				myScheduleModel.setDescription(description);
				myScheduleModel.setAbstractId(abstractId);
				myScheduleModel.setPosterSeq(posterSeq);
				myScheduleModel.setSubIncluded(subIncluded);

				myScheduleModels.add(myScheduleModel);
			} while (cursor.moveToNext());
		}

		cursor.close();
		dbManager.close();
		db.close();
		return myScheduleModels;
	}
}
