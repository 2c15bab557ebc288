/*
 * Holds the SDK version text; every getVersion call writes it to the Android info log and then
 * returns it.
 */
package com.bridatec.datasdk.api;

import android.util.Log;

/**
 * Version of the data SDK, logged once when the client class loads.
 */
public final class Version {

	public static final String VERSION = "2.1.10";

	public static String getVersion() {
		Log.i("VaneDataSdk", "data sdk version " + VERSION);
		return VERSION;
	}
}
