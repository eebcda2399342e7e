/*
 * Caches downloaded images per domain: avatars go through the ImageDB held by the instance, while
 * small, middle and large images are JPEG files in three directories on external storage.
 * getFileName reduces any image URL to a cache key, makePath joins that key to the directory for
 * the size, and getImage, hasImage and saveImage dispatch on the size code to either the database
 * or those files. The constructor must run first, since it builds the directory paths and calls
 * updateState, which sets the static availability flags shared by all instances and creates the
 * directories when storage is writable.
 */
package com.baidu.hi.blog.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.utils.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Caches images: avatars in the database, other sizes on external storage.
 */
public class ImageManager {

	public static final String BASE_PORTAIT_URL = "http://tx.bdimg.com/sys/portrait%1$s/item/%2$s.jpg";

	public static final String WISE_TIMG_URL = "http://mt1.baidu.com/timg?waphi";
	public static final String WISE_TIMG_KEY = "wisetimgkey";

	/**
	 * Size codes accepted by getImage, hasImage, saveImage, makePath and clear; AVATAR_IMG routes
	 * to the database, the other three each to their own directory.
	 */
	public static final int AVATAR_IMG = 0;
	public static final int SMALL_IMG = 1;
	public static final int MIDDLE_IMG = 2;
	public static final int LARGER_IMG = 3;

	public static final int SMALL_PORTAIT = 0;
	public static final int MIDDLE_PORTAIT = 1;
	public static final int LARGER_PORTAIT = 2;

	/**
	 * Pixel width read from the image_width dimension resource in the constructor.
	 */
	public int IMAGE_WIDTH;

	private ImageDB db;
	private Context context;

	private String domain;
	/**
	 * Static, so the state set by the most recently constructed instance is seen by every
	 * instance; getImage and hasImage read available, while writeable only decides whether
	 * updateState creates directories.
	 */
	private static boolean available;
	private static boolean writeable;

	public static final int STATUS_CACHED = 0;
	public static final int STATUS_UNCACHED = 1;
	public static final int STATUS_SDCARD_UNAVAIL = 2;

	private static final String BASE_DIR = "/Android/data/";
	/**
	 * Paths relative to the external storage root, each ending in a slash so makePath can append a
	 * file name directly, built as BASE_DIR, package name, domain, then s, m or l.
	 */
	private String sImgDir, mImgDir, lImgDir;

	/**
	 * Deletes the files of the one directory matching imgType; AVATAR_IMG and unknown codes match
	 * no case and do nothing.
	 */
	public void clear(int imgType) {
		File sdpath = Environment.getExternalStorageDirectory();
		switch (imgType) {
		case SMALL_IMG:
			rmDirFiles(sdpath + sImgDir);
			break;
		case MIDDLE_IMG:
			rmDirFiles(sdpath + mImgDir);
			break;
		case LARGER_IMG:
			rmDirFiles(sdpath + lImgDir);
			break;
		}
	}

	public Context getContext() {
		return context;
	}

	public void clearAll() {
		File sdpath = Environment.getExternalStorageDirectory();
		rmDirFiles(sdpath + sImgDir);
		rmDirFiles(sdpath + mImgDir);
		rmDirFiles(sdpath + lImgDir);
	}

	/**
	 * Creates the directory under external storage if it does not exist.
	 */
	public void checkDir(String sdpath) {
		// The argument is relative, so the storage root is prefixed here; mkdirs also creates
		// missing parents such as the package and domain folders.
		sdpath = Environment.getExternalStorageDirectory() + sdpath;
		File dir = new File(sdpath);
		if (!dir.exists() && !dir.isDirectory()) {
			boolean ok = dir.mkdirs();
			Logger.d("path=" + dir.getPath() + ",ok=" + ok);
		}

	}

	/**
	 * sec is the current time cut to its first ten digits, e.g. 1234567890123 ms becomes
	 * "1234567890", which is whole seconds while the millisecond count has thirteen digits; di is
	 * the MD5 of the key, sec and source URL joined, and the source URL goes last as src.
	 */
	public static String getTimgUrl(String url, String size) {
		String sec = "" + (new Date()).getTime();
		sec = sec.substring(0, 10);
		String di = Helper.md5(WISE_TIMG_KEY + sec + url);
		Logger.d(WISE_TIMG_URL + "&quality=80&size=" + size + "&sec=" + sec + "&di=" + di +"&src=" +url);
		return  WISE_TIMG_URL + "&quality=80&size=" + size + "&sec=" + sec + "&di=" + di +"&src=" +url;
	}

	/**
	 * Returns the last path segment of the image URL, using the "src" parameter for timg URLs.
	 */
	public static String getFileName(String filepath) {
		// A URL with both di and src, as getTimgUrl builds, is reparsed from src, so a resized
		// copy and its source share one cache name; e.g. a src ending in /a/b.jpg gives b.jpg.
		Uri uri = Uri.parse(filepath);
		String di = uri.getQueryParameter("di");
		String src = uri.getQueryParameter("src");
		if (di != null && src != null) uri = Uri.parse(src);
		filepath = uri.getLastPathSegment();
		return filepath;
	}

	/**
	 * Returns an empty string for AVATAR_IMG or an unknown code, which getImage and hasImage test
	 * for before touching files.
	 */
	public String makePath(String filepath, int imgType) {
		String name = getFileName(filepath);
		File sdpath = Environment.getExternalStorageDirectory();
		String path = "";
		switch (imgType) {
		case SMALL_IMG:
			path += (sdpath + sImgDir + name);
			break;
		case MIDDLE_IMG:
			path += (sdpath + mImgDir + name);
			break;
		case LARGER_IMG:
			path += (sdpath + lImgDir + name);
			break;
		}
		return path;
	}

	/**
	 * Avatars come from the database keyed by domain and name; other sizes decode the file, giving
	 * null when storage is unavailable, the code has no path, the file is missing or undecodable,
	 * or decoding runs out of memory.
	 */
	public Bitmap getImage(String filepath, int imgType) {
		String name = getFileName(filepath);
		if (imgType == AVATAR_IMG) {
			Bitmap bmp = db.getImage(domain, name);
			return bmp;
		}

		if (available) {
			String path = makePath(filepath, imgType);
			if (!path.equals("")) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(path);
				} catch (OutOfMemoryError ome) {
					ome.printStackTrace();
				}
				return bitmap;
			}
		}
		return null;
	}

	public boolean hasImage(String filepath, int imgType) {
		String name = getFileName(filepath);
		if (imgType == AVATAR_IMG) {
			// name is null when the URL has no path segment, and the check keeps that from
			// reaching the database.
			return name != null && db.hasImage(domain, name);
		}
		if (available) {
			String path = makePath(filepath, imgType);
			if (!path.equals("")) {
				File file = new File(path);
				return file.exists();
			}
		}
		return false;
	}

	/**
	 * Avatars go to the database as the Bitmap; other sizes are JPEG-compressed at quality 80 and
	 * written over any file at makePath's path, with file errors printed rather than thrown.
	 */
	public void saveImage(Bitmap bitmap, String filepath, int imgType) {
		String name = getFileName(filepath);
		if (imgType == AVATAR_IMG) {
			db.saveImage(domain, name, bitmap);
			Logger.d("save image to sqlite=" + name);
			return;
		}
		try {
			byte[] data = Image.getByteStream(bitmap, Bitmap.CompressFormat.JPEG, 80);
			String path = makePath(filepath, imgType);
			FileOutputStream out = new FileOutputStream( new File(path));
			out.write(data);
			out.close();
			data = null;
			Logger.d("save image to sdcard=" + path);
		} catch (FileNotFoundException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
	}

	/**
	 * 删除指定目录中的文件
	 */
	public void rmDirFiles(String path) {
		// Returns quietly when the path is missing or not a directory; each entry is deleted once
		// without recursion, and File.delete removes only empty directories, so a subdirectory
		// that still holds files stays.
		File path2 = new File(path);
		if (path2 == null || !path2.exists() || !path2.isDirectory()) {
			return;
		}

		File[] files = path2.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		} else {
			if (path2.isFile()) path2.delete();
		}
	}

	private void updateState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			available = true;
			writeable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			available = true;
			writeable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			available = false;
			writeable = false;
		}
		// Directories are created only when the media is writable, since mkdirs cannot succeed on
		// read-only or absent media.
		if (available && writeable) {
			checkDir(sImgDir);
			checkDir(mImgDir);
			checkDir(lImgDir);
		}
	}

	public ImageManager(Context context, String domain, ImageDB db) {
		super();
		this.context = context;
		this.db = db;
		this.domain = domain;

		// The directory fields must be set before updateState, because checkDir reads them; if
		// they were still null, the concatenated paths would end in the text "null".
		String path = BASE_DIR + context.getPackageName() + "/" + this.domain;
		sImgDir = path + "/s/";
		mImgDir = path + "/m/";
		lImgDir = path + "/l/";

		updateState();

		IMAGE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.image_width);
		Logger.d("IMAGE_WIDTH=" + IMAGE_WIDTH);
	}
}
