/*
 * Gets the application object and calls its checkLogin(false) on creation; it answers no messages
 * or intents, as all four handlers are empty.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.activity.NetActivity;

public class MainActivity extends NetActivity {
    
    /**
     * Set in onCreate by casting BlogApplication.getInstance(); any other type there throws
     * ClassCastException.
     */
    BlogApplication app;

    
    /**
     * create the activity;
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BlogApplication) BlogApplication.getInstance();

        app.checkLogin(false); // keeps a stored session, which LoginActivity takes straight home
    }

    @Override
    public void handleSubMessage(android.os.Message msg) {
    	
    }
    
    @Override
    public void handleMainMessage(android.os.Message msg) {
    	
    }
    
    @Override
    public void handleMessageIntent(Intent intent) {
    	
    }

	@Override
	public void handleImgMessage(android.os.Message msg) {
		
	}
}
