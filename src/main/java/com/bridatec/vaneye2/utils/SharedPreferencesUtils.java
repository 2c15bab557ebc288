/*
 * A singleton over one private preferences file with typed getters and savers. The first caller's
 * context creates the instance, and later contexts are ignored.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value settings (server address, cities, list flags, screen size).
 */
public class SharedPreferencesUtils {

	private static SharedPreferencesUtils instance;
	private final SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		// Only the application context is kept, so the singleton holds no activity after that
		// activity ends.
		sp = context.getApplicationContext().getSharedPreferences("vaneye_settings", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtils(context);
		}
		return instance;
	}

	public String getString(String key) {
		// A missing key reads as the empty string here; the one-argument getBoolean defaults to
		// false and getInt to 0.
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit blocks until the value is written.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}
}
