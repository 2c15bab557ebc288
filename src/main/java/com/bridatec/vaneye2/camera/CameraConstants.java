/*
 * Table and column names for camera_table, shared by CameraDBHelper and CameraAccessor, which
 * implement this interface.
 */
package com.bridatec.vaneye2.camera;

/**
 * 
 * 监控 db
 * 
 * 
 */
public interface CameraConstants {

	// database table name
	public static final String CAMERA_TABLE = "camera_table";

	// database columns
	public static final String CAMERA_EPID = "epid";
	public static final String CAMERA_DPID = "dpid";
	public static final String CAMERA_DPNAME = "dpname";
	public static final String CAMERA_DATE = "date";
	public static final String RECORD_DATE = "recorddate";
	public static final String CAMERA_FILE_PATH = "filepath";
	public static final String CAMERA_THUMBNAIL = "thumbnail";

}
