/*
 * Wraps a Bitmap together with a digest key and a count of how many ImageViews currently show it,
 * so a bitmap is only cleared once no view still uses it. renderTo stores the Image as a view tag
 * and adds one reference, and it releases whatever Image that view showed before. recycle marks
 * the image for clearing and clears the bitmap right away only when the count is zero or less;
 * otherwise the release that brings the count to zero does it. revise derives a new, resized
 * Image, and the Parcelable methods write and read the digest, count, recycled flag and bitmap in
 * one fixed order.
 */
package com.ixderex.mp3.android.onlinedata;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.utils.ImageUtils;
import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.R;

/**
 * 图片数据类
 * @see ImageUtils
 * 
 */
public class Image implements Parcelable{
	/**
	 * Cache key set by ImageManager; it stays null for images built through create(Bitmap), such
	 * as the result of revise.
	 */
	private String digest;
	private Bitmap bitmap;
	/**
	 * Number of view tags holding this image; finalize sets it to -1, and renderTo refuses to draw
	 * while it is negative.
	 */
	private int referenceCount;
	private boolean recycled;
	/**
	 * Set by recycle so that a later release can finish clearing the bitmap once the last view
	 * lets go.
	 */
	private boolean recycleRequested;
	public static final Parcelable.Creator<Image> CREATOR  = new Parcelable.Creator(){
		@Override
		public Object createFromParcel(Parcel source) {

			// Fields are read in exactly the order writeToParcel writes them: digest, count,
			// recycled flag as 0/1, then the bitmap.
			String digest = source.readString();
			int referenceCount = source.readInt();
			boolean recycled = source.readInt() == 1;			
			Bitmap bitmap = source.readParcelable(Image.class.getClassLoader());
			
			// create returns null for a null or recycled bitmap, so this may yield null, and then
			// the count and flag are not restored.
			Image image = create(bitmap, digest);
			if(image != null) {
				image.referenceCount = referenceCount;
				image.recycled = recycled;
			}
			return image;
		}

		@Override
		public Object[] newArray(int size) {
			return new Image[size];
		}
	};
	
	/**
	 * 构造Image对象
	 * @param bitmap 图片
	 * @param digest 图片唯一标识符
	 */
	private Image(Bitmap bitmap, String digest){
		this.bitmap = bitmap;
		this.digest = digest;
	}

	/**
	 * 构造Image对象
	 * @param bitmap 图片
	 */
	private Image(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	/**
	 * 图片工厂方法
	 * @param bitmap 图片
	 * @param digest 图片唯一标识符
	 * @return Image对象。若出错，返回null
	 */
	public static Image create( Bitmap bitmap, String digest){
		// Callers get null instead of an Image wrapping an unusable bitmap.
		if(bitmap == null || bitmap.isRecycled()) 
			return null;
		else
			return new Image(bitmap, digest);
	}
	
	/**
	 * 图片工厂方法
	 * @param bitmap 图片
	 * @return Image对象。若出错，返回null
	 */
	public static Image create(Bitmap bitmap){
		if(bitmap == null || bitmap.isRecycled()) 
			return null;
		else
			return new Image(bitmap);
	}
	
	/**
	 * 返回图片唯一id标识符
	 * @return id标识符
	 */
	public String getDigest() {
		return digest;
	}
	
	/**
	 * 设置图片
	 * @param iv 图片控件
	 * @see #renderTo(ImageView, int)
	 */
	public synchronized void renderTo(ImageView iv){
		renderTo(iv, R.id.img_tag);
	}
	
	/**
	 * 设置图片
	 * @param iv 图片控件
	 * @param tagId 控件上保存Image的tag键
	 */
	public synchronized void renderTo(ImageView iv, int tagId){
		LogUtil.d("ImageClass"," iv == null : "+(iv == null));
		LogUtil.d("ImageClass"," mReferenceCount < 0 : "+(referenceCount<0));
		LogUtil.d("ImageClass"," mRecycled : "+recycled);
		if(iv != null && referenceCount >= 0 && !recycled) {
			Image taggedImage = getTaggedImage(iv,tagId);
			LogUtil.d("ImageClass", bitmap + " renderTo : " + iv);
			// Switching a view from image A (count 1) to B releases A down to 0, which clears A if
			// a recycle was pending, and raises B to 1.
			if(taggedImage != this) {
				if(taggedImage != null) {
					taggedImage.release();
				}
				iv.setImageBitmap(bitmap);
				iv.setTag(tagId,this);
				referenceCount++;
				LogUtil.d("ImageClass", "render mReferenceCount = " + referenceCount + " " + bitmap);					
			} else {
				LogUtil.d("ImageClass", "already rendered : " + taggedImage);	
				// The same Image drawn again on the same view is not counted twice, so one view
				// holds at most one reference.
				iv.setImageBitmap(bitmap);
			}
		}
		
	}
	
	/**
	 * 图片控件列表设置图片
	 * @param lv 图片控件列表
	 * @param itemTag 列表项标识符
	 * @param tagId 控件上保存Image的tag键
	 */
	public synchronized void renderToListView(ListView lv, Object itemTag, int tagId) {
		if(lv != null && itemTag != null) {
			// The row's ImageView is looked up by its plain tag; renderTo ignores the null that
			// findImageView returns when no row matches.
			renderTo(findImageView(lv, itemTag), tagId);
		}		
	}
	
	/**
	 * 修正
	 * @param toWidth 指定最大宽
	 * @param toHeight 指定最大高
	 * @param radius 圆角半径
	 * @param needCrop 是否需要裁剪处理
	 * @param needScale 是否需要缩放处理
	 * @param recycleSource 是否回收原图
	 * @return 修正后的图片
	 */
	public Image revise(int toWidth, int toHeight,int radius,boolean needCrop,boolean needScale,boolean recycleSource) {
		LogUtil.d("ImageClass","revise (mBitmap == null) : "+(bitmap == null));
		if(bitmap != null) {
			LogUtil.d("ImageClass","revise mBitmap.isRecycled() : "+bitmap.isRecycled());
		}		
		if(bitmap != null && !bitmap.isRecycled()) {
			LogUtil.d("ImageClass","revise to width : "+toWidth+" height : "+toHeight);
			Bitmap revised = ImageUtils.revise(bitmap, toWidth, toHeight, radius, needCrop, needScale,recycleSource);
			// When revise hands back the source Bitmap object itself, ImageUtils.copy's result is
			// wrapped instead; otherwise a source recycled during revise (recycleSource) marks
			// this Image recycled.
			if(revised == bitmap) {
				revised = ImageUtils.copy(bitmap);
			} else if(bitmap.isRecycled()) {
				recycled = true;
			}
			// The new Image carries no digest and starts with a count of zero; it is null when the
			// revised bitmap is null or recycled.
			return Image.create(revised);
		}
		
		return null;
	}
	
	/**
	 * 获取原图宽
	 * @return 原图宽
	 */
	public int getWidth(){
		int w = 0;
		if(bitmap != null && !bitmap.isRecycled())
			w = bitmap.getWidth();
		// 0 is returned when there is no usable bitmap.
		return w;
	}
	
	/**
	 * 获取原图高
	 * @return 原图高
	 */
	public int getHeight() {
		int h = 0;
		if(bitmap != null && !bitmap.isRecycled())
			h = bitmap.getHeight();
		return h;
	}
	
	/**
	 * 保存图片到文件
	 * @param Filepath 文件路径
	 */
	public void save(String Filepath) {
		if(bitmap != null && !bitmap.isRecycled() && !TextUtils.isEmpty(Filepath)){
			ImageUtils.writeToFile(bitmap, Filepath, 80, false);
		}
	}
	
	/**
	 * 释放图片，引用计数减一
	 */
	public synchronized void release() {
		// The count stops at 0, so surplus release calls leave it there.
		if(referenceCount > 0) {
			referenceCount--;
		}
		// A recycle requested earlier is retried here; recycle itself still checks the count.
		if(recycleRequested) {
			recycle();
		}		
		LogUtil.d("ImageClass", "release mReferenceCount = " + referenceCount + " " + bitmap);			
	}
	
	/**
	 * 回收图片
	 */
	public synchronized void recycle(){
		recycleRequested = true;
		// With count 2, recycle only sets the flag; the first release leaves 1 and defers again,
		// and the second reaches 0 and clears the bitmap.
		if(referenceCount <= 0 && bitmap != null) {			
			ImageUtils.clear(bitmap);	
			recycled = true;
		}
		LogUtil.d("ImageClass", " recycle mReferenceCount = " + referenceCount + " " + bitmap);
	}
	
	
	private static Image getTaggedImage(ImageView iv, int tagId) {
		Image taggedImage = null;
		try {
			if(iv != null) {
				// A tag under tagId that is not an Image throws ClassCastException, which is
				// caught, so the result is null.
				Object tagObj = iv.getTag(tagId);
				if(tagObj != null) {
					taggedImage = (Image)tagObj;
				}				
			}
		} catch(ClassCastException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return taggedImage;
	}
	
	private static ImageView findImageView(ListView lv, Object tag) {
		ImageView iv = null;
		try {
			if(lv != null && tag != null) {	
				// ImageManager sets the request digest as the ImageView's plain tag, which is what
				// this lookup matches; a non-ImageView match is caught and gives null.
				iv = (ImageView)lv.findViewWithTag(tag); 
			}
		} catch(ClassCastException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return iv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in CREATOR.
		dest.writeString(digest);
		dest.writeInt(referenceCount);
		dest.writeInt(recycled ? 1 : 0);
		dest.writeParcelable(bitmap, flags);
	}

	@Override
	protected void finalize() throws Throwable {
		// Clears the bitmap and sets the count to -1 so that renderTo will no longer draw this
		// image.
		ImageUtils.clear(bitmap);
		referenceCount = -1;		
		recycled = true;		
		super.finalize();
	}

	public boolean isRecycled() {
		return recycled;
	}
	
	
	
}
