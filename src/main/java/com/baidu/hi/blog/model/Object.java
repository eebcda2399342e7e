/*
 * Parses a feed's content JSON into this model class, which, being named Object, shadows
 * java.lang.Object for every type in this package. Required keys are read directly and throw
 * JSONException when missing, while optional flags and texts are read only when present. Tags,
 * attachments and reposters fill lists that start empty, and Feed.parseFeed uses the type string
 * to choose a Feed.Type.
 */
package com.baidu.hi.blog.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Object {

	public String type;                     /** Feed 类型 **/
	public String id;                       /** Feed Id **/
	public String url;                      /** 当前 Feed 的链接URL **/
	public String title;                    /** Feed 的标题 **/
	public boolean flagPrivate;             /** 是否私密 **/
	public boolean flagLocked;              /** 需要输入密码才能查看 **/
	public boolean flagReadMore;            /** 是否需要展开显示详细文本描述 **/
	public int flagDelete;                  /** 删除标记 **/
	public int pv;                          /** 访问次数 **/
	public int replyCount;                  /** 评论次数 **/
	public int repostCount;                 /** 转发次数 **/
	public String summary;                  /** 部分文字描述 **/
	public String allContent;               /** 全部的文字描述 **/
	/**
	 * Lists start empty so tags and reposters are never null when their keys are absent;
	 * attachments is always replaced by parseAttachments.
	 */
	public List<String> tags = new ArrayList<String>();  /** Feed 标签 **/
	public String layout;                   /** Feed 附带的 template 类型 **/
	public List<Attachment>  attachments =  new ArrayList<Attachment>();   /** Feed 上的附件**/
	public List<Reposter> reposters = new ArrayList<Reposter>();           /** 显示转发者头像等信息 **/

	// 解析Feed对象json对象
	public static Object parseObject(JSONObject jsonObject) throws JSONException {
		Object object  = new Object();
		object.type = jsonObject.getString("type");
		object.id = jsonObject.getString("id");
		object.url = jsonObject.getString("url");
		object.title = jsonObject.getString("title");
		// Ints become booleans when greater than zero; flagDelete stays an int and is 0 when
		// absent.
		object.flagPrivate  = jsonObject.getInt("flagPrivate")>0;
		if(jsonObject.has("flagLocked")) object.flagLocked = jsonObject.getInt("flagLocked")>0;
		if(jsonObject.has("flagReadMore")) object.flagReadMore = jsonObject.getInt("flagReadMore")>0;
		if(jsonObject.has("flagDelete")) object.flagDelete = jsonObject.getInt("flagDelete");
		object.pv = jsonObject.getInt("pv");
		object.replyCount = jsonObject.getInt("replyCount");
		object.repostCount = jsonObject.getInt("repostCount");
		if(jsonObject.has("summary"))  object.summary = jsonObject.getString("summary");
		if(jsonObject.has("allContent")) object.allContent = jsonObject.getString("allContent");
		// Each tag must be an object with a name key; empty names are skipped, so names "a" and ""
		// yield one entry.
		if(jsonObject.has("tags")){
			JSONArray jsonTags = jsonObject.getJSONArray("tags");
			for (int i = 0, len = jsonTags.length(); i < len; i++) 
			{
				JSONObject tag = jsonTags.getJSONObject(i);
				String tagName = tag.getString("name");
				if (tagName != null && !tagName.equals("")) {
					object.tags.add(tagName);
				}
			}
		}
		if(jsonObject.has("layout")) object.layout = jsonObject.getString("layout");
		// attachments is required: a missing key throws even when the rest of the content is
		// valid.
		object.attachments  = Attachment.parseAttachments(jsonObject.getJSONArray("attachments"));
		if(jsonObject.has("reposters")) object.reposters = Reposter.parseReposters(jsonObject.getJSONArray("reposters"));
		return object;
	}

}
