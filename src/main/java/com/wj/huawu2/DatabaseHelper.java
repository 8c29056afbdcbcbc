/*
 * Opens the app's local SQLite database under the name the caller gives. On first creation it
 * makes two tables: one of integer-keyed text rows, and one mapping a name to a time stored as
 * text.
 */
package com.wj.huawu2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*********************************************************************************
 * 类名：DatabaseHelper
 * 功能：本地数据库，保存关注的楼盘(myattention)和客户跟踪的时间(trackcustomer)
 ********************************************************************************/
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so an installed
	 * database keeps its tables as first made.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE myattention (id INTEGER PRIMARY KEY, houseids TEXT)");
		// name is the primary key, so a plain insert of a second row with the same name is
		// refused.
		db.execSQL("CREATE TABLE trackcustomer (name TEXT PRIMARY KEY, utime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
