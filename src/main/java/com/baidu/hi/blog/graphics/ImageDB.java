/*
 * Stores bitmaps as JPEG blobs in SQLite, keyed by a unique name. The helper creates the default
 * image table on first open, and createDbTable can add more. The getImage, hasImage and saveImage
 * overloads take a table name or fall back to that default. SQLite errors are logged and turned
 * into a null bitmap, false or a skipped save.
 */
package com.baidu.hi.blog.graphics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.hi.blog.log.Logger;

import java.io.ByteArrayOutputStream;

public class ImageDB {
	
	private static final String IMAGE_DATABASE_TABLE = "image";
	private static final int IMAGE_DATABASE_VERSION = 1;
	private static final String IMAGE_DATABASE_NAME = "image.db";
	
	private DatabaseHelper helper;
	
	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createDbTable(db, IMAGE_DATABASE_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	public ImageDB(Context context) {
		helper = new DatabaseHelper(context, IMAGE_DATABASE_NAME,
				IMAGE_DATABASE_VERSION);
	}
	
	/**
	 * The unique index on name lets REPLACE in saveImage overwrite the row of an existing name.
	 * Any SQLiteException, such as one for a table that already exists, is logged and ignored.
	 */
	public void createDbTable(SQLiteDatabase db, String table) {
		try {
			String createSql = "CREATE TABLE "
					+ table
					+ "(  _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, body BLOB);";
			db.execSQL(createSql);
			String indexSql = "CREATE UNIQUE INDEX uid ON " + table + "(name)";
			db.execSQL(indexSql);
		} catch (SQLiteException e) {
			// 创建表出错的时候忽略
			Logger.d("create table error");
		}
	}
	
	public void createDbTable(String table) {
		SQLiteDatabase db = helper.getWritableDatabase();
		createDbTable(db, table);
	}
	
	public void close() {
		helper.close();
	}
	
	/**
	 * Decodes the blob from the first matching row and returns null when no row matches or the
	 * query fails.
	 */
	public Bitmap getImage(String table, String name) {
		Bitmap bitmap = null;
		try {
			String sql = "select body from " + table + " where name=?";
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { name });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				byte[] array = cursor.getBlob(0);
				bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
			}
			cursor.close();
		} catch (SQLiteException e) {
			Logger.d("get image rawQuery fail");
		}
		return bitmap;
	}
	
	public Bitmap getImage(String name) {
		return getImage(IMAGE_DATABASE_TABLE, name);
	}
	
	/**
	 * Checks only whether a row exists, without decoding the blob.
	 */
	public boolean hasImage(String table, String name) {
		boolean bRet = false;
		try {
			String sql = "select body from " + table + " where name=?";
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { name });
			if (cursor.getCount() > 0) {
				bRet = true;
			}
			cursor.close();
		} catch (SQLiteException e) {
			Logger.d("get image rawQuery fail");
		}
		return bRet;
	}
	
	public boolean hasImage(String name) {
		return hasImage(IMAGE_DATABASE_TABLE, name);
	}
	
	/**
	 * Compresses at JPEG quality 80 before writing, so stored images are lossy and lose any alpha
	 * channel. A null image throws before anything is written.
	 */
	public void saveImage(String table, String name, Bitmap image) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "REPLACE INTO " + table + "(name, body) values(?, ?)";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, out);
		final byte[] data = out.toByteArray();
		try {
			db.execSQL(sql, new Object[] { name, data });
		} catch (SQLiteException e) {
			Logger.d("save image execSQL fail");
		}
	}
	
	public void saveImage(String name, Bitmap bitmap) {
		saveImage(IMAGE_DATABASE_TABLE, name, bitmap);
	}
}
