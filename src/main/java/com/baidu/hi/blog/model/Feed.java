/*
 * Parses a feed entry from JSON: required numeric flags become booleans when greater than zero,
 * the actor goes through Actor.parseActor, and the content goes through this package's Object
 * class, whose type string then selects a Type constant by name.
 */
package com.baidu.hi.blog.model;

import com.baidu.hi.blog.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {

	/** 基本的类型数目 **/
	public static int BASE_TYPE_COUNT = 4;

	/** 主键 **/
	public long id;
	/** 发布时间 **/
	public int postedTime;
	/** 内容对象 **/
	public Object object;
	/** 用户信息 **/
	public Actor actor;

	/** 标示转帖 **/
	public boolean flagRepost;

	public static enum Type {
		/**
		 * getType matches only on the name string; value and chinese play no part in lookup.
		 */
		TEXT(0, "text", "文章"), PICTURE(1, "picture", "图片"), VIDEO(2, "video", "视频"), MUSIC(3, "music", "音乐"), REPOST(4, "repost", "转发");

		private String name;
		private int value;
		private String chinese;

		private Type(int value, String name, String chinese) {
			this.name = name;
			this.value = value;
			this.chinese = chinese;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public String getChinese() {
			return chinese;
		}
	}

	/**
	 * Linear scan over the Type values comparing getName; an unknown or null name yields null, so
	 * feed.type can be null.
	 */
	public static Type getType(String name) {
		Type type = null;
		for (Type temp : Type.values()) {
			if (temp.getName().equals(name)) {
				type = temp;
				break;
			}
		}
		return type;
	}

	public Type type;


	/** 预留属性，不关心 **/
	public boolean flagOnWall;// 该帖子是否是墙内feed
	public boolean flagReply;// 该帖子是否可评论
	public boolean flagEdit;// 该帖子是否可编辑
	public boolean flagError;// 该帖子是否渲染异常
	public int flagPubSource;// 发布来源


	public static Feed parseFeed(JSONObject jsonObject) throws JSONException {
		Feed feed = new Feed();
		feed.id = jsonObject.getLong("id");
		Logger.d("feed id="+feed.id);
		feed.postedTime = jsonObject.getInt("postedTime");
		// Every flag key is required; e.g. flagRepost 2 gives true, while 0 or a negative number
		// gives false.
		feed.flagRepost = jsonObject.getInt("flagRepost")>0;
		feed.flagReply = jsonObject.getInt("flagReply")>0;
		feed.flagEdit = jsonObject.getInt("flagEdit")>0;
		feed.flagError = jsonObject.getInt("flagError")>0;
		feed.flagOnWall = jsonObject.getInt("flagOnWall")>0;
		feed.flagPubSource = jsonObject.getInt("flagPubSource");
		feed.actor = Actor.parseActor(jsonObject.getJSONObject("actor"));
		// Object here is this package's model class, which shadows java.lang.Object inside the
		// package; its type string then picks the Type.
		feed.object = Object.parseObject(jsonObject.getJSONObject("object"));
		feed.type = getType(feed.object.type);

		return feed;
	}


}
