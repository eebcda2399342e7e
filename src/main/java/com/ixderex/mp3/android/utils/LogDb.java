/*
 * Keeps log rows in the logdatas table of a SQLite database: adding rows, reading the action and
 * log_data columns of every row, and deleting all rows.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.LogDatabaseHelper;

public class LogDb {
	private static SQLiteDatabase database;
	private static String dbName = "baidu_log";
	
	public static long insertLog(Context context, ContentValues values) {
		return getDatabase(context).insert("logdatas", null, values);
	}
	
	public static Cursor queryAllLog(Context context) {
		return getDatabase(context).query("logdatas", new String[]{"action", "log_data"}, null, null, null, null, null);
	}
	
	public static void clearLog(Context context) {
		getDatabase(context).execSQL("delete from logdatas");
	}

	/**
	 * Opens the database through LogDatabaseHelper on first use, and again whenever the cached one
	 * has been closed; every method here goes through this.
	 */
	private static SQLiteDatabase getDatabase(Context context){
		if (database == null || !database.isOpen()) {
			database = new LogDatabaseHelper(context, dbName).getWritableDatabase();
		}
		return database;
	}
}
