/*
 * Keeps app-wide values in static fields that any screen can read or change at run time, so a new
 * SERVER value reaches every later call to dataServer().
 */
package com.bridatec.vaneye2.utils;

/**
 * App-wide constants: intent keys, the main page guide flag and the server setting.
 */
public class AppConstants {

	/** Intent extra: the device being added has a network cable. */
	public static final String HAS_LINE = "has_line";

	/** False while the main page guide is showing: the home list keeps its own popups back meanwhile. */
	public static boolean isDisplay = true;

	/** Host part of every server address the app names; the paths stay in the code that uses them. */
	public static String SERVER = "http://127.0.0.1:18080/";

	/** Data SDK base (cloud commands, data points). */
	public static String dataServer() {
		// Built anew on each call from whatever SERVER holds at that moment.
		return SERVER + "v2.1.10/";
	}
}
