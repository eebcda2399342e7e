/*
 * Base for the fragments hosted by a HomeActivity: it attaches only to that activity, builds a
 * per-view ActivityHelper whose handlers, image loader and broadcast receiver its subclasses use,
 * and installs a title bar whose left button toggles the activity. onAttach must run first so the
 * helper gets the activity. onCreateView then inflates the subclass layout through setMainView and
 * finds the loading and content views. In menu mode it loads content at once; otherwise it shows
 * the loading view under a placeholder title. Subclasses fill the content in loadContent and call
 * hideLoading when their data arrives, and onDestroy switches the receiver off.
 */
package com.baidu.hi.blog.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.activity.IImgNetDelegate;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.widget.titlenav.BeautyCustomAppTitle;

public abstract class BaseFragment extends Fragment implements IImgNetDelegate {
	
	protected BlogApplication app;
	
	protected BlogDB db;
	
	protected HomeActivity activity;
	
	protected Handler mainHandler;
	
	protected Handler subHandler;
	
	protected Handler imgHandler;
	
	protected HandlerImgLoader imgLoader;
	
	protected ActivityHelper activityHelper;
	
	protected BeautyCustomAppTitle appTitle;
	
	protected Button leftMenuBtn;
	
	protected Button rightMenuBtn;
	
	protected Profile profile;
	
	/**
	 * When true, onCreateView skips the title bar and loading view and calls loadContent straight
	 * away; set it through setIsMenu before the view is created.
	 */
	protected boolean isMenu = false;
	
	protected View cView;
	
	/**
	 * loadingView and contentView are found by fixed ids in cView, and showLoading and hideLoading
	 * use both without a null check, so every subclass layout must contain both ids.
	 */
	protected View loadingView;
	
	protected View contentView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	  // A helper from an earlier view of this fragment still has its receiver on, so it is
    	  // switched off before initAppContext replaces the helper with a new one.
    	  if (activityHelper != null) {
    		  activityHelper.disableReceiver();
    	  }
    	  initAppContext();
 		  
    	  cView = setMainView(inflater, container, savedInstanceState);
          loadingView = cView.findViewById(R.id.fragLoadingView);
          contentView =  cView.findViewById(R.id.fragContentView);
          
          // The fixed placeholder label stays until a subclass sets its own title in loadContent.
          if (!isMenu) {
        	  setAppTitle(cView);
        	  setAppTitleCenter("\u52a0\u8f7d\u4e2d...");
          }
          // 开启接收广播
          activityHelper.enableReceiver();

          // Outside menu mode, content is not loaded here; the loading view stays up until
          // showContent is called and the subclass later calls hideLoading.
          if (isMenu) {
          	loadContent();
          } else {
          	showLoading();
          }
          
    	  return cView;
    }
    
    public void setIsMenu(boolean menu) {
    	isMenu = menu;
    }
    
    public boolean isMenu() {
    	return isMenu;
    }
    
    /**
     * Needs activity from onAttach. The handler and loader fields are taken from the new helper,
     * so they change each time the view is recreated.
     */
    protected void initAppContext() {
    	app =  (BlogApplication) BlogApplication.getInstance();
		db = app.getDB();
    	activityHelper = new ActivityHelper(activity, this);
		mainHandler = activityHelper.getMainHandler();
		subHandler = activityHelper.getSubHandler();
		imgHandler = activityHelper.getImgHandler();
		imgLoader = activityHelper.getImgLoader();
    }
    
    protected void setAppTitle(View mainView) {
    	LinearLayout appTitleView = (LinearLayout) mainView.findViewById(R.id.beautyTitleBar);
    	// If the layout has no title bar, appTitle is not created, and on a first view every title
    	// setter below then does nothing.
    	if (appTitleView != null ){
	    	appTitle = new BeautyCustomAppTitle(this, appTitleView);
	    	appTitle.installAppTitle();
	    	setAppLeftTitle();
	    	// The right button starts invisible, with no click listener set here.
	    	setAppRightTitle(View.INVISIBLE, R.drawable.beauty_btn_friend, null);
    	}
    }
    
    protected void setAppTitleCenter(int res) {
    	if (appTitle != null) {
    		appTitle.setAppTitleCenterLabel(res);
    	}
    }
    
    protected void setAppTitleCenter(String res) {
    	if (appTitle != null) {
    		appTitle.setAppTitleCenterLabel(res);
    	}
    }
    
    protected void setAppLeftTitle() {
    	if (appTitle != null) {
	    	leftMenuBtn = appTitle.getAppTitleLeftBtn();
	    	leftMenuBtn.setVisibility(View.VISIBLE);
	    	leftMenuBtn.setBackgroundResource(R.drawable.beauty_btn_menu);
			appTitle.setOnLeftClickedListener(new BeautyCustomAppTitle.OnLeftClickedListener() {
				@Override
				public void onTitleLeftButtonClicked(View v) {
					activity.toggle();
				}
			});
    	}
    }
    
    protected void setAppRightTitle(int visiable) {
    	setAppRightTitle(View.INVISIBLE, R.drawable.beauty_btn_write, null);
    }
    
    protected void setAppRightTitle(int visiable, int res, BeautyCustomAppTitle.OnRightClickedListener l) {
    	setAppRightTitle(visiable, res, l, 0);
    }
    
    /**
     * type 0 treats res as a drawable for the button background and clears the label; type 1
     * treats res as a string label on a fixed background; any other type changes neither and only
     * applies visibility and listener.
     */
    protected void setAppRightTitle(int visiable, int res, BeautyCustomAppTitle.OnRightClickedListener l, int type) {
    	if (appTitle != null) {
    		rightMenuBtn = appTitle.getAppTitleRightBtn();
    		
    		if (type == 0) {
    			//右侧为按钮
    			rightMenuBtn.setBackgroundResource(res);
    			appTitle.setAppTitleRightBtnLabel("");
    		} else if (type == 1) {
    			//右侧为文字
    			rightMenuBtn.setBackgroundResource(R.drawable.beauty_title_btn_right);
    			appTitle.setAppTitleRightBtnLabel(res);
    		}
    		
    		rightMenuBtn.setVisibility(visiable);
    		// A null listener leaves any listener set earlier in place.
    		if (l != null) appTitle.setOnRightClickedListener(l);
    	}
    }
    
    public void showContent() {
    	loadContent();
    }
    
    public void showLoading() {
    	contentView.setVisibility(View.GONE);
    	loadingView.setVisibility(View.VISIBLE);
    }
    
    public void hideLoading() {
    	contentView.setVisibility(View.VISIBLE);
    	loadingView.setVisibility(View.GONE);
    }
    
    protected abstract View setMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    @Override
    public void onDestroy() {
    	// Assumes onCreateView has run, since activityHelper is created there.
    	super.onDestroy();
    	//停止广播
    	activityHelper.disableReceiver();
    }
    
	/**
	 * Any host that is not a HomeActivity fails here with a ClassCastException whose message names
	 * the host.
	 */
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {   
			activity = (HomeActivity) act;   
        } catch (ClassCastException e) {   
            throw new ClassCastException(act.toString() + "is not HomeActivity");   
        }  
	}
	
	abstract public void loadContent();
}
