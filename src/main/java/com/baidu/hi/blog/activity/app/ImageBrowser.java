/*
 * Shows one network image full-screen and lets the user save it to the gallery. onCreate reads the
 * image address from the "img_url" extra, and init requests a resized copy sized from the screen.
 * handleMainMessage then puts the loaded image on the view, and resetImgView centres it.
 * ImageOnPrepare keeps the bitmap passed to its onPrepare callback, and the download button
 * inserts that bitmap into the media store. The title bar is hidden five seconds after init, and
 * handleImgMessage passes image messages on to doDownloadImg.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.activity.listeners.MulitPointTouchListener;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;

public class ImageBrowser extends ImgNetActivity {
	private ImageView imgView;
	private ImageOnPrepare imgOnPrepare;
	private String imgUrl;
	private DisplayMetrics metrics;
	private View titleBarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		
		// The address comes only from this extra, and init builds the sized request from it.
		imgUrl = getIntent().getStringExtra("img_url");
		Logger.d("imgurl=" + imgUrl);
		
		//开始初始化
		init();
	}
	
	public void init() {
		imgView = (ImageView)findViewById(R.id.photo1);
		titleBarView = findViewById(R.id.titleWraper);
		
		//增加TouchListener
		imgView.setOnTouchListener(new MulitPointTouchListener(titleBarView));
		
		//读取屏幕pixel尺寸
		metrics = getResources().getDisplayMetrics();
		
		//计算出图片加载显示合适的宽长，不超过320
		int scrWidth = Math.min(metrics.widthPixels, 320);
		// Each side is capped at 320 and then doubled in the spec, so a 480x800 screen gives 320
		// and 320 and the spec string becomes "b640_640".
		int scrHeight = Math.min(metrics.heightPixels, 320);
		
		//请求规格为宽高各x2倍，以'_'分隔
		String timgUrl = ImageManager.getTimgUrl(imgUrl, String.format("b%1$d_%2$d", 
				scrWidth * 2, scrHeight * 2));
		
		//从网络获取该图片
		imgLoader.reqNetImage(timgUrl, 3, 
				imgView, imgHandler);
		
		//设置imgView prepare对象
		imgOnPrepare = new ImageOnPrepare();
		// The prepare object is kept as the view tag, and its onPrepare records the bitmap that
		// the download button saves. resetImgView here centres whatever drawable the view holds at
		// this point.
		imgView.setTag(imgOnPrepare);
		resetImgView();
		
		//设置回退按钮
		Button backBtn = (Button)findViewById(R.id.returnBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置图片下载按钮
		final Button downloadBtn = (Button)findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取HandlerImgloader的bitmap进行保存
				Bitmap bitmap = imgOnPrepare.getBitmap();
				
				//进行图片下载保存
				if (bitmap != null) {
					// This only runs once a bitmap has been recorded. After the insert the button
					// is hidden, so the same image cannot be saved twice from this screen.
					MediaStore.Images.Media.insertImage(getContentResolver(), 
							bitmap, 
							"空间图片", 
							"保存自空间的图片");
					Toast.makeText(ImageBrowser.this, R.string.download_image_success, Toast.LENGTH_SHORT).show();
					
					downloadBtn.setVisibility(View.GONE);
				}
			}
		});
		
		Handler handler = new Handler();
		// Hides the title bar after 5000 ms. The touch listener was also given titleBarView.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//隐藏面板部分
				titleBarView.setVisibility(View.GONE);
			}
		}, 5000);
		
	}

	@Override
	public void handleImgMessage(Message msg) {
		//根据msg内容进行网络图片加载
		doDownloadImg(msg);
	}

	@Override
	public void handleSubMessage(Message msg) {
		//nothing to do
	}

	@Override
	public void handleMainMessage(Message msg) {
		// Only messages with what 200 and arg1 1003 are applied, and any other message is ignored.
		// After setNetImage the new drawable is recentred.
		if (msg.what == 200 && 
				msg.arg1 == 1003) {
			imgLoader.setNetImage(msg);
			//图片在View上重设到屏幕映射中心
			resetImgView();
		}
	}

	@Override
	public void handleMessageIntent(Intent intentMsg) {
		//default do nothing
	}

	//加载图片时imagemanager功能设置
	class ImageOnPrepare implements HandlerImgLoader.OnPrepare {
		//从网络下载保存图片时使用的bitmap
		private Bitmap bitmap;
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		//记录加载到的bitmap，供保存时使用
		@Override
		public Bitmap onPrepare(Bitmap bitmap, ImageView imgView) {
			// Stores the bitmap for the download button and returns null rather than a processed
			// bitmap.
			this.bitmap = bitmap;
			
			return null; //不进行bitmap的处理，原样传回
		}
	}
	
	//在显示窗口中居中显示（调用传过来的ImageView)
	private void resetImgView() {
		//获取长，宽
		int imageWidth = imgView.getDrawable().getIntrinsicWidth();
		int imageHeight = imgView.getDrawable().getIntrinsicHeight();
		
		//平移使图片在屏幕中居中
		Matrix matrix = imgView.getImageMatrix();
		// The translation is half of the space left over. For a 480x800 screen and a 640x640
		// image, x = (480-640)/2 = -80 and y = (800-640-30)/2 = 65, so an image wider than the
		// screen is shifted left by half of its overflow.
		matrix.setTranslate((metrics.widthPixels - imageWidth) / 2f, 
				(metrics.heightPixels - imageHeight - 30) / 2f);
		imgView.setImageMatrix(matrix); 
	}
}
