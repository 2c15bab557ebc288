/*
 * getVersion logs the version at info level on every call and then returns the constant.
 */
package com.bridatec.configsdk;

import android.util.Log;

/**
 * Version of the config SDK, logged once when ConfigService loads.
 */
public final class Version {

	public static final String VERSION = "1.0";

	public static String getVersion() {
		Log.i("VaneConfigSdk", "config sdk version " + VERSION);
		return VERSION;
	}
}
