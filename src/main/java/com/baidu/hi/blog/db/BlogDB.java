/*
 * Caches blog data from JSON responses in a local SQLite database and reads it back as JSON. Each
 * save method copies a few key fields of an incoming JSONObject into indexed columns and stores
 * the whole object as text in a json column. The query methods filter and order on those columns
 * and return the stored text, parsed again by queryJsonList. Feeds go to the feed table, one
 * user's posts to blog, comments to comment and user info to profile. The parse helpers turn
 * returned JSON into model objects by handing it to those model classes.
 */
package com.baidu.hi.blog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Comment;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogDB {
	/**
	 * Opens the database lazily: every read and write goes through getReadableDatabase or
	 * getWritableDatabase on it, and close releases it.
	 */
	private DatabaseHelper helper;
	/**
	 * Passed to the helper; because onUpgrade is empty, raising this value would leave the
	 * existing tables as they are.
	 */
	public static final int BLOG_DATABASE_VERSION = 1;
	public static final String BLOG_DATABASE_NAME = "blog.db";
	
	/**
	 * SQLiteOpenHelper calls onCreate only when blog.db does not yet exist, so these tables are
	 * built once per install.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id, post_time, cnt_id, portrait, json
			db.execSQL("CREATE TABLE feed( id INTEGER PRIMARY KEY, post_time INTEGER, " +
					"cnt_id TEXT, portrait TEXT, json TEXT);");
			db.execSQL("CREATE INDEX feed_index_idx ON feed(cnt_id, post_time, portrait);");
			
			db.execSQL("CREATE TABLE blog( id INTEGER PRIMARY KEY, post_time INTEGER, " +
					"cnt_id TEXT, portrait TEXT, json TEXT);");
			db.execSQL("CREATE INDEX blog_index_idx ON feed(cnt_id, post_time, portrait);");
			
			// id, time_stamp, cnt_id, json
			db.execSQL("CREATE TABLE comment( id TEXT PRIMARY KEY, time_stamp INTEGER, " +
					"cnt_id TEXT, json TEXT);");
			db.execSQL("CREATE INDEX comment_index_idx ON comment(time_stamp, cnt_id);");
			
			// Profiles are keyed by the portrait string, and user_name is indexed for lookup by
			// name.
			db.execSQL("CREATE TABLE profile( id TEXT PRIMARY KEY, user_name TEXT, json TEXT);");
			db.execSQL("CREATE INDEX profile_index_idx ON profile(user_name);");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
	public BlogDB(Context context) {
		helper = new DatabaseHelper(context, BLOG_DATABASE_NAME, BLOG_DATABASE_VERSION);
	}
	
	public Feed parseFeed(JSONObject json) throws JSONException {
		return Feed.parseFeed(json);
	}
	
	public List<Feed> parseFeeds(List<JSONObject> jlist) throws JSONException {
		List<Feed> feeds = new ArrayList<Feed>();
		for (JSONObject json : jlist) {
			feeds.add(parseFeed(json));
		}
		return feeds;
	}
	
	public Profile parseProfile(JSONObject json) throws JSONException {
		return Profile.parseProfile(json);
	}
	
	/**
	 * Throws JSONException before anything is written if qUserInfo, portrait or userName is
	 * missing.
	 */
	public void saveProfile(JSONObject json) throws JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		JSONObject user = json.getJSONObject("qUserInfo");
		Object params[] = {
				user.getString("portrait"),
				user.getString("userName"),
				json.toString()
		};
		// Removes any earlier row for this portrait before the new one is inserted.
		db.execSQL("delete from profile where id = ?", new Object[]{user.getString("portrait")});
		db.execSQL("replace into profile(id, user_name, json) values(?, ?, ?)", params);
	}
	
	/**
	 * Returns null both when no row matches and when the stored text fails to parse, because
	 * queryJsonList drops unparsable rows.
	 */
	public JSONObject getProfileByPortrait(String portrait) {
		String sql = "select json from profile where id = ? limit 1";
		String params[] = {portrait};
		List<JSONObject> jlist = queryJsonList(sql, params);
		Logger.d("size:" + jlist.size());
		return jlist.size() > 0 ? jlist.get(0) : null;
	}
	
	public JSONObject getProfileByName(String userName) {
		String sql = "select json from profile where user_name = ? limit 1";
		String params[] = {userName};
		List<JSONObject> jlist = queryJsonList(sql, params);
		Logger.d("size:" + jlist.size());
		return jlist.size() > 0 ? jlist.get(0) : null;
	}
	
	/**
	 * Key columns come from id, postedTime, object.id and actor.portrait, and a missing one throws
	 * before the write. A feed with an id already stored overwrites that row.
	 */
	public void saveFeed(JSONObject json) throws NumberFormatException, JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object params[] = {
				json.getLong("id"),
				json.getInt("postedTime"),
				json.getJSONObject("object").getString("id"),
				json.getJSONObject("actor").getString("portrait"),
				json.toString()
		};
		db.execSQL("replace into feed(id, post_time, cnt_id, portrait, json) values(?, ?, ?, ?, ?)", params);
	}
	
	/**
	 * Rewrites only the json text of every feed row whose cnt_id matches. The indexed columns keep
	 * their first saved values, and no row is added when none matches.
	 */
	public void updateFeed(JSONObject json, String cntId){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();  
        values.put("json", json.toString());
        db.update("feed", values, "cnt_id=?", new String[]{cntId});
	}
	
	/**
	 * Uses the same column mapping as saveFeed but writes to the blog table, which the ByUser
	 * queries read.
	 */
	public void saveUserFeed(JSONObject json) throws NumberFormatException, JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object params[] = {
				json.getLong("id"),
				json.getInt("postedTime"),
				json.getJSONObject("object").getString("id"),
				json.getJSONObject("actor").getString("portrait"),
				json.toString()
		};
		db.execSQL("replace into blog(id, post_time, cnt_id, portrait, json) values(?, ?, ?, ?, ?)", params);
	}
	
	public void updateUserFeed(JSONObject json, String cntId){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();  
        values.put("json", json.toString());
        db.update("blog", values, "cnt_id=?", new String[]{cntId});
	}
	
	/**
	 * Saves entries in array order with no transaction around the loop, so a malformed entry
	 * throws and leaves the entries before it saved.
	 */
	public void saveFeeds(JSONArray jlist) throws NumberFormatException, JSONException {
		for(int i = 0, n = jlist.length(); i < n; i++) {
			saveFeed(jlist.getJSONObject(i));
		}
	}
	
	public void saveUserFeeds(JSONArray jlist) throws NumberFormatException, JSONException {
		for(int i = 0, n = jlist.length(); i < n; i++) {
			saveUserFeed(jlist.getJSONObject(i));
		}
	}
	
	/**
	 * Links the comment to its content through the caller's cntId, not through a field in the
	 * json. A missing reply_id_enc or create_time throws before the write.
	 */
	public void saveCmt(JSONObject json, String cntId) throws NumberFormatException, JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		Object params[] = {
				json.getString("reply_id_enc"),
				json.getInt("create_time"),
				cntId,
				json.toString()
		};
		Logger.i("json=" + json);
		db.execSQL("replace into comment(id, time_stamp, cnt_id, json) values(?, ?, ?, ?)", params);
	}
	
	public void saveCmts(JSONArray jlist, String cntId) throws JSONException {
		for(int i = 0, n = jlist.length(); i < n; i++) {
			saveCmt(jlist.getJSONObject(i), cntId);
		}
	}
	
	/**
	 * Builds the comment list in the same order as the JSON list it is given.
	 */
	public List<Comment> parseCmts(List<JSONObject> jlist) throws JSONException {
		List<Comment> coms = new ArrayList<Comment>();
		for(JSONObject json : jlist) {
			coms.add(Comment.parseCmt(json));
		}
		return coms;
	}
	
	//获取之前的数据
	public List<JSONObject> getMoreFeeds(long minId, int limit) {
		// Pages back through older feeds. For example, minId 500 and limit 20 return up to 20 rows
		// with id below 500, newest post_time first.
		String sql = "select json from feed where id < ? order by post_time desc limit ?";
		String params[] = {minId + "", limit + ""};
		return queryJsonList(sql, params);
	}
	
	//获取之前的数据
	public List<JSONObject> getMoreFeedsByUser(long minId, int limit, String portrait) {
		String sql = "select json from blog where id < ? and portrait = ? order by post_time desc limit ?";
		String params[] = {minId + "", portrait, limit + ""};
		return queryJsonList(sql, params);
	}
	
	//获取最新的数据
	public List<JSONObject> getNewFeeds(long maxId, int limit) {
		// Returns feeds with an id above maxId, newest first. These rows are capped at limit, so
		// only the newest ones come back when more are stored.
		String sql = "select json from feed where id > ? order by post_time desc limit ?";
		String params[] = {maxId + "", limit + ""};
		return queryJsonList(sql, params);
	}
	
	//获取最新数据
	public List<JSONObject> getNewFeedsByUser(long maxId, int limit, String portrait) {
		String sql = "select json from blog where id > ? and portrait = ? order by post_time desc limit ?";
		String params[] = {maxId + "", portrait, limit + ""};
		return queryJsonList(sql, params);
	}
	
	//获取全部的
	public List<JSONObject> getCmtsById(String cntId, int limit) {
		// Returns the newest limit comments stored for one piece of content.
		String sql = "select json from comment where cnt_id = ? order by time_stamp desc limit ?";
		String params[] = {cntId, limit + ""};
		return queryJsonList(sql, params);
	}
	
	//获取lastId 之前的
	public List<JSONObject> getCmtsById(String cntId, int lastId, int limit) {
		// Returns comments with a time_stamp below lastId, so lastId is the create_time of the
		// oldest comment already shown.
		String sql = "select json from comment where cnt_id = ? and time_stamp < ? order by time_stamp desc limit ?";
		String params[] = {cntId, lastId + "", limit + ""};
		return queryJsonList(sql, params);
	}
	
	/**
	 * Reads column 0 of each row as a string, so callers must select json first. Rows whose text
	 * is not valid JSON are skipped after the stack trace is printed, so the list can be shorter
	 * than the row count.
	 */
	public List<JSONObject> queryJsonList(String sql, String params[]) {
		List<JSONObject> jlist = new ArrayList<JSONObject>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, params);
		// On an empty result moveToFirst leaves the cursor past the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			String str = cursor.getString(0);
			try {
				jlist.add(new JSONObject(str));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();
		return jlist;
	}
	
	public JSONObject getFeedById(String cntId) {
		// When several rows share a cnt_id, returns the one with the latest post_time, or null if
		// none matches.
		String sql = "select json from feed where cnt_id = ? order by post_time desc limit 1";
		String params[] = {cntId + ""};
		List<JSONObject> feeds = queryJsonList(sql, params);
		return feeds.size() > 0 ? feeds.get(0) : null;
	}
	
	public JSONObject getBlogById(String cntId) {
		String sql = "select json from blog where cnt_id = ? order by post_time desc limit 1";
		String params[] = {cntId + ""};
		List<JSONObject> feeds = queryJsonList(sql, params);
		return feeds.size() > 0 ? feeds.get(0) : null;
	}
	
	public void deleteFeedById(String cntId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the content from both the feed and blog tables, so neither list shows it again.
		db.execSQL("delete from feed where cnt_id = ?", new String[]{cntId});
		db.execSQL("delete from blog where cnt_id = ?", new String[]{cntId});
	}
	
	/**
	 * Empties feeds, user posts and comments but keeps the profile table.
	 */
	public void clearSession(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from feed");
        db.execSQL("delete from blog");
        db.execSQL("delete from comment");
	}
	
	public void close() {
		helper.close();
	}
	
}
