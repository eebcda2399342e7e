/*
 * Shows an information page under a custom title bar whose left button closes the activity.
 * onCreate installs the title and then chooses the text from the integer extra "infoType". Only
 * INFOBOARD_NOT_SPACE_USER has text, which is set as link text in the link colour. Any other
 * value, including the default 0, leaves the content view as the layout defines it. The four
 * message handlers are empty.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;
import com.baidu.hi.blog.widget.text.LinkTextView;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

public class InfoBoard extends NetActivity {
	private LinkTextView content;  //内容
	private BeautyAppTitle appTitle;
	
	/**
	 * The value of the "infoType" extra that selects the notice for an account whose space is not
	 * yet activated.
	 */
	public static final int INFOBOARD_NOT_SPACE_USER = 1; //没有空间用户
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView, because Android needs
		// window features set before content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.infoboard);
		
		//设置appTitle相关
		setAppTitle();
		
		//设置LinkTextView
		content = (LinkTextView)findViewById(R.id.infocontent);
		
		//获取info type
		int infoType = getIntent().getIntExtra("infoType", 0);
		if (infoType == INFOBOARD_NOT_SPACE_USER) {
			content.setLinkText("亲，对不起，您的百度帐号还未激活空间呢。\n您可以使用浏览器访问http://hi.baidu.com激活。\n激活成功之后即可正常使用百度空间android客户端啦。", getResources().getColor(R.color.link_text_color));
		}
	}

	@Override
	public void handleSubMessage(Message msg) {
		//not used
	}

	@Override
	public void handleMainMessage(Message msg) {
		//not used
	}

	@Override
	public void handleMessageIntent(Intent intentMsg) {
		//not used
	}

	@Override
	public void handleImgMessage(Message msg) {
		//not used
	}
	
	private void setAppTitle() {
		// The title helper is created only once, so later calls reuse the same instance.
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		
		appTitle.installAppTitle();
		appTitle.setAppTitleCenterLabel(R.string.infoboard_title);
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
			
			@Override
			public void onTitleLeftButtonClicked(View v) {
				finish();
			}
		});
	}

}
