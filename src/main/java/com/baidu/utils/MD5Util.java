package com.baidu.utils;

import com.baidu.hi.blog.utils.Helper;

/**
 * MD5 digests as text.
 */
public class MD5Util {

	/**
	 * 32 lowercase hex digits of the MD5 of s; null gives "" (the app's Helper.md5).
	 */
	public static String encode(String s) {
		return Helper.md5(s);
	}
}
