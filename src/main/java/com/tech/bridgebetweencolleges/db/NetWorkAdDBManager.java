/*
 * Defines a NetWork_Ad table of id, title, path and content text in the shared Bridge.db file and
 * lists its rows newest first; the class itself has no insert or delete.
 */
package com.tech.bridgebetweencolleges.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetWorkAdDBManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Bridge.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "NetWork_Ad";

	public static final String AD_ID = "_id";

	public static final String AD_TITLE = "title";
	public static final String AD_PATH = "path";
	public static final String AD_CONTENT = "content";

	public NetWorkAdDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER 数据类型 primary key 关键字 autoincrement 自动增加
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ AD_ID
				+ " INTEGER primary key autoincrement,  "
				+ AD_TITLE + " text" + "," + AD_PATH
				+ " text"+","+AD_CONTENT+" text)";
		// This CREATE has no IF NOT EXISTS and no onOpen calls it, so it runs only when
		// SQLiteOpenHelper creates the file or after the drop in onUpgrade.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor select() {
		// 获取可读数据库
		SQLiteDatabase db = this.getReadableDatabase();
		// 查询tableName中的所有数据
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				" _id desc", null);
		// The caller owns the cursor and must close it; the database stays open.
		return cursor;
	}
}
