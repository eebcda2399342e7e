package com.baidu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baidu.hi.blog.graphics.Image;
import com.ixderex.mp3.android.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap sizing, rounding and storage for the image loader. Cached pictures are files in the
 * application's files folder, named by the MD5 of their url.
 */
public class ImageUtils {

	/**
	 * The cache file name of a picture url, or null for an empty url.
	 */
	public static String getImageNameFromUrl(String url, String postfix) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return MD5Util.encode(url) + (postfix == null ? "" : postfix);
	}

	/**
	 * Decodes the cached file of that name and revises it; null when there is no such file or it
	 * is no picture.
	 */
	public static Bitmap revise(String name, Context context, int toWidth, int toHeight, int radius,
			boolean needCrop, boolean needScale) {
		File file = context.getFileStreamPath(name);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = toWidth > 0 && toHeight > 0
				? Image.decodeSampleBitmapFromFile(file.getPath(), toWidth, toHeight)
				: BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		return revise(bitmap, toWidth, toHeight, radius, needCrop, needScale, true);
	}

	/**
	 * needCrop cuts the middle of the picture to the toWidth:toHeight shape; needScale then brings
	 * it within toWidth x toHeight, keeping its shape; a radius above 0 rounds its corners. A side
	 * of 0 or less asks for no sizing. Returns src itself when nothing changes; otherwise src is
	 * recycled when recycleSource is set.
	 */
	public static Bitmap revise(Bitmap src, int toWidth, int toHeight, int radius, boolean needCrop,
			boolean needScale, boolean recycleSource) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Rect from = new Rect(0, 0, w, h);
		if (toWidth > 0 && toHeight > 0) {
			if (needCrop && w * toHeight != h * toWidth) {
				if (w * toHeight > h * toWidth) {
					int cw = h * toWidth / toHeight;
					from.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
				} else {
					int ch = w * toHeight / toWidth;
					from.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
				}
			}
			if (needScale && (from.width() > toWidth || from.height() > toHeight)) {
				float scale = Math.min((float) toWidth / from.width(), (float) toHeight / from.height());
				w = Math.max(1, Math.round(from.width() * scale));
				h = Math.max(1, Math.round(from.height() * scale));
			} else {
				w = from.width();
				h = from.height();
			}
		}
		if (radius <= 0 && from.width() == src.getWidth() && from.height() == src.getHeight()
				&& w == src.getWidth() && h == src.getHeight()) {
			return src;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect to = new Rect(0, 0, w, h);
		if (radius > 0) {
			canvas.drawRoundRect(new RectF(to), radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(src, from, to, paint);
		if (recycleSource) {
			src.recycle();
		}
		return out;
	}

	public static Bitmap copy(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Writes the picture to the path, as PNG when png is set and as JPEG of that quality
	 * otherwise; false when it cannot be written.
	 */
	public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean png) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Frees the picture's memory; null or an already freed picture is left alone.
	 */
	public static void clear(Bitmap bitmap) {
		BitmapUtil.clean(bitmap);
	}
}
