/*
 * Creates the cache table with a text path as primary key, a text content column and an integer
 * date, so each path holds at most one entry.
 */
package com.bridatec.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database and creates its one table, a row per path.
 */
public class DBHelper extends SQLiteOpenHelper implements CacheConstant {

	private static final String DB_NAME = "vane_cache.db";

	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CACHE_TABLE + " (" + CACHE_PATH + " TEXT PRIMARY KEY, "
				+ CACHE_CONTENT + " TEXT, " + CACHE_DATE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with every cached row and then rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE);
		onCreate(db);
	}
}
