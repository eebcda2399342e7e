/*
 * Loads images by URL for ImageViews, ListView rows or plain callbacks through one process-wide
 * instance that init creates; render and request do nothing before that. renderImage shows a
 * placeholder, builds an MD5 digest from the URL and sizing options, tags the view with it and
 * registers a callback under that digest, chaining it onto any callback still pending. A Job then
 * runs loadImage, which tries the in-memory LRU cache of soft references, then a local file, then
 * downloads the file and decodes it again. The result goes through mHandler, which calls the
 * callback for that digest once and removes it. An out-of-memory broadcast trims the cache, and
 * init deletes cached files once expireTime has passed since the last clean.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.java.LruCache2;
import com.baidu.utils.FileUtils;
import com.baidu.utils.ImageUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.OutOfMemoryHandler;
import com.ixderex.mp3.android.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片管理器，用于根据网络图片url加载图片。
 * 优先顺序为：检查内存——文件系统——网络
 * 
 * @see ImageUtils
 */
public class ImageManager {
	private static ImageManager instance;
	Context context;	
	public static final String POSTFIX_PNG = ".png";
	public static final String POSTFIX_JPG = ".jpg";
	String postfix = POSTFIX_JPG;
	
	/**
	 * 24 hours in milliseconds (86,400,000); init deletes cached files when this much time has
	 * passed since the stored clean time.
	 */
	private long expireTime = 1000*60*60*24;
	
	/**
	 * One callback per digest; it is written on the caller's thread and read and removed on
	 * mHandler's thread, hence the concurrent map.
	 */
	protected ConcurrentHashMap<String, IImageLoadCallback> mCallbacks;
	/**
	 * Keyed by digest; the soft references let the garbage collector drop images under memory
	 * pressure even while they are still cached.
	 */
	protected LruCache2<String, SoftReference<Image>> mCache;
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that first calls
	 * init, and that is where callbacks and view updates happen.
	 */
	protected Handler mHandler;
	
	/**
	 * Receiving this broadcast trims mCache.
	 */
	public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";
	private OutOfMemoryReceiver receiver;
	public static final int TYPE_DEFAULT_IMAGE = 0;
	public static final int TYPE_DEFAULT_RECT_IMAGE = 1;
	public static final int TYPE_DEFAULT_BIG_IMAGE = 2;
	public static final int TYPE_DEFAULT_AVATAR = 3;
	public static final int TYPE_NONE = 4;
	
	/**
	 * 图片加载结果回调接口
	 * @see IImageLoadCallback
	 */
	public interface IImageLoadCallback{
		/**
		 * 回调函数
		 * @param url 获取图片的url
		 * @param image 加载的结果图片
		 */
		void onLoad(String url,Image image);
	}
	
	private ImageManager(Context context){
		this.context = context;
		mCallbacks = new ConcurrentHashMap<String, IImageLoadCallback>();
		mCache = new LruCache2<String, SoftReference<Image>>(30,10){			
			@Override
			public void recycleEldestEntry(Object obj) {		
				// An entry handed out here is recycled only if its soft reference still holds an
				// Image, and Image.recycle defers clearing while views still reference it.
				SoftReference<Image> ref = (SoftReference<Image>)obj;
				if(ref != null) {
					Image img = ref.get();
					if(img != null) {
						LogUtil.d("ImageManager","remove from cache digest : "+img.getDigest());				
						img.recycle();
					}
				}
			}
			
		};
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// These keys match the ones deliverImage writes.
				Bundle data = msg.getData();
				String url = data.getString("url");
				String digest = data.getString("image_digest");	
				Image image = data.getParcelable("image");
				IImageLoadCallback callback = mCallbacks.get(digest);
				if(callback != null) {
					callback.onLoad(url, image);
				}
				
				// The callback is removed after one delivery. A later request with the same digest
				// is chained to an earlier, still pending callback, so every requester gets the
				// result.
				mCallbacks.remove(digest);
			}

		};
		
		IntentFilter filter = new IntentFilter(ACTION_OOM_OCCURRED);
		receiver = new OutOfMemoryReceiver();
		this.context.registerReceiver(receiver, filter);
		LogUtil.d("ImageManager","registerOutOfMemoryBroadcastReceiver ");	
	}
	
	/**
	 * Trims the cache when the out-of-memory broadcast arrives.
	 */
	final class OutOfMemoryReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {								
			LogUtil.d("ImageManager","OutOfMemoryBroadcastReceiver :onReceive");
			if(mCache != null) {	
				mCache.trim();
			}			
		}
		
	}
	
	
	
	private static ImageManager getInstance(Context context){
		if(instance == null) {
			synchronized(ImageManager.class) {
				instance = new ImageManager(context);
			}
		}
		// clear unregisters and nulls the receiver, so this registers a new one and trimming
		// resumes after a later init.
		if(instance.receiver == null) {
			instance.receiver = instance.new OutOfMemoryReceiver();
			instance.context.registerReceiver(instance.receiver, new IntentFilter(ACTION_OOM_OCCURRED));
		}
		// The handler's context is updated on every call, not only when the instance is created.
		OutOfMemoryHandler.setContext(context);
		return instance;
	}
	
	/**
	 * 根据图片信息初始化工具类
	 * @param context 上下文
	 * @param postfix 缓存图片后缀名
	 * @param expireTime 过期时间
	 */
	public static void init(Context context, String postfix, long expireTime){
		// render and request check instance for null, so they are ignored until this has run.
		getInstance(context);
		if(instance != null){
			instance.postfix = postfix;
			// A negative value keeps the current setting; the shorter overloads pass -1 to keep 24
			// hours.
			if(expireTime >= 0)
				instance.expireTime = expireTime;
			
			final ImageManager manager = instance;
			long now = new Date().getTime();
			try {		
				// getLong returns -1 when nothing is stored, so on first run now minus -1 exceeds
				// the interval and a clean starts.
				if(now - manager.getLong("cachecleantime") >= manager.expireTime){
					new Job(){

						@Override
						public void run() {
						 if(manager.context != null){
							 // Deletes app-private files ending in the configured postfix or
							 // ".png" on a pool thread; the clean time is stored at once, without
							 // waiting for the deletion.
							 String[] files = manager.context.fileList();
							 for(String file : files)
								 if(file.endsWith(manager.postfix) || file.endsWith(POSTFIX_PNG))
									 manager.context.deleteFile(file);
								
						 }
					    }
					}.start();
					manager.setLong("cachecleantime",now);	
				}
			}catch(NumberFormatException e){
				// If reading the stored time fails this way, only the timestamp is reset and no
				// files are deleted.
				manager.setLong("cachecleantime",now);				
			}						
		}		
	}

	/**
	 * 根据图片信息初始化工具类
	 * @param context 上下文
	 * @param postfix 缓存图片后缀名
	 * @see #init(Context, String, long)
	 */
	public static void init(Context context, String postfix){
		init(context,postfix, -1);
	}

	/**
	 * 根据指定默认信息初始化工具类
	 * @param context 上下文
	 * @see #init(Context, String, long)
	 */
	public static void init(Context context){
		init(context,".jpg", -1);
	}

	public long getLong(String key){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		return pref.getLong(key, -1);
	}

	public void setLong(String key,long value){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		// commit writes synchronously, so the clean time is stored before init returns.
		editor.commit();
	}

	
	/**
	 * 加载图片并设置到ImageView
	 * @param url 图片url
	 * @param iv 以ImageView的方式载入
	 * @param exWidth 指定最大宽
	 * @param exHeight 指定最大高
	 * @param radius 圆角半径
	 * @param needCrop 是否需要剪切
	 * @param needScale 是否需要缩放
	 * @param defaultPicType 加载前显示的默认图片类型
	 */
	public static void render(String url,ImageView iv,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale,int defaultPicType){
		if(instance != null){
			instance.renderImage(url,null,iv,null, exWidth,exHeight,radius,needCrop,needScale,defaultPicType);
		}
	}

	/**
	 * 加载图片并设置到ListView中带对应tag的ImageView
	 * @param url 图片url
	 * @param lv 以ListView的方式载入
	 * @param iv 以ImageView的方式载入
	 * @param exWidth 指定最大宽
	 * @param exHeight 指定最大高
	 * @param radius 圆角半径
	 * @param needCrop 是否需要剪切
	 * @param needScale 是否需要缩放
	 * @param defaultPicType 加载前显示的默认图片类型
	 * @see #render(String,ImageView,int,int,int,boolean,boolean,int)
	 */
	public static void render(String url,ListView lv,ImageView iv,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale,int defaultPicType){
		if(instance != null){
			instance.renderImage(url,lv,iv,null, exWidth,exHeight,radius,needCrop,needScale,defaultPicType);
		}
	}

	/**
	 * 加载图片并通过回调返回结果
	 * @param url 图片url
	 * @param callback 图片加载结果回调
	 * @param exWidth 指定最大宽
	 * @param exHeight 指定最大高
	 * @param radius 圆角半径
	 * @param needCrop 是否需要剪切
	 * @param needScale 是否需要缩放
	 * @param defaultPicType 默认图片类型
	 * @see #render(String,ImageView,int,int,int,boolean,boolean,int)
	 * @see IImageLoadCallback
	 */
	public static void request(String url,IImageLoadCallback callback,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale,int defaultPicType){
		if(instance != null){
			instance.renderImage(url,null,null,callback, exWidth,exHeight,radius,needCrop,needScale,defaultPicType);
		}
	}

	/**
	 * 清除缓存
	 */
	public void clear(){
		// With an empty cache this returns early, and the receiver stays registered.
		if(mCache == null || mCache.isEmpty())
			return;
		LogUtil.d("ImageManager",mCache.toString());
		mCache.evictAll();		
		if(receiver != null) {
			this.context.unregisterReceiver(receiver);
			receiver = null;
		}
		LogUtil.d("ImageManager","unRegisterOutOfMemoryBroadcastReceiver ");
	}

	/**
	 * 结束工具类
	 */
	public static void finish(){
		if(instance != null){
			instance.clear();
		}
	}

	private void renderImage(String url,ListView lv,ImageView imageview,IImageLoadCallback callback,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale,int defaultPicType){
		// A ListView alone is not enough: an ImageView or a callback must be given, along with a
		// non-empty URL.
		if((imageview == null && callback == null) || TextUtils.isEmpty(url))
			return;

		if(imageview != null){
			// Values outside the five TYPE_ constants leave the view's current drawable unchanged,
			// as TYPE_NONE does.
			switch(defaultPicType){
			case TYPE_DEFAULT_IMAGE:
				imageview.setImageResource(R.drawable.default_pic);
				break;
			case TYPE_DEFAULT_RECT_IMAGE:
				imageview.setImageResource(R.drawable.default_rect_pic);
				break;
			case TYPE_DEFAULT_BIG_IMAGE:
				imageview.setImageResource(R.drawable.default_big_pic);
				break;
			case TYPE_DEFAULT_AVATAR:
				imageview.setImageResource(R.drawable.default_avatar);
				break;
			case TYPE_NONE:
				break;
			}
		}
		// Every sizing option takes part, so one URL requested at 100x100 and at 200x200 gets
		// separate callbacks and cache entries.
		final String digest = createDigest(url,exWidth,exHeight,radius,needCrop,needScale);		
		if(imageview != null)
			imageview.setTag(digest);
		if(callback == null) {
			// With a ListView, the callback looks up the row by digest when the result arrives
			// instead of holding the ImageView passed in.
			callback = getCallback(lv != null ? lv : imageview, digest);
		}
		final IImageLoadCallback pending = mCallbacks.get(digest);
		if(pending != null) {
			final IImageLoadCallback latest = callback;
			// Two requests for the same digest before it loads: the second callback wraps the
			// first, and both receive the single result.
			callback = new IImageLoadCallback(){
				@Override
				public void onLoad(String url, Image image) {
					pending.onLoad(url, image);
					latest.onLoad(url, image);
				}
			};
		}
		mCallbacks.put(digest, callback);  
		new Job(){

			@Override
			public void run() {
				// Runs on a pool thread, so loadImage may block on file and network access here.
				Image image = loadImage(url,exWidth,exHeight,radius,needCrop,needScale);
				deliverImage(image);
			}
			
			@Override
			public int getMaxTime() {				
				// After 10 s JobManager calls onTimeOut, which delivers null so the callback is
				// not left waiting.
				return 1000 * 10;
			}

			@Override
			public void onTimeOut() {				
				deliverImage(null);	
			}
			
			private void deliverImage(Image image) {
				if(image != null)LogUtil.d("ImageManager","onImageLoad"+" image "+image+" loaded, digest : "+image.getDigest());
				// Results are posted to mHandler so that callbacks and view updates leave the
				// worker thread.
				Message msg = mHandler.obtainMessage();	
				Bundle data = msg.getData();
				data.putString("url", url);	
				data.putString("image_digest", digest);		
				data.putParcelable("image", image);
				mHandler.sendMessage(msg); 
			}
			
		}.start();
	}

	private static String createDigest(String url,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale){
		if(TextUtils.isEmpty(url))
			return null;

		// For example "url-100-100-0-true-false" is hashed, so changing any option gives a
		// different key.
		return MD5Util.encode(url+"-"+String.valueOf(exWidth)+"-"+String.valueOf(exHeight)+"-"+String.valueOf(radius)+
				"-"+String.valueOf(needCrop)+"-"+String.valueOf(needScale));
	}

	protected IImageLoadCallback getCallback(View view,String tag){
		return new IImageLoadCallback(){

			@Override
			public void onLoad(String url, Image image) {
				// A null result, from a failure or a timeout, leaves the placeholder in place.
				if(view != null && image != null){
					if(view instanceof ImageView)
						image.renderTo((ImageView)view,R.id.img_tag);
					if(view instanceof ListView)
						image.renderToListView((ListView)view, tag,R.id.img_tag);
				}
			}

		};
	}

	private Image loadImage(String url,int exWidth,int exHeight,int radius,boolean needCrop,boolean needScale){
		Image image = null;
		if(TextUtils.isEmpty(url))
			return image;
		// A size of 0 takes the other dimension: width 0 and height 120 become 120x120, and if
		// both are 0 both stay 0.
		exWidth = (exWidth == 0 ? exHeight : exWidth);
		exHeight = (exHeight == 0 ? exWidth : exHeight);
		String digest = createDigest(url,exWidth,exHeight,radius,needCrop,needScale);		

		SoftReference<Image> ref = mCache.get(digest);		
		if(ref != null) {
			// The soft reference may already have been cleared, which counts as a cache miss.
			image = ref.get();
		}
		if(image == null) {
			LogUtil.d("ImageManager","image not found in cache : "+digest);             	
		}
		if(image != null){
			LogUtil.d("ImageManager","load from memory : "+digest);
			LogUtil.d("ImageManager","mImages.size() : "+mCache.size());
			// A cached image that has since been recycled is removed and loaded again from the
			// file or the network.
			if(!image.isRecycled()) {
				return image;			
			}else {
				mCache.remove(digest);
				LogUtil.d("ImageManager","img recycled! digest: " + digest);
				image = null;
			}
		}

		Bitmap bitmap = null;
		String localPath = ImageUtils.getImageNameFromUrl(url,postfix);
		// Without a local file name nothing is loaded, and the result is null.
		if(localPath == null)
			return image;
		// Decodes and resizes from the local file; it gives null when the file is absent or cannot
		// be decoded.
		bitmap =  ImageUtils.revise(localPath,context,exWidth,exHeight,radius,needCrop,needScale);
		if(bitmap != null)	LogUtil.d("ImageManager","load from file : "+digest);
		if(bitmap == null){
			try{
				LogUtil.d("ImageManager","load from net : "+digest);
				// Downloads into the same file, then decodes it again from localPath; any
				// exception is logged and leaves bitmap null.
				InputStream is = NetClient.getStreamFromUrl(context, url);
				FileUtils.writeToFile(context, is, ImageUtils.getImageNameFromUrl(url, postfix));
				bitmap =  ImageUtils.revise(localPath,context,exWidth,exHeight,radius,needCrop,needScale);
			}catch(Exception e){
				LogUtil.d("ImageManager","load() Exception : "+e.getMessage());
			}
		}
		if(bitmap == null)
			return image;			
		// The digest stored here becomes the cache key, so later requests with the same options
		// find this Image.
		image = Image.create(bitmap, digest);
		if(image != null && mCache != null && !TextUtils.isEmpty(image.getDigest())) {			
			LogUtil.d("ImageManager","put into cache digest : "+image.getDigest());
			mCache.put(image.getDigest(), new SoftReference<Image>(image));
		}
		return image;
	}


}
