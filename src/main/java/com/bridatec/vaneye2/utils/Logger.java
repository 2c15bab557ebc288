/*
 * Thin wrappers that pass a tag and a message straight to Android's Log at info and error level.
 */
package com.bridatec.vaneye2.utils;

import android.util.Log;

/**
 * The app's log lines.
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
