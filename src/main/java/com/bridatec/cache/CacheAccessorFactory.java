/*
 * Holds one shared database and accessor in static fields. open builds both only when no open
 * database exists, reusing the helper; close clears them, so getCacheAccessor returns null outside
 * an open/close pair.
 */
package com.bridatec.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CacheAccessorFactory {
	
	private static DBHelper dbOpenHelper;
	private static SQLiteDatabase db;
	private static CacheAccessor accessor = null;
	
	public static void open(Context context) {
		if(db == null || !db.isOpen()) {
			if(dbOpenHelper == null) {
				dbOpenHelper = new DBHelper(context);
			}
			db = dbOpenHelper.getReadableDatabase();
			accessor = new CacheAccessor(db);
		}
	}
	
	public static void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		accessor = null;
	}
	
	public static CacheAccessor getCacheAccessor() {
		return accessor;
	}
}
