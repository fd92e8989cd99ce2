/*
 * Reads and writes single string, long and int values in the app's default shared preferences. It
 * also has named wrappers for the login email, password, first and last name, affiliate id and
 * data version. Every write goes through one of the saveToPrefs overloads, which commit
 * synchronously. Every read goes through a getter with a default for a missing key. A key must be
 * read back with the same value type it was written with.
 */
package com.renviro.acnp2018.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	/**
	 * Key names under which the wrappers below store their values.
	 */
	public static final String PREFS_LAST_NOTIFICATION_KEY  = "__LAST_NOTIFICATION__";
	public static final String PREFS_LOGIN_EMAIL_KEY        = "__EMAIL__";
	public static final String PREFS_LOGIN_PASSWORD_KEY     = "__PASSWORD__";
	public static final String PREFS_LOGIN_FNAME_KEY        = "__FNAME__";
	public static final String PREFS_LOGIN_LNAME_KEY        = "__LNAME__";
	public static final String PREFS_LOGIN_AFFID_KEY        = "__AFFID__";
	public static final String PREFS_DATA_VERSION 			= "__DATA_VERSION__";

	public static void saveToPrefs(Context ctx, String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes before returning, so a read made right after sees the new value.
		editor.commit();
	}

    /**
     * value is unboxed by putLong, so it must not be null.
     */
    public static void saveToPrefs(Context ctx, String key, Long value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveToPrefs(Context ctx, String key, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * defaultValue is unboxed too and must not be null; it is returned when the key is missing.
     */
    public static Long getLongFromPrefs(Context ctx, String key, Long defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getLong(key, defaultValue);
    }

	/**
	 * A missing key gives an empty string rather than null, so the string getters below return ""
	 * when nothing was saved.
	 */
	public static String getFromPrefs(Context ctx, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		return settings.getString(key, "");
	}

    public static int getIntFromPrefs(Context ctx, String key, int defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt(key, defaultValue);
    }

	public static String getEmail(Context ctx) {
		return getFromPrefs(ctx, PREFS_LOGIN_EMAIL_KEY);
	}

	public static void saveEmail(Context ctx, String value) {
		saveToPrefs(ctx, PREFS_LOGIN_EMAIL_KEY, value);
	}

	public static String getPassword(Context ctx) {
		return getFromPrefs(ctx, PREFS_LOGIN_PASSWORD_KEY);
	}

	public static void savePassword(Context ctx, String value) {
		saveToPrefs(ctx, PREFS_LOGIN_PASSWORD_KEY, value);
	}

	public static String getFirstName(Context ctx) {
		return getFromPrefs(ctx, PREFS_LOGIN_FNAME_KEY);
	}

	public static void saveFirstName(Context ctx, String value) {
		saveToPrefs(ctx, PREFS_LOGIN_FNAME_KEY, value);
	}

	public static String getLastName(Context ctx) {
		return getFromPrefs(ctx, PREFS_LOGIN_LNAME_KEY);
	}

	public static void saveLastName(Context ctx, String value) {
		saveToPrefs(ctx, PREFS_LOGIN_LNAME_KEY, value);
	}

	/**
	 * -1 means no affiliate id was saved; Schedule sends it to the server unchanged.
	 */
	public static int getAffId(Context ctx) {
		return getIntFromPrefs(ctx, PREFS_LOGIN_AFFID_KEY, -1);
	}

	public static void saveAffId(Context ctx, int value) {
		saveToPrefs(ctx, PREFS_LOGIN_AFFID_KEY, value);
	}

	/**
	 * Returns 0 when no data version has been saved.
	 */
	public static int getDataVersion(Context ctx) {
		return getIntFromPrefs(ctx, PREFS_DATA_VERSION, 0);
    }

	public static void saveDataVersion(Context ctx, int value) {
		saveToPrefs(ctx, PREFS_DATA_VERSION, value);
    }
}
