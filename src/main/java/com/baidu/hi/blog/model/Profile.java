package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料, parsed from the profile reply:
 * {"qErrorInfo":{"no":..}, "qLoginStatus":.., "bdstoken":"..", "qUserInfo":{"userName", "nickname",
 * "portrait", "qingUrl", "avatar", "avatar110", "spaceName", "spaceDesc", "sex" (1 男, 2 女), "age",
 * "province", "followCount", "fansCount", "followed" (0/1), "customInfo":{"mstyle":"{\"bi\":..}"}}}.
 * Only userName, portrait and qingUrl are required.
 */
public class Profile {

	public Actor user;          /** 用户 **/
	public String avatar110;    /** 110px 头像 **/
	public String spaceName;    /** 空间名称 **/
	public String spaceDesc;    /** 空间描述 **/
	public int sex;             /** 性别 **/
	public int age;             /** 年龄 **/
	public String province;     /** 省份 **/
	public int followCount;     /** 关注数 **/
	public int fansCount;       /** 粉丝数 **/
	public boolean followed;    /** 当前用户是否已关注 **/
	public JSONObject customInfo; /** 空间风格设置 **/
	public String bdsToken;     /** 提交用的 bdstoken **/

	public static Profile parseProfile(JSONObject jsonObject) throws JSONException {
		Profile profile = new Profile();
		// getJSONObject and getString throw when qUserInfo, userName, portrait or qingUrl is
		// absent; every other field is optional.
		JSONObject info = jsonObject.getJSONObject("qUserInfo");
		profile.user = new Actor(info.getString("userName"), info.getString("portrait"),
				info.getString("qingUrl"), info.optString("avatar"), info.optString("nickname"));
		// Absent fields give "" from optString and 0 from optInt. A sex of 0 reads as "" in
		// getSex.
		profile.avatar110 = info.optString("avatar110");
		profile.spaceName = info.optString("spaceName");
		profile.spaceDesc = info.optString("spaceDesc");
		profile.sex = info.optInt("sex");
		profile.age = info.optInt("age");
		profile.province = info.optString("province");
		profile.followCount = info.optInt("followCount");
		profile.fansCount = info.optInt("fansCount");
		// Any positive value counts as followed.
		profile.followed = info.optInt("followed") > 0;
		profile.customInfo = info.optJSONObject("customInfo");
		// bdstoken is read from the top level of the reply, not from qUserInfo.
		profile.bdsToken = jsonObject.optString("bdstoken");
		return profile;
	}

	public String getSex() {
		switch (sex) {
		case 1:
			return "男";
		case 2:
			return "女";
		default:
			return "";
		}
	}
}
