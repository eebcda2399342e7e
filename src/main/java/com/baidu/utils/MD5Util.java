package com.baidu.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as text.
 */
public class MD5Util {

	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 bytes of s; null gives "".
	 */
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
