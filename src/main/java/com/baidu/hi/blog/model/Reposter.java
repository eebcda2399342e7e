package com.baidu.hi.blog.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reposter {

	public Actor actor;       /** 转发者 **/
	public String summary;    /** 转发理由 **/

	// 解析转发者列表, each item {"actor":{..}, "summary":".."}
	public static List<Reposter> parseReposters(JSONArray jsonArray) throws JSONException {
		List<Reposter> reposters = new ArrayList<Reposter>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Reposter reposter = new Reposter();
			// An item without "actor" throws and fails the whole list. An absent summary gives "",
			// and an empty array gives an empty list.
			reposter.actor = Actor.parseActor(jsonObject.getJSONObject("actor"));
			reposter.summary = jsonObject.optString("summary");
			reposters.add(reposter);
		}
		return reposters;
	}
}
