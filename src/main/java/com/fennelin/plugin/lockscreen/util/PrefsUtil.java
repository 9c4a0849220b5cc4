/*
 * Static access to the single SP_LockScreen preference file through the application context held
 * by AppConfig. Every put opens an editor and commits at once. Every get reads with a default:
 * null for strings, false for booleans, or the caller's value.
 */
package com.fennelin.plugin.lockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ls.common.AppConfig;

public class PrefsUtil {

	private static Context getAppContext() {
		return AppConfig.getContext();
	}

	public static SharedPreferences getPrefs() {
		// Fetched again on each call, so each put and get goes through a fresh lookup of the same
		// named file.
		return getAppContext().getSharedPreferences("SP_LockScreen",
				Context.MODE_APPEND);
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		// commit writes on the calling thread and waits, so the value is stored before the method
		// returns.
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }


	public static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static boolean getBoolean(String key) {
		return getPrefs().getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

}
