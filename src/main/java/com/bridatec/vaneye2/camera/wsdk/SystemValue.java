package com.bridatec.vaneye2.camera.wsdk;

/**
 * The camera the play screens show, set before they are opened.
 */
public class SystemValue {
	public static String deviceName = null;
	public static String deviceId = null;
}
