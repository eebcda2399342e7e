package com.baidu.hi.blog.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag {

	public String name;          /** 标签名 **/
	public int defaultCover;     /** 引导页中未选时的图片 **/
	public int selectedCover;    /** 引导页中选中时的图片 **/
	public boolean isSelected;   /** 引导页中是否选中 **/
	public int unreadNum;        /** 未读数 **/

	public Tag(String name, int defaultCover, int selectedCover, boolean isSelected, int unreadNum) {
		this.name = name;
		this.defaultCover = defaultCover;
		this.selectedCover = selectedCover;
		this.isSelected = isSelected;
		this.unreadNum = unreadNum;
	}

	/**
	 * An item of qUserTagList or qWallList: {"name":.., "unreadNum":..}; unreadNum may be absent.
	 */
	public static Tag parseTag(JSONObject jsonObject) throws JSONException {
		// A parsed tag has no covers (0) and is unselected. A missing name throws; a missing
		// unreadNum gives 0.
		return new Tag(jsonObject.getString("name"), 0, 0, false, jsonObject.optInt("unreadNum"));
	}
}
