package com.bridatec.datasdk.utils;

public class DataConstants {

	// ep status
	public static final boolean EP_STATUS_ONLINE = true;
	/**
	 * Online and offline states are plain booleans, so a status check is a true or false test.
	 */
	public static final boolean EP_STATUS_OFFLINE = false;

	// dp type & mode
	public static final String DP_TYPE_RADIO = "radio";
	public static final String DP_TYPE_BOOLEAN = "boolean";
	public static final String DP_TYPE_OBJECT = "obj";
	public static final String DP_TYPE_VALUE = "value";
	public static final String DP_TYPE_RAW = "raw";
	public static final String DP_MODE_READONLY = "ro";
	public static final String DP_MODE_READWRITE = "rw";

	// intent extras key constants
	public static final String EXTRA_EPID = "ep_id";
	public static final String EXTRA_DPID = "dp_id";
	/**
	 * These keys use underscores; PushConstantDef uses "epid" and "dpid" with none, so the two
	 * sets do not match.
	 */
	public static final String EXTRA_APPID = "app_id"; // String

	// PUSH message arrived action:
	public final static String PUSH_TYPE_COMMAND = "push-command";
	/**
	 * Same values as PushConstantDef.PUSH_TYPE_COMMAND and PUSH_TYPE_WARNING; keep both in step.
	 */
	public final static String PUSH_TYPE_WARNING = "push-warning";
	
}
