/*
 * Stores text content in a SQLite cache table keyed by path, with a write time. The accessor only
 * uses a database handle it is given and never opens or closes it.
 */
package com.bridatec.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class CacheAccessor implements CacheConstant {
	
	private SQLiteDatabase db;
	
	public CacheAccessor(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Empty path or content is ignored. replace deletes any row that conflicts on a unique key and
	 * then inserts this one; the date is milliseconds since the epoch.
	 */
	synchronized public void cacheUpdate(String path, String content) {
		if(TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) return;
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		cv.put(CACHE_PATH, path);
		cv.put(CACHE_CONTENT, content);
		cv.put(CACHE_DATE, System.currentTimeMillis());
		db.replace(CACHE_TABLE, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	synchronized public boolean dataDelete(String path) {
		if(TextUtils.isEmpty(path)) return false;
		// Returns true when at least one row with this path was removed.
		int row = db.delete(CACHE_TABLE, CACHE_PATH + "=?", new String[]{path});
		if(row > 0) return true;
		else return false;
	}
	
	public String cacheQuery(String path) {
		String data = null;
		Cursor cursor = db.query(CACHE_TABLE, new String[]{CACHE_PATH, CACHE_CONTENT}, CACHE_PATH+"=?", new String[]{path}, null, null, null);
		try {
			// Only the first matching row is read; with no match the method returns null.
			if(cursor != null && cursor.moveToFirst()) {
				data = cursor.getString(cursor.getColumnIndex(CACHE_CONTENT));
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return data;
	}
}
