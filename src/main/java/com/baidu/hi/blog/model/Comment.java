/*
 * Parses one comment JSON object, whose author and replyee fields sit flat in the same object
 * under keys such as user_name and replyee_name, into a Comment with two Actor objects, text, time
 * and encoded ids.
 */
package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public Actor user;       /** 用户 **/
	public Actor replyee;      /** 被评论人信息 **/
	public int timeStamp;       /** 时间戳 **/
	public String content;      /** 评论内容 **/
	public String threadId;
	public String parentId;
	public String replyId;

	// 解析评论的json对象
	public static Comment parseCmt(JSONObject jsonObject) throws JSONException {
		Comment comment = new Comment();
		Actor user = new Actor();
		// All these keys except nickname are required and throw JSONException when missing.
		user.avatar = jsonObject.getString("avatar");
		user.portrait = jsonObject.getString("portrait");
		user.qingUrl = jsonObject.getString("qurl");
		user.name = jsonObject.getString("user_name");
		try {
			user.nickname = jsonObject.getString("nickname");
		} catch (Exception e) {
			user.nickname = "";
		}

		//被回复者信息
		Actor replyee = null;
		// A JSON null read through getString comes back as the text "null", so both that and an
		// empty name leave replyee null; replyee_name itself must still be present.
		if (!jsonObject.getString("replyee_name").equals("null") && !jsonObject.getString("replyee_name").equals("")) {
			replyee = new Actor();
			// No avatar key is read for the replyee, so it is set to an empty string rather than
			// left null.
			replyee.avatar = "";
			replyee.name = jsonObject.getString("replyee_name");
			try {
				replyee.nickname = jsonObject.getString("replyee_nickname");
			} catch (Exception e) {
				replyee.nickname = "";
			}
			replyee.portrait = jsonObject.getString("replyee_portrait");
			replyee.qingUrl = jsonObject.getString("replyee_qurl");
		}

		comment.replyee = replyee;
		comment.user = user;
		comment.content = jsonObject.getString("content");
		comment.timeStamp = jsonObject.getInt("mdatetime");

		comment.threadId = jsonObject.getString("thread_id_enc");
		comment.parentId = jsonObject.getString("parent_id_enc");
		comment.replyId = jsonObject.getString("reply_id_enc");
		return comment;
	}
}
