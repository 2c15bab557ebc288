/*
 * A singleton over one private preferences file, built from the application instance on first use.
 * saveData and getData pick the typed put and get from the runtime class of the value, so a key
 * must be read with a default of the type it was saved as; reading a key of another stored type
 * throws ClassCastException.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridatec.vaneye2.VaneyeApp;

/**
 * Settings the Wi-Fi configuration screens keep (last network name and password), stored by the
 * type of the default value.
 */
public class SharedPreferencesHelper {

	private static SharedPreferencesHelper instance;
	private final SharedPreferences sp;

	private SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences("vaneye_helper", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesHelper(VaneyeApp.getInstance());
		}
		return instance;
	}

	public void saveData(String key, Object data) {
		SharedPreferences.Editor editor = sp.edit();
		// Integer, Boolean, Long and Float keep their own type; anything else is saved as its
		// toString text, so a Double 1.5 is stored as the string "1.5", and null goes through
		// putString as null.
		if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else {
			editor.putString(key, data == null ? null : data.toString());
		}
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public Object getData(String key, Object defValue) {
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		// Any other default, null included, is read as a string; a default that is not a String,
		// such as a Double, throws ClassCastException at the cast.
		return sp.getString(key, (String) defValue);
	}
}
