package com.baidu.hi.blog.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.baidu.hi.blog.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具: decoding with a sample size that fits the wanted size, cropping and encoding.
 */
public class Image {

	/**
	 * Decodes data scaled to the given width, keeping the aspect ratio.
	 */
	public static Bitmap getImage(byte[] data, int width) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// A failed decode gives null. A width of 0 or less, or one equal to the bitmap's, gives
		// the decoded bitmap unscaled.
		if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		// For example, 800x600 scaled to width 400 gives a height of 300. The max keeps a very
		// flat image at least 1 px high.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			// createScaledBitmap can return its input, so the source is recycled only when a new
			// bitmap came back.
			bitmap.recycle();
		}
		return scaled;
	}

	public static byte[] getByteStream(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}

	public static Bitmap decodeSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight; no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The first stream gives the bounds, the second the pixels (a content stream cannot be
	 * rewound); both are closed.
	 */
	public static Bitmap decodeSampledBitmapFromInputStream(InputStream forBounds, InputStream forDecode,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(forBounds, null, options);
		// Closed once read. The second stream is closed even when decoding returns null.
		close(forBounds);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(forDecode, null, options);
		close(forDecode);
		return bitmap;
	}

	/**
	 * 居中裁剪: scales the bitmap to cover width x height and keeps the centre.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		// The larger ratio makes the image cover both sides, and the overflow is cut evenly. For
		// example, 400x200 into 100x100 gives a scale of 0.5, then 200x100 shifted 50 px left.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		// The source bitmap is neither recycled nor changed.
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return cropped;
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		// For example, a 4000x3000 source asked for 1000x1000: 2 gives 2000x1500 and passes; 4
		// gives 1000x750 and fails on height, so the sample is 2.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
			// A failure to close is only logged.
			Logger.d("close stream", e);
		}
	}
}
