/*
 * Base for account screens with a title bar: setupViews binds the title text and two title buttons
 * and registers this activity as their click listener. onClick routes those buttons to
 * onLeftBtnClick or onRightBtnClick, which default to doing nothing and are meant for subclasses.
 * Subclasses must call setupViews after setContentView; before that the setters null-check and
 * change nothing.
 */
package com.baidu.hi.blog.activity.account;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;

public abstract class TitleActivity extends NetActivity implements View.OnClickListener {
    
    /**
     * Shared log tag for subclasses.
     */
    protected static final String TAG = "sapi";
    
    protected TextView mTitle;
    protected Button mLeftBtn;
    protected Button mRightBtn;
    
    /**
     * 设置view
     */
    protected void setupViews()
    {
        mTitle = (TextView)findViewById(R.id.title);
        mLeftBtn = (Button)findViewById(R.id.title_btn_left);
        mRightBtn = (Button)findViewById(R.id.title_btn_right);
        
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }
    
    protected void onLeftBtnClick()
    {
        
    }
    
    protected void onRightBtnClick()
    {
        
    }
    
    /**
     * Matches by view identity, so subclasses that also handle clicks must call super.onClick for
     * the title buttons to work.
     */
    @Override
    public void onClick(View view)
    {
        if(view == mLeftBtn)
        {
            onLeftBtnClick();
        }
        else if(view == mRightBtn)
        {
            onRightBtnClick();
        }
    }
    
    public void setTitleText(String title) {
        if(null != mTitle)
        {
            mTitle.setText(title);
        }
    }
    
    public void setBtnVisibility(int left, int right) {
        if(null != mLeftBtn)
        {
            mLeftBtn.setVisibility(left);
        }
        if(null != mRightBtn)
        {
            mRightBtn.setVisibility(right);
        }
    }
    
    public void setBtnText(int left, int right) {
        if(null != mLeftBtn)
        {
            mLeftBtn.setText(left);
        }
        if(null != mRightBtn)
        {
            mRightBtn.setText(right);
        }
    }
    
    public void setTitleText(int resId) {
        if(null != mTitle)
        {
            mTitle.setText(resId);
        }
    }
    
    /**
     * Left empty; subclasses that need these hooks override them.
     */
    @Override
    public void handleMessageIntent(Intent intent) {
        
    }
    
    @Override
    public void handleImgMessage(Message msg) {
        
    }
}
