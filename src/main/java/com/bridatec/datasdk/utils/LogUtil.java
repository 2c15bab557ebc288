/*
 * Logging switch shared by the whole process. Debug and info messages reach Android's log only
 * after setLogEnable(true), while error messages are written whether logging is on or off.
 */
package com.bridatec.datasdk.utils;

import android.util.Log;

/**
 * Log output of the data SDK; errors are always written, the rest only when logging is on.
 */
public class LogUtil {

	private static boolean logEnable = false;

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public static void d(String tag, String msg) {
		if (logEnable) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logEnable) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
