/*
 * Builds a Friend from one JSON object carrying both the Actor keys and an attr int, reusing
 * Actor.parseActor on that same object.
 */
package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {

	public Actor user;
	public int type; //添加好友的方式

	public static Friend parseFriend(JSONObject jsonObject) throws JSONException{
		Friend friend = new Friend();
		Actor user = Actor.parseActor(jsonObject);
		friend.user = user;
		friend.type = jsonObject.getInt("attr");
		return friend;
	}
}
