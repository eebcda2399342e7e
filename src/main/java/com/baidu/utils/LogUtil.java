package com.baidu.utils;

import android.util.Log;

/**
 * Debug log lines under the caller's tag.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
