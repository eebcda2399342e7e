/*
 * Shows a static about screen whose only behaviour is a custom title bar with a back button that
 * closes the activity. The network and image message hooks inherited from the base activity are
 * overridden with empty bodies, since this screen sends no requests.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

public class About extends NetActivity {

    private BeautyAppTitle appTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, as Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        setAppTitle();
    }

    @Override
    public void handleSubMessage(Message msg) {

    }

    @Override
    public void handleMainMessage(Message msg) {

    }

    @Override
    public void handleMessageIntent(Intent intent) {

    }

    private void setAppTitle() {
        // Reuses the title object if one already exists, so calling setAppTitle again does not
        // build a second instance.
        if (appTitle == null) {
            appTitle = new BeautyAppTitle(this);
        }
        appTitle.installAppTitle();
        appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
        appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
            @Override
            public void onTitleLeftButtonClicked(View btn) {
                About.this.finish();
            }
        });
    }

	@Override
	public void handleImgMessage(Message msg) {
		
	}
}
