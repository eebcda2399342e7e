package com.baidu.hi.blog.utils;

import android.content.Context;

import com.baidu.hi.blog.BaseApplication;
import com.baidu.hi.blog.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用升级: downloads the new APK into the app's own files as BaiduSpace.apk, readable by the
 * installer but writable by this app alone, the file the home screens then hand to the installer.
 */
public class AppUpgrade {

	private static final String APK_NAME = "BaiduSpace.apk";

	/**
	 * Runs on a worker thread; true once the whole file is written.
	 */
	public boolean downloadFile(String apkUrl) {
		try {
			byte[] data = BaseApplication.getInstance().getHttpClient().getBinary(apkUrl);
			if (data == null) {
				return false;
			}
			FileOutputStream out = BaseApplication.getInstance().openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logger.d("download apk failed", e);
			return false;
		}
	}
}
