/*
 * Loads images into ImageView objects through an android Handler, with an in-memory LRU cache in
 * front of an ImageManager store and the network. reqNetImage checks whether the manager holds the
 * image, tags the view with the URL and a download status and posts a message carrying url and
 * cate. Given that message, doDownload fills the cache from the manager or from a download.
 * setNetImage, given the same message, shows only a bitmap already in the cache, so it has
 * something to draw only after doDownload has run for that key.
 */
package com.baidu.hi.blog.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.LruCache;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class HandlerImgLoader {
	
	/**
	 * Download states stored in the view's keyStatus tag.
	 */
	public static final int STATUS_IDLE = 200;
	public static final int STATUS_DOWNLOADING = 201;
	public static final int STATUS_DOWNLOADED = 202;
	
	private ImageManager manager;
	private DroidHttpClient client;
	private LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Sent in message arg2; only ACT_LOAD_NET lets doDownload go to the network.
	 */
	public static final int ACT_LOAD_LOCAL = 100;
	public static final int ACT_LOAD_NET = 101;
	
	public static final int MSG_IMG = 1003;
	
	/**
	 * Set as the view's plain tag, it is called by setNetImage with the file name whether or not
	 * the cache held the image.
	 */
	public interface OnDownload{
		public void onDownload(String fileName, ImageView view);
	}
	
	/**
	 * Set as the view's plain tag, it receives the cached bitmap after it is shown; setNetImage
	 * ignores the returned bitmap.
	 */
	public interface OnPrepare {
		public Bitmap onPrepare(Bitmap bitmap, ImageView view);
	}
	
	public HandlerImgLoader(DroidHttpClient client, ImageManager manager) {
		this.client = client;
		this.manager = manager;
		
		//图片缓存
		final ActivityManager activityManager = (ActivityManager) manager
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		// One eighth of the app's memory class, in bytes. A memory class of 64 gives
		// 1024*1024*64/8 = 8,388,608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// Measures entries in bytes so the limit above caps pixel memory, not the number of
			// bitmaps.
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}
	
	/**
	 * Keeps the first bitmap stored under a key; later puts for that key and null bitmaps are
	 * ignored.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (getBitmapFromCache(key) == null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromCache(String key) {
		return memoryCache.get(key);
	}
	
	/**
	 * Returns null when no bytes arrive. A width of 0 decodes at full size, and an
	 * OutOfMemoryError there is logged and gives null; any other width is passed to
	 * Image.getImage.
	 */
	public Bitmap downloadBitmap(DroidHttpClient client, String url, int width) throws ClientProtocolException, IOException {
		client.setUserAgent();
		byte bdata[] = client.getBinary(url);
		Bitmap map = null;
		if (bdata != null) {
			if(width == 0) {
				try {
					map = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
				} catch (java.lang.OutOfMemoryError e) {
					Logger.d("Out of memory error", e);
				}
			} else {
				map = Image.getImage(bdata, width);
			}
		}
		bdata = null;
		return map;
	}
	
	public void doDownload(Message msg){
		Bundle bundle = msg.getData();
		if (bundle == null) {
			return;
		}
		
		String url = bundle.getString("url");
		int cate = bundle.getInt("cate");
		
		//检查cache里是否有，有则不再执行
		String type = "type_" + cate + "_" + ImageManager.getFileName(url);
		Bitmap image = getBitmapFromCache(type);
		if (image != null) {
			return;
		}
		// Tries the manager's stored copy first; the network is used only when none is found and
		// the message was posted with ACT_LOAD_NET.
		image = manager.getImage(url, cate);
		
		if (image == null && msg.arg2 == ACT_LOAD_NET) {
			try {
				image = downloadBitmap(client, url, 0);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only bitmaps with more than 10 bytes per row are saved to the manager, though
			// smaller non-null ones still reach the cache.
			if(image != null && image.getRowBytes() > 10) {
				//保存图片
				manager.saveImage(image, url, cate);
			}
		}
		
		addBitmapToCache(type, image);
	}
	
	private void sendMessage(String url, int cate, ImageView img, Handler handler, int loadStatus) {
		Message message = handler.obtainMessage(MSG_IMG);
		message.arg1 = MSG_IMG;
		message.arg2 = loadStatus;
		message.obj = img;
		
		// keyUrl holds the URL last requested for this view, and keyStatus is read back through
		// its string form.
		String lUrl = (String) img.getTag(R.id.keyUrl);
		
		Object tmp = img.getTag(R.id.keyStatus);
		int status = STATUS_IDLE;
		if (tmp != null) {
			status = Integer.parseInt(tmp.toString());
		}
		
		// IDLE records the URL and marks the view DOWNLOADING. DOWNLOADING and DOWNLOADED only
		// move keyUrl to a different URL, and DOWNLOADED also returns to DOWNLOADING. A null
		// stored URL leaves both tags unchanged.
		switch (status) {
			case STATUS_IDLE:
				img.setTag(R.id.keyUrl, url);
				img.setTag(R.id.keyStatus, STATUS_DOWNLOADING);
				break;
			case STATUS_DOWNLOADING:
				if (lUrl != null && !url.equalsIgnoreCase(lUrl)) {
					img.setTag(R.id.keyUrl, url);
				}
				break;
			case STATUS_DOWNLOADED:
				if (lUrl != null && !url.equalsIgnoreCase(lUrl)) {
					img.setTag(R.id.keyUrl, url);
					img.setTag(R.id.keyStatus, STATUS_DOWNLOADING);
				}
				break;
		
			default:
				break;
		}
		
		// Drops pending image messages whose obj is this view, so a reused view handles only its
		// latest request.
		handler.removeMessages(MSG_IMG, img);
		
		Bundle bundle = new Bundle();
		bundle.putInt("MSG_ID", MSG_IMG);
		bundle.putString("url", url);
		bundle.putInt("cate", cate);
		message.setData(bundle);
		
		// Category 0 is posted at once and every other category after 50 ms.
		if (cate == 0) {
			handler.sendMessage(message);
		} else {
			handler.sendMessageDelayed(message, 50);
		}
		
	}
	
	/**
	 * 用于网络图片的处理
	 */
	public void setNetImage(Message msg) {
		// Handles messages posted by sendMessage. It shows the cached bitmap unless keyUnbind is
		// set, records its size in the imgWidth and imgHeight tags and calls OnPrepare; nothing is
		// drawn when the cache lacks the image.
		if (msg.arg1 == MSG_IMG) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String url = bundle.getString("url");
				int cate = bundle.getInt("cate");
				String fName = ImageManager.getFileName(url);
				String type = "type_" + cate + "_" + fName;
				ImageView imgv = (ImageView) msg.obj;
				Object tag = imgv.getTag();
				Object keyUrl = imgv.getTag(R.id.keyUrl);
				Object keyUnbind = imgv.getTag(R.id.keyUnbind);
				
				// Returns early when the URL gives no file name or the view has no keyUrl tag,
				// which skips OnDownload too.
				if (fName == null || fName.equals("") || keyUrl == null) return;
				Bitmap iap = null;
				
				if (getBitmapFromCache(type) != null) {
					iap = getBitmapFromCache(type);
					if (iap != null) {
						
						if (keyUnbind == null) {
							imgv.setImageBitmap(iap);
						}
						imgv.setTag(R.id.imgWidth, iap.getWidth()); 
						imgv.setTag(R.id.imgHeight, iap.getHeight());
						
						if (tag != null && tag instanceof OnPrepare) {
							((OnPrepare) tag).onPrepare(iap, imgv);
						}
						
						Logger.d("cache has image=true");
					}
				} else {
					Logger.d("cache has image=false");
				}

				if (tag != null && tag instanceof OnDownload) {
					((OnDownload) tag).onDownload(fName, imgv);
				}
			}
		}
	}
	
	//setDftImg:是否设置默认图片,默认是要设置的
	public void reqNetImage(String url, int cate, ImageView img, Handler handler, boolean setDftImg) {
		// Nothing is posted when url, handler or manager is null, but the default image below is
		// still set.
		if(url != null && handler != null && manager != null) {
			if (manager.hasImage(url, cate)) {
				sendMessage(url, cate, img, handler, ACT_LOAD_LOCAL);
			} else {
				sendMessage(url, cate, img, handler, ACT_LOAD_NET);
			}
		} 
		
		// Category 0 gets the default user picture, and categories 1 and 2 get a transparent image
		// over a default photo background. Other categories keep the view's current image.
		if (setDftImg) {
			switch (cate) {
				case 0:
					img.setImageResource(R.drawable.user_default);
					break;
				case 1:
					img.setImageResource(R.drawable.beauty_bg_transparent);
					img.setBackgroundResource(R.drawable.photo_default_middle);
					break;
				case 2:
					img.setImageResource(R.drawable.beauty_bg_transparent);
					img.setBackgroundResource(R.drawable.photo_default_middle);
				default:
					break;
			}
		}
	}
	
	public void reqNetImage(String url, int cate, ImageView img, Handler handler) {
		reqNetImage(url, cate, img, handler, true);
	}
}
