/*
 * Thin wrapper over the app's private preferences file. getInstance builds a new wrapper on every
 * call, and each wrapper goes through the application context, so no activity context is kept.
 */
package com.bridatec.datasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data SDK's saved settings (MQTT server, app type).
 */
public class SharedPreferencesUtils {

	private static final String NAME = "vane_data_sdk";

	private final SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtils getInstance(Context context) {
		return new SharedPreferencesUtils(context);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns, and the caller's
		// thread blocks until then.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}
}
