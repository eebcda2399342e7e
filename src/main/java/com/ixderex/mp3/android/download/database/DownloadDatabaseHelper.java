/*
 * Keeps one SQLite database with a single download table and offers content-provider-style query,
 * insert, update and delete methods that pick their action from a URI. The static UriMatcher turns
 * the table URI into DOWNLOAD_ITEMS and the table URI plus a numeric row id into DOWNLOAD_ITEM_ID.
 * Each method matches the URI, then opens the database through SQLiteOpenHelper, which runs
 * onCreate or onUpgrade on first open. Inserts, deletes and id-based updates then notify the
 * ContentResolver of the stored static context. That context comes from the first getInstance
 * call, which also fixes the file name and version.
 */
package com.ixderex.mp3.android.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixderex.mp3.android.download.database.TingMp3DB.DownloadItemColumns;
import com.ixderex.mp3.android.utils.MyLogger;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "TingMp3DB.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_DOWNLOAD = "download";
    
    public static final int DOWNLOAD_ITEMS = 4;
    public static final int DOWNLOAD_ITEM_ID = 5;
    
    private static final UriMatcher uriMatcher;

    static {
        // A URI that matches nothing yields -1, which lands in each method's default branch or
        // matches no case.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("TingMp3", "download", 4);
        uriMatcher.addURI("TingMp3", "download/#", 5);
    }
    
	/**
	 * Passes no cursor factory, so the default SQLite cursors are used; the constructor also sets
	 * the static context shared by every instance method.
	 */
	private DownloadDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	private static DownloadDatabaseHelper instance = null;
	private static Context context;
	MyLogger logger = MyLogger.getLogger("DownloadDatabaseHelper");
	
	/**
	 * Lazy singleton under the class lock; name and version take effect only on the first call,
	 * and later calls get the same helper whatever they pass.
	 */
	public static synchronized DownloadDatabaseHelper getInstance(Context context,String name,int version){
		if(instance == null){
			instance = new DownloadDatabaseHelper(context, name, version);
		}
		
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.d("+++DatabaseHelper create new database!!!");
		
		createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the download table and builds it again, so every stored
		// download row is lost.
		logger.d("+++updateDatabase,fromVersion:"+oldVersion+",toVersion:"+newVersion);
		try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        } catch (SQLException ex) {
        	logger.d("++++ouldn't drop table in downloads database");
            // Rethrown after logging so a failed drop aborts the upgrade instead of going on to
            // create the table.
            throw ex;
        }
		
        createTable(db);
	}
	
	/**
	 * Column names here must match the DownloadItemColumns constants that callers use in
	 * selections and ContentValues.
	 */
	private void createTable(SQLiteDatabase database) {
        try {
            // IF NOT EXISTS makes a repeat call on an existing table do nothing.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + "("
                    + " _id INTEGER PRIMARY KEY,"
                    /** The absolute path of the download.<P>Type: TEXT</P> */
                    + "_data TEXT ,"
                    
                    /** The song download url.<P>Type: TEXT</P> */
                    + "url TEXT , "
                    
                    /** A md5 String represents the song download url.<P>Type: TEXT</P> */
                    + "url_md TEXT ,"
                    
                    /** The singer image url.<P>Type: TEXT</P> */
                    + "singer_img TEXT,"
                    
                    /** The lyric download url.<P>Type: TEXT</P> */
                    + "lyric_url TEXT , "
                    
                    + "track_title TEXT,"
                    + "artist TEXT,"
                    + "album TEXST,"
                    
                    /** The file type. <P>Type: INTEGER</P> */
                    + "file_type INTEGER , "

                    /** The file extension.<P>Type: TEXT</P> */
                    + "postfix TEXT ,"

                    /** The total size to download in byte.<P>Type: INTEGER</P> */
                    + "total_bytes INTEGER,"

                    /** The downloaded size in byte.<P>Type: INTEGER</P> */
                    + "current_bytes INTEGER, "

                    /** Save path of this file. */
                    + "save_path TEXT ,"

                    /** File name saved. */
                    + "save_name TEXT,"
                    
                    /** File name. */
                    + "file_name TEXT,"                
                    
                    /** Visibility of the download */
                    + "visibility INTEGER,"
                    
                    /** Control for allowing pause actions. */
                    + "control INTEGER,"

                    /** The last download status for this download. <P>Type: INTEGER</P> */
                    + "status INTEGER,"

                    /** Time added. <P>Type: INTEGER</P> */
                    + "added_time INTEGER,"

                    /** Last modification time. <P>Type: INTEGER</P> */
                    + "last_mod INTEGER ,"

                    /** Is media scanned by MediaScanner. */
                    + "scanned INTEGER ,"
                    
                    /** Song id*/
                    + "song_id INTEGER"
                    + ");");
        } catch (SQLException ex) {
        	logger.d("++++couldn't create table in downloads database");
            throw ex;
        }
    }
	
	/**
	 * Lets the query result still report CrossProcessCursor, which a plain CursorWrapper does not
	 * implement.
	 */
	final class CrossProcessCursorWrapper extends CursorWrapper
        implements CrossProcessCursor {

        private CrossProcessCursor delegate;

        public CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            // The cast throws ClassCastException for a cursor that does not implement
            // CrossProcessCursor; the windowed SQLite cursor from SQLiteQueryBuilder does.
            delegate = (CrossProcessCursor) cursor;
        }

        @Override
        public final void fillWindow(int pos, android.database.CursorWindow window) {
            delegate.fillWindow(pos, window);
        }

        @Override
        public final CursorWindow getWindow() {
            return delegate.getWindow();
        }

        @Override
        public final boolean onMove(int oldPosition, int newPosition) {
            return delegate.onMove(oldPosition, newPosition);
        }
    }

	/**
	 * Only the whole-table URI is served; a row-id URI or an unknown URI returns null, as does a
	 * null database.
	 */
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {
		Cursor qc = null;
		int table = uriMatcher.match(url);
		logger.d("+++query,url:"+url+",table:"+table);
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		if(db != null){
			url.getQueryParameter("limit");
			
			switch (table) {
			case DOWNLOAD_ITEMS:
				String order;
                if (sort != null && sort.length() != 0) {
                     order = sort;
                } else {
                    // A null or empty sort lists the newest downloads first by added_time.
                    order = DownloadItemColumns.ADDED_TIME + " DESC";
                }
				qb.setTables(TABLE_DOWNLOAD);
				qc = qb.query(db, projectionIn, selection, selectionArgs, null, null, order, null);
				if(qc != null){
					qc = new CrossProcessCursorWrapper(qc);
				}
				break;
			default:
				logger.d("++unknown uri!");
			}
		}
		return qc;
	}

	/**
	 * The row URI is already notified inside insertInternal, so a successful insert notifies
	 * observers of both the row URI and the table URI.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
        Uri returnUri = this.insertInternal(uri, initialValues);
        if (returnUri != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return returnUri;
    }
	
	/**
	 * Any exception is printed and swallowed, so callers see only a null result; a URI other than
	 * the table URI also gives null.
	 */
	private Uri insertInternal(Uri uri, ContentValues initialValues) {
        Uri returnUri = null;
        try {
	        int match = uriMatcher.match(uri);
	        logger.d("+++insertInternal,uri:"+uri+",match:"+match);
	        SQLiteDatabase db = getWritableDatabase();
	        long rowID;
	        switch (match) {
	        	case DOWNLOAD_ITEMS:
	                System.currentTimeMillis();
	                
	                rowID = db.insert(TABLE_DOWNLOAD, "", initialValues);
	                if (rowID > 0) {
	                    returnUri = Uri.parse(TingMp3DB.DownloadItemColumns.getContentUri().toString() + "/" + rowID);
	                    context.getContentResolver().notifyChange(returnUri, null);
	                    logger.d("+++insert DOWNLOAD_ITEMS,newUri:"+returnUri);
	                    
	                }
	                break;
	            default:
	                break;
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return returnUri;
	}
	
	public int update(Uri uri, ContentValues initialValues, String userWhere,
            String[] whereArgs) {
		int count = 0;
		String mywhere = "";
		int table = uriMatcher.match(uri);
		logger.d("+++update,uri:"+uri+",match:"+table);
		SQLiteDatabase db = getWritableDatabase();
		
		
		switch (table) {
			case DOWNLOAD_ITEMS:
				// Empty values skip the call and leave the count at 0; this branch sends no change
				// notification.
				if (initialValues.size() > 0) {
					try {
						count = db.update(TABLE_DOWNLOAD, initialValues,
								userWhere, whereArgs);
					} catch (Exception e) {
						// update failures are ignored; count stays 0
					}
				}
				break;
			
			case DOWNLOAD_ITEM_ID:
				mywhere = DownloadItemColumns._ID + " = "
		                + Long.parseLong(uri.getPathSegments().get(1));
				if(initialValues.size()>0){
					logger.d("+++DOWNLOAD_ITEM_ID,update ,mywhere:" + mywhere);
					count = db.update(TABLE_DOWNLOAD, initialValues, mywhere,
						null);
				} else {
					count = 0;
				}
				// notify The content has changed.
				context.getContentResolver().notifyChange(uri,null);
				break;
			default:
				logger.d("++unknown uri!");
		}
		return count;
	}
	
	/**
	 * Only the table URI deletes rows; any other URI returns 0 and sends no notification.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		int table = uriMatcher.match(uri);
		logger.d("+++delete,uri:"+uri);
		SQLiteDatabase db = getWritableDatabase();
		
		switch(table){
		case DOWNLOAD_ITEMS: 
			// The caller's clause picks the rows, so a null where removes the whole table;
			// observers are notified even when the count is 0.
			count = db.delete(TABLE_DOWNLOAD, where, whereArgs);
			context.getContentResolver().notifyChange(uri, null);
			break;
		}
		return count;
	}
	

}
