/*
 * Parses one attachment JSON object into image URLs, original size, id, description and an
 * optional nested Feed or MusicInfo, each part read only when its key is present; parseAttachments
 * applies this to every element of a JSON array.
 */
package com.baidu.hi.blog.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment {

	public String id;	  /** 附件 id **/
	public String preview;/** 缩放URL **/
	public String origin; /** 原图URL **/
	public int width;     /** 原图宽度 **/
	public int height;    /** 原图高度 **/
	public String desc;   /** 描述 **/
	public Feed feed;     /** Feed 附加对象 **/
	public MusicInfo musicInfo; /** 音乐对象 **/

	// ==============================================
	// 解析附件的json对象
	public static Attachment parseAttachment(JSONObject jsonObject) throws JSONException {
		Attachment attachment = new Attachment();
		// Width and height stay 0 unless origin carries a width.
		attachment.width = 0;
		attachment.height = 0;

		// 获取缩放图片
		if (jsonObject.has("preview")) {
			JSONObject jsonPreview = jsonObject.getJSONObject("preview");
			attachment.preview = jsonPreview.getString("url");
		}

		// 获取原始图片
		if (jsonObject.has("origin")) {
			JSONObject jsonOrigin = jsonObject.getJSONObject("origin");
			attachment.origin = jsonOrigin.getString("url");
			if (jsonOrigin.has("width")) {
				// Values are read as strings and parsed, so a non-numeric value throws
				// NumberFormatException instead of JSONException; height is required whenever
				// width is present.
				attachment.width = Integer.parseInt(jsonOrigin
						.getString("width"));
				attachment.height = Integer.parseInt(jsonOrigin
						.getString("height"));                  
			}
		}

		// 获取该附件的id
		if (jsonObject.has("id")){
			attachment.id = jsonObject.getString("id");
		}

		// 获取该附件图片的描述
		if (jsonObject.has("desc")){
			attachment.desc = jsonObject.getString("desc");
		}

		// 获取Feed数据
		if (jsonObject.has("object")) {
			// The whole attachment object, not its object field, is passed to Feed.parseFeed, so
			// the attachment JSON itself must also carry feed keys such as id, postedTime and
			// actor.
			attachment.feed = Feed.parseFeed(jsonObject);
		}

		// 获取音乐数据
		if (jsonObject.has("musicInfo")) {
			JSONObject musicObject = jsonObject.getJSONObject("musicInfo");
			attachment.musicInfo = MusicInfo.parseMusicInfo(musicObject);
		}

		return attachment;
	}

	public static List<Attachment> parseAttachments(JSONArray jsonArray)
			throws JSONException {
		List<Attachment> attachments = new ArrayList<Attachment>();
		// Keeps array order; one bad element aborts the whole list with its exception.
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			Attachment attachment = parseAttachment(jsonArray.getJSONObject(i));
			attachments.add(attachment);
		}

		return attachments;
	}
}
