/*
 * Opens the SQLite database MessagePush.db at version 1. On first creation it builds PushTable,
 * with linkageId, epId, dpId and description columns, and ModeTb, which pairs a linkageId with a
 * modeId.
 */
package com.bridatec.vaneye2.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "MessagePush.db";
	private static final int version = 1;
	/*消息推送表*/
	public static final String PushTb = "PushTable";
	/*消息推送的模式表*/
	public static final String ModeTb = "ModeTb";
	
	public MsgDataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}
	/**
	 * Lets a caller pick the file name, cursor factory and version instead of the defaults.
	 */
	public MsgDataBaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database file is new, so both tables are
		// created together.
		String sql = "create table "+PushTb+"(linkageId int,epId varchar(64),dpId int,description varchar(64));" ;
		db.execSQL(sql);
		sql = "create table "+ModeTb+"(linkageId int,modeId int);" ;
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
