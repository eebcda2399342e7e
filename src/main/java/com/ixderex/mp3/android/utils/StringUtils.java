package com.ixderex.mp3.android.utils;

import com.baidu.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers of the music layer.
 */
public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Replaces every occurrence of from; a null or empty src, or an empty from, leaves src as it is.
     */
    public static String replace(String src, String from, String to) {
        if (isEmpty(src) || isEmpty(from)) {
            return src;
        }
        // A null "to" removes every match; for example, replace("a-b", "-", null) gives "ab".
        return src.replace(from, to == null ? "" : to);
    }

    /**
     * 32 lowercase hex digits of the MD5 of s.
     */
    public static String md5s(String s) {
        return MD5Util.encode(s);
    }

    /**
     * URL-encodes s as UTF-8; null gives "".
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return s;
        }
    }
}
