/*
 * Holds one user's name, nickname, portrait, qingUrl and avatar strings, built either from a JSON
 * object by parseActor or from a Parcel through CREATOR, so instances can be written to and read
 * back from a Parcel.
 */
package com.baidu.hi.blog.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Actor implements Parcelable {

	public String name;         /** 用户名 **/
	public String nickname;		/** 用户昵称 **/
	public String portrait;     /** 百度用户身份标识 **/
	public String qingUrl;      /** 轻博客用户内容维度 **/
	public String avatar;       /** 头像 **/

	/**
	 * Leaves nickname as an empty string rather than null.
	 */
	public Actor(String name, String portrait, String qingurl, String avatar) {
		super();
		this.name = name;
		this.portrait = portrait;
		this.qingUrl = qingurl;
		this.avatar = avatar;
		this.nickname = "";
	}

	public Actor(String name, String portrait, String qingurl, String avatar, String nickname) {
		super();
		this.name = name;
		this.portrait = portrait;
		this.qingUrl = qingurl;
		this.avatar = avatar;
		this.nickname = nickname;
	}

	public Actor() {
	}

	// ==============================================
	// 解析用户的json对象
	public static Actor parseActor(JSONObject jsonObject) throws JSONException {
		Actor actor = new Actor();
		// name, portrait, qingUrl and avatar are required, so a missing key throws JSONException;
		// nickname alone is optional.
		actor.name = jsonObject.getString("name");
		try {
			// Any failure, including a missing key, falls back to an empty nickname.
			actor.nickname = jsonObject.getString("nickname");
		} catch (Exception e) {
			actor.nickname = "";
		}
		actor.portrait = jsonObject.getString("portrait");
		actor.qingUrl = jsonObject.getString("qingUrl");
		actor.avatar = jsonObject.getString("avatar");
		return actor;
	}

	// ==============================================
	// There are 3 steps:
	// 1. Parcel a Parcelable class
	// 2. Define the Creator
	// 3. Parcel in
	// ==============================================
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor, since a Parcel stores
		// values by position, not by name; a new field has to be added at the same place in both.
		dest.writeString(name);
		dest.writeString(nickname);
		dest.writeString(portrait);
		dest.writeString(qingUrl);
		dest.writeString(avatar);
	}

	private Actor(Parcel in) {
		name = in.readString();
		nickname = in.readString();
		portrait = in.readString();
		qingUrl = in.readString();
		avatar = in.readString();
	}

	/**
	 * Android looks up this static field by the exact name CREATOR to rebuild Actor objects from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Actor> CREATOR = new Parcelable.Creator<Actor>() {
		// Recreate an instance of the Actor class from a Parcel.
		public Actor createFromParcel(Parcel in) {
			return new Actor(in);
		}

		public Actor[] newArray(int size) {
			return new Actor[size];
		}
	};
}
