/*
 * Turns two JSON shapes into Location: parseLocation reads flat keys x, y, dis, addr and tel and
 * derives uid from the name, while parsePlace reads uid directly, nested lng and lat, and an
 * optional telephone, leaving distance 0.
 */
package com.baidu.hi.blog.model;

import com.baidu.hi.blog.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {

	public String name;
	public double lontitude;
	public double latitude;
	public String uid;
	public String address;
	public String telephone;
	public int distance;

	public static Location parseLocation(JSONObject jsonObject) throws JSONException {
		Location location = new Location();
		location.name = jsonObject.getString("name");
		location.lontitude = jsonObject.getDouble("x");
		location.latitude = jsonObject.getDouble("y");
		// The cast truncates toward zero, e.g. 123.9 becomes 123.
		location.distance = (int)jsonObject.getDouble("dis");
		location.address = jsonObject.getString("addr");
		location.telephone = jsonObject.getString("tel");
		// uid is the MD5 of the name, so two places with the same name share a uid.
		location.uid = Helper.md5(location.name);
		return location;
	}
	
	public static Location parsePlace(JSONObject jsonObject) throws JSONException{
		Location location = new Location();
		location.uid = jsonObject.getString("uid");
		location.name = jsonObject.getString("name");
		location.lontitude = jsonObject.getJSONObject("location").getDouble("lng");
		location.latitude = jsonObject.getJSONObject("location").getDouble("lat");
		location.address = jsonObject.getString("address");
		if (jsonObject.has("telephone")) {
			location.telephone = jsonObject.getString("telephone");
		}
		return location;
	}
}
