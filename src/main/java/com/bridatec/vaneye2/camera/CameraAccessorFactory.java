/*
 * Holds one static database handle and the accessor bound to it. open builds both only when none
 * is held or the held one is closed. close releases both, so getVideoAccessor returns null before
 * open or after close.
 */
package com.bridatec.vaneye2.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CameraAccessorFactory {

	// for db
	private static SQLiteDatabase extraDB;

	// accessor bound to the open database
	private static CameraAccessor accessor;

	public static CameraAccessor getVideoAccessor() {
		return accessor;
	}

	/**
	 * 打开数据库
	 * @param context
	 */
	public static void open(Context context) {
		if (null == extraDB || (null != extraDB && (!extraDB.isOpen()))) {
			CameraDBHelper helper = new CameraDBHelper(context);
			extraDB = helper.getReadableDatabase();
			accessor = new CameraAccessor(extraDB);
		}
	}

	/**
	 * 关闭数据库
	 */
	public static void close() {
		if (null != extraDB && extraDB.isOpen()) {
			extraDB.close();
			extraDB = null;
		}
		accessor = null;
	}

}
