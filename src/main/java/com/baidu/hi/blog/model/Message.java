/*
 * Parses one notification JSON object: the who sub-object becomes an Actor, status, type and time
 * are required ints, and the optional target sub-object fills url, type and title, plus appearId,
 * src and commentId when present.
 */
package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

	public String id;       /** ID **/
	public Actor user;      /** 通知信息中的操作用户 **/
	public String url;      /** 通知信息中的新贴地址 **/
	public String src;      /** 通知信息中的新贴地址 **/
	public String title;    /** 通知信息中的新贴标题 **/
	public int status;      /** 消息状态 **/
	public int type;        /** 消息类型 **/
	public int time;        /** 消息创建时间 **/
	public String targetType;    /** 目标类型 **/
	public String appearId;     /** 可为空 **/
	public String cmtId;        /** 评论 Id */

	// 解析消息json对象
	public static Message parseMeessage(JSONObject jsonObject) throws JSONException {
		Message message = new Message();
		JSONObject who;
		message.id = jsonObject.getString("id");

		who = jsonObject.getJSONObject("who");
		// The four-argument constructor leaves avatar null and sets nickname to an empty string.
		Actor user = new Actor(who.getString("username"),
				who.getString("portrait"), who.getString("qingUrl"), null);

		message.user = user;
		message.status = jsonObject.getInt("status");

		message.type = jsonObject.getInt("type");
		message.time = jsonObject.getInt("time");

		JSONObject target;
		// Without target, url, targetType, title, appearId, src and cmtId all stay null.
		if(jsonObject.has("target")) {
			target = jsonObject.getJSONObject("target");
			message.url = target.getString("url");
			message.targetType = target.getString("type");
			message.title = target.getString("title");
			if(target.has("appearId")) message.appearId = target.getString("appearId");
			if(target.has("src")) message.src = target.getString("src");
			if (target.has("commentId")){
				message.cmtId = target.getString("commentId");
			}
		}
		return message;
	}
}
