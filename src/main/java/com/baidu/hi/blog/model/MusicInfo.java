/*
 * Reads a music JSON object into MusicInfo; all six keys are required, so any missing one throws
 * JSONException and no partial object is returned.
 */
package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐对象包括：id,url,歌手,等音乐信息
 */

public class MusicInfo {
	public long id;
	public String url;
	public String from;
	public String name;
	public String singerName;
	public String albumName;

	/**
	 * 解析musicInfo json对象
	 */
	public static MusicInfo parseMusicInfo(JSONObject jsonObject) throws JSONException {
		MusicInfo musicInfo= new MusicInfo();
		musicInfo.id = jsonObject.getLong("id");
		musicInfo.from = jsonObject.getString("from");
		musicInfo.url = jsonObject.getString("url");
		musicInfo.name = jsonObject.getString("name");
		musicInfo.singerName = jsonObject.getString("singerName");
		musicInfo.albumName = jsonObject.getString("albumName");
		return musicInfo;
	}

}
