/*
 * Builds the app settings screen: each row gets a click or check listener that either opens
 * another screen by intent action, writes a value into the application's settings object, or talks
 * to the message service. Both picture options share one path. createOptionDialog shows a label
 * array, and the tapped index goes through a setUploadQuality or setPicViewMode overload, which
 * updates the row's label and, when asked, stores the index. Version checking is asynchronous: the
 * click starts the service and a progress indicator, and handleMessageIntent stops the indicator
 * when the service answers.
 */
package com.baidu.hi.blog.activity.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

/**
 * 
 * <b>Description:</b><br> 应用设置
 * 
 */
public class Settings extends NetActivity{

	/**
	 * Type codes passed through createOptionDialog so that its single click listener knows which
	 * setting the chosen index belongs to.
	 */
	private static final int PIC_UPLOAD_QUALITY = 1;		// 上传图片质量设置
	private static final int PIC_VIEW_MODE = 2;				// 图片浏览方式
	/**
	 * Array positions double as the stored setting values: picking the second entry saves 1, which
	 * later loads back as the label "中", so reordering an array changes what saved values mean.
	 */
	private static final String[] PIC_QUALITY_TEXT = new String[]{"高", "中", "自动"};
	private static final String[] PIC_MODE_TEXT = new String[]{"大图", "小图", "文本"};
	
	private BlogApplication app;
	private BeautyAppTitle appTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings);
		
		// The application singleton holds the settings, database and image manager used by the
		// listeners below, so it must be set before init runs.
		this.app = (BlogApplication)BlogApplication.getInstance();

		setAppTitle();
		
		init();
	}
	
	private void init(){
		
		View about = findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.ABOUT_INTENT);
				startActivity(intent);
			}
		});
		
		CheckBox pushMessage = (CheckBox)findViewById(R.id.pushMessage);
		// The box is seeded from stored settings before the listener is attached, so this initial
		// setChecked does not write back.
		pushMessage.setChecked(app.getAppSettings().getPushMessage());
		pushMessage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				app.getAppSettings().setPushMessage(isChecked);
			}
			
		});
		
		View clearCache = findViewById(R.id.clearCache);
		clearCache.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears both the database session and everything the image manager holds, then
				// shows the toast without checking either result.
				app.getDB().clearSession();
				app.getImageManager().clearAll();
				Toast.makeText(Settings.this, R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
			}
		});
		
		View picQuality = findViewById(R.id.picQuality);
		picQuality.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createOptionDialog(PIC_QUALITY_TEXT, PIC_UPLOAD_QUALITY, "选择图片上传质量");
			}
		});
		
		// Shows the saved quality label on load; the no-argument overload passes isUpdate false,
		// so reading the setting never rewrites it.
		setUploadQuality();
		
		View viewMode = findViewById(R.id.viewMode);
		viewMode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createOptionDialog(PIC_MODE_TEXT, PIC_VIEW_MODE, "选择浏览模式");
			}
		});
		
		setPicViewMode();
		
		View feedback = findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.FEEDBACK_INTENT);
				startActivity(intent);
			}
		});
		
		TextView version = (TextView)findViewById(R.id.userVersion);
		// The label falls back to "1.0.0" through getVersionName when the package lookup fails.
		version.setText(String.format("应用版本(%1$s)", getVersionName()));
		
		View checkVersion = findViewById(R.id.checkVersion);
		checkVersion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The service is told which action to run through the "message_action" extra; its
				// answer arrives in handleMessageIntent, which is what stops this progress
				// indicator.
				Intent intent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
				intent.putExtra("message_action", Constant.MESSAGE_RECEIVER_VERSION_ACTION);
				startService(intent);
				startProgress("正在检测新版本");
			}
		});
		
		Button logout = (Button)findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Teardown runs before checkLogin(true) and finish, so the message service and
				// music playback are already told to stop when this screen closes.
				quitApp();
				stopService();
				app.checkLogin(true);
				finish();
			}
		});
	}
	
	/**
	 * Stops the message service with the same intent action used to start it, while music is
	 * stopped only by broadcasting an action for whatever receiver listens for it.
	 */
	private void stopService(){
		Intent messageIntent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
		stopService(messageIntent);
 		
 		Intent intent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
 		sendBroadcast(intent);
	}
	
	
	/**
	 * The dialog reports the tapped row's position as which; the same array feeds the dialog items
	 * and the label, so that position is always a valid index into it.
	 */
	private void createOptionDialog(String[] optionList, final int type, String title){
		Dialog optionsDialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(optionList, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A type other than the two codes is ignored.
					switch(type){
					case PIC_UPLOAD_QUALITY:
						setUploadQuality(which);
						break;
					case PIC_VIEW_MODE:
						setPicViewMode(which);
						break;
					}
				}
			}).create();
		
		optionsDialog.show();
	}
	
	private void setUploadQuality(int which){
		setUploadQuality(which, true);
	}
	
	private void setUploadQuality(){
		setUploadQuality(app.getAppSettings().getUploadQuality(), false);
	}
	
	/**
	 * which must lie within 0..2, the array length; a stored value outside that range throws
	 * ArrayIndexOutOfBoundsException here when the screen opens.
	 */
	private void setUploadQuality(int which, boolean isUpdate){
		TextView textView = (TextView)findViewById(R.id.textPicQuality);
		textView.setText(PIC_QUALITY_TEXT[which]);
		
		if (isUpdate){
			app.getAppSettings().setUploadQuality(which);
		}
	}
	
	private void setPicViewMode(int which){
		setPicViewMode(which, true);
	}
	
	private void setPicViewMode(){
		setPicViewMode(app.getAppSettings().getViewMode(), false);
	}
	
	private void setPicViewMode(int which, boolean isUpdate){
		TextView textView = (TextView)findViewById(R.id.textViewMode);
		textView.setText(PIC_MODE_TEXT[which]);
		
		if (isUpdate){
			app.getAppSettings().setViewMode(which);
		}
	}
	
	/**
	 * 初始化导航信息
	 */
	private void setAppTitle(){
		// Reusing an existing title object means a second call only reinstalls it and rebinds the
		// left button.
		if (appTitle == null){
			appTitle = new BeautyAppTitle(this);
		}
		
		appTitle.installAppTitle();
		
		appTitle.getAppTitleLeftBtn().setVisibility(View.VISIBLE);
		appTitle.getAppTitleLeftBtn().setBackgroundResource(R.drawable.beauty_btn_menu);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener(){
			@Override
			public void onTitleLeftButtonClicked(View view) {
				finish();
			}
		});
	}
	
	/**
	 * 获得应用版本
	 */
	public String getVersionName(){
		String name = "1.0.0";
		try {
			// Looks up this app's own package; on NameNotFoundException the default "1.0.0" is
			// returned.
			name = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return name;
	}

	@Override
	public void handleSubMessage(Message message) {
		
	}

	@Override
	public void handleMainMessage(Message message) {
		
	}

	@Override
	public void handleMessageIntent(Intent intent) {
		// A new-version result hides the progress and closes this screen; a no-new-version result
		// hides it and shows a toast. Any other code leaves the progress indicator running.
		if (intent.getIntExtra("what", 0) == Constant.SERVICE_NEW_VERSION_CODE){
			stopProgress();
			finish();
		}

		if (intent.getIntExtra("what", 0) == Constant.SERVICE_CHECK_VERSION_CODE){
			stopProgress();
			Toast.makeText(this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void handleImgMessage(Message msg) {
		
	}

}
