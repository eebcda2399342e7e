/*
 * Static helpers for Android bitmaps: JPEG encoding, scaling, thumbnail creation, sampled decoding
 * from a content Uri, writing JPEG files and shrinking an image file in place.
 * createBitmapThumbnail draws into a new bitmap through a single static Canvas, Paint and pair of
 * Rects, and is synchronized so that concurrent calls never share them mid-draw. filterFileImage
 * chains bitmap2Bytes and resizeBitmap: it samples a large file down, limits its longer side to
 * 600 pixels and rewrites it as quality-70 JPEG. Out-of-memory during thumbnail creation is passed
 * to OutOfMemoryHandler and produces null.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.baidu.utils.OutOfMemoryHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
    private static int defaultWidth = -1;
    private static int defaultHeight = -1;
    /**
     * Reusable paint
     */
    private final static Paint paint = new Paint();
    /**
     * Reusable rect, used as the drawing destination
     */
    private final static Rect srcRect = new Rect();
    /**
     * Reusable rect, used as the drawing source
     */
    private final static Rect dstRect = new Rect();

    /**
     * Shared with the paint and rect fields by createBitmapThumbnail; setBitmap retargets it on
     * every call, so it is used only inside that synchronized method.
     */
    private static Canvas canvas = new Canvas();

    /**
     * Always encodes as JPEG; quality runs from 0 to 100 and any transparency is lost.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * @param bm
     *            the original Bitmap instance
     * @param maxW
     *            the max width of target Bitmap
     * @return the resized Bitmap instance.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int maxW) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        // The longer side is scaled to maxW and the shorter one keeps the ratio: 1200x800 with
        // maxW 600 gives scale 0.5 and a 600x400 result; a smaller source is enlarged the same
        // way.
        float scale = w > h ? (float) maxW / w : (float) maxW / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * folder is used as the full output file path; returns that path after writing, null when
     * bitmap is null or the file cannot be opened, and still returns it after a logged
     * IOException.
     */
    public static String writeToFile(Bitmap bitmap, String folder) {
        String path = null;
        if (null == bitmap) {
            return path;
        }
        try {
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(folder);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = folder;
        return path;
    }
    
    /**
     * Same as the two-argument version, but the file is folder + name and that joined path is
     * returned.
     */
    public static String writeToFile(Bitmap bitmap, String folder, String name) {
        String path = null;
        if (null == bitmap) {
            return path;
        }
        try {
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is appended directly, so folder must already end with a path separator.
            File file = new File(folder + name);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = folder + name;
        return path;
    }
    
    /**
     * Returns the source unchanged when it is null, a target side is not positive, or the source
     * already has exactly the target size; returns null after an OutOfMemoryError and the source
     * after any other failure.
     */
    public static synchronized Bitmap createBitmapThumbnail(Bitmap bitmap, int width, int height) {
        // Without a usable target size, or when nothing needs scaling, the source is returned as is.
        Bitmap target = bitmap;
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
        
            if (width > 0 && height > 0) {
                // A source no larger than the target on either side is stretched to fill the whole
                // width x height, without keeping its aspect ratio.
                if (width >= bitmapWidth && height >= bitmapHeight) {
                    if (bitmapWidth < width || bitmapHeight < height) {
                        try {
                            Bitmap created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = BitmapUtil.canvas;
                            Paint paint = BitmapUtil.paint;
                            canvas.setBitmap(created);
                            
                            paint.setDither(false);
                            paint.setFilterBitmap(true);
                            srcRect.set(0 , 0, width, height);
                            dstRect.set(0, 0, bitmapWidth, bitmapHeight);
                            canvas.drawBitmap(bitmap, dstRect, srcRect, paint);
                            target = created;
                        } catch (OutOfMemoryError e) {
                            OutOfMemoryHandler.handle();
                            target = null;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    int targetWidth = 0;
                    int targetHeight = 0;
                    // The longer source side sets the fit: 400x200 into 100x100 gives ratio 2, a
                    // 100x50 drawn area and offsetY 25, so it lands in (0, 25, 100, 75) with empty
                    // bands above and below.
                    float ratio = (float) bitmapWidth / bitmapHeight;
                    
                    if (bitmapWidth > bitmapHeight) {
                        targetWidth = width;
                        targetHeight = (int) (targetWidth / ratio);
                    } else if (bitmapHeight > bitmapWidth) {
                        targetHeight = height;
                        targetWidth = (int) (targetHeight * ratio);
                    } else {
                        targetWidth = width;
                        targetHeight = height;
                    }
                    
                    Config targetBitmapConfig = null;
        
                    // Only when the picture fills the whole target are there no empty bands, so
                    // the source config is kept; otherwise ARGB_8888 is used, whose new bitmap
                    // starts transparent. A null source config also falls back to ARGB_8888.
                    if (targetWidth == width && targetHeight == height) {
                        targetBitmapConfig = bitmap.getConfig();
                    } else {
                        targetBitmapConfig = Config.ARGB_8888;
                    }
                    if (targetBitmapConfig == null) {
                        targetBitmapConfig = Config.ARGB_8888;
                    }
        
                    try {
                        Bitmap created = Bitmap.createBitmap(width, height, targetBitmapConfig);
                        Canvas canvas = BitmapUtil.canvas;
                        Paint paint = BitmapUtil.paint;
                        canvas.setBitmap(created);
                        
                        paint.setDither(false);
                        paint.setFilterBitmap(true);
                        int offsetX = (width - targetWidth) / 2;
                        int offsetY = (height - targetHeight) / 2;
                        // Rect.set takes right and bottom, not width and height, so the offset
                        // is added to the size to centre the drawn area.
                        srcRect.set(offsetX , offsetY, offsetX + targetWidth, offsetY + targetHeight);
                        dstRect.set(0, 0, bitmapWidth, bitmapHeight);
                        canvas.drawBitmap(bitmap, dstRect, srcRect, paint);
                        target = created;
                    } catch (OutOfMemoryError e) {
                        OutOfMemoryHandler.handle();
                        target = null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return target;
    }
    
    /**
     * Decodes twice from the same file descriptor: first only the bounds, to pick a sample size,
     * then the sampled pixels. A null Uri or a missing file gives null, and the descriptor is
     * closed in the finally block.
     */
    public static Bitmap createBitmap(Context context, Uri u, int maxSize) {
        ContentResolver resolver = context.getContentResolver();
        if (null == u) {
            return null;
        }
        ParcelFileDescriptor fd = null;
        try {
            fd = resolver.openFileDescriptor(u, "r");
            Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            if (options.outWidth > options.outHeight) {
                // Integer division by the longer side: a 3000x2000 image with maxSize 1000 gives
                // inSampleSize 3, which BitmapFactory may round down to a power of two.
                options.inSampleSize = options.outWidth/maxSize;
            } else {
                options.inSampleSize = options.outHeight/maxSize;
            }
            options.inJustDecodeBounds = false;
            Bitmap src = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
                    options);
            Bitmap temp = null;
            if (src != null) {
                // After the second decode, outWidth and outHeight hold the decoded size, so the
                // scaled copy matches src in size; src is recycled only when a different bitmap
                // came back.
                temp = Bitmap.createScaledBitmap(src, options.outWidth,
                        options.outHeight, true);
                if (src != temp) {
                    src.recycle();
                }
            }
            return temp;
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {

            }
        }
    }
    
    public static void clean(Bitmap bitmap) {
        // A null or already recycled bitmap is ignored, so calling this more than once has no
        // effect.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    /**
     * 把图片转成file处理
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static File filterFileImage(String filepath, int MAX_SIZE)
			throws IOException, FileNotFoundException {

		File file = new File(filepath);
		// available() on a freshly opened file stream is used as the file length, here in whole
		// kilobytes; files under MAX_SIZE kilobytes are returned untouched.
		int fSize = new FileInputStream(file).available() / 1024;

		Options opts = new Options();

		if (fSize >= MAX_SIZE) {
			// Pixel count falls with the square of the sample size, so the size ratio is
			// square-rooted: 800 KB with MAX_SIZE 200 gives ceil(sqrt(4)) = 2, halving each side.
			opts.inSampleSize = (int) Math.ceil(Math.sqrt(fSize/(double)MAX_SIZE));

			Bitmap bm = BitmapFactory.decodeFile(filepath, opts);
			
			if (fSize >= MAX_SIZE && null != bm) {
				bm = BitmapUtil.resizeBitmap(bm, 600);
			}
			
			if (null != bm) {
				// Re-encoding as quality-70 JPEG replaces the original file; when the bitmap or
				// the bytes are empty the original is left in place.
				byte[] bIn = BitmapUtil.bitmap2Bytes(bm, 70);

				if (null != bIn && bIn.length > 0) {
					file.delete();
					file.createNewFile();
					OutputStream os = new FileOutputStream(file);
					os.write(bIn);
				}
			}
		}
		return file;
	}

}
