/*
 * Opens the vane.db database at version 1 and creates camera_table the first time the database
 * file is created. onCreate runs only for a new file, so the table definition here never reaches
 * an existing database; onUpgrade does nothing.
 */
package com.bridatec.vaneye2.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CameraDBHelper extends SQLiteOpenHelper implements CameraConstants{

	private static final String DB_NAME = "vane.db";
	/**
	 * Raising this triggers onUpgrade, which currently leaves the schema as it is.
	 */
	private static final int DB_VERSION = 1;

	public CameraDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		init_video_db(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 初始化监控图片或者视频数据库
	 * @param db
	 */
	private void init_video_db(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(CAMERA_TABLE);
		// Column order: epid, dpid, dpname, date, recorddate, thumbnail, filepath; only dpid is
		// INTEGER.
		sql.append("(").append(CAMERA_EPID).append(" VARCHAR, ")
				.append(CAMERA_DPID).append(" INTEGER, ").append(CAMERA_DPNAME)
				.append(" VARCHAR, ").append(CAMERA_DATE).append(" VARCHAR, ")
				.append(RECORD_DATE).append(" VARCHAR, ")
				.append(CAMERA_THUMBNAIL).append(" VARCHAR, ")
				.append(CAMERA_FILE_PATH).append(" VARCHAR").append(")");
		db.execSQL(sql.toString());
	}
}
