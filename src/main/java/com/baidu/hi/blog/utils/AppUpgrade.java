package com.baidu.hi.blog.utils;

import android.os.Environment;

import com.baidu.hi.blog.BaseApplication;
import com.baidu.hi.blog.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用升级: downloads the new APK to the public Downloads folder as BaiduSpace.apk, the file the
 * home screens then hand to the installer.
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
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, APK_NAME));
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
