/*
 * Decodes an image file into a bitmap of exactly 100 by 100 pixels. A bounds-only pass reads the
 * source size into the shared Options object, and a power-of-two sample size is picked from it.
 * The file is then decoded at that sample size, and the result is stretched to the fixed size.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

public class ImageDecoding {

	public static final int THUMBNAIL_WIDTH = 100;
	public static final int THUMBNAIL_HEIGHT = 100;

	/**
	 * Shared by every call to getBitmap, which rewrites inJustDecodeBounds and inSampleSize on it
	 * each time.
	 */
	private static final Options options;
	static {
		options = new Options();
		options.inPreferredConfig = Config.ARGB_8888;
		options.inDither = false;
	}

	/**
	 * 为了降低bitmap占用内存，这里限定bitmap的宽和高在THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT以内
	 * 
	 * @param context
	 * @param pathName
	 * @return 如果pathName为空将直接返回null
	 * 
	 */
	public static Bitmap getBitmap(Context context, String pathName) {
		Bitmap resultBitmap = null;
		if (pathName != null && pathName.length() != 0)
		{
			int outWidth;
			int outHeight;
			int inSampleSize = 1;

			/*
			 * 为保证读的图片大小在设定范围内，options.inJustDecode填true先来读取图片的宽和高，当
			 * 这个选项为true时，读取图片的时候将会忽略像素，但图片的长和宽还是可以得到 宽和高填充到options.outWidth和
			 * options.outHeight中 <h1>
			 * 坑:<br>
			 * inJustDecodeBounds为true时decodeFile 返回的bitmap为空
			 * </h1>
			 */
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			/*
			 * 以原图宽和高的一半作为起点计算采样率
			 */
			outWidth = options.outWidth >> 1;
			outHeight = options.outHeight >> 1;

			/*
			 * 宽和高都大于限定值时，采样率翻倍
			 */
			while (outWidth > THUMBNAIL_WIDTH && outHeight > THUMBNAIL_HEIGHT) {
				inSampleSize <<= 1;
				outWidth >>= 1;
				outHeight >>= 1;

			}

			options.inSampleSize = inSampleSize;
			/*
			 * 设置inJustDecode为false便可以读取图片了
			 */
			options.inJustDecodeBounds = false;
			resultBitmap = BitmapFactory.decodeFile(pathName, options);

			/*
			 * 由于inSampleSize是2的指数对图片进行缩放，可能无法得到我们期望的宽和高，我们这里可以进行二次处理
			 */
			if (resultBitmap != null && (options.outWidth != THUMBNAIL_WIDTH || options.outHeight != THUMBNAIL_HEIGHT)) {
				Bitmap tempBitmap = Bitmap.createScaledBitmap(resultBitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
				// createScaledBitmap can return the same bitmap, and that one must not be
				// recycled.
				if (tempBitmap != resultBitmap) {
					resultBitmap.recycle();
				}
				resultBitmap = tempBitmap;
			}
		}
		return resultBitmap;
	}
}
