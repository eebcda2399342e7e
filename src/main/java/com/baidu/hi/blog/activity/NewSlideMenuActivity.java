/*
 * Base for screens with a sliding side menu. onCreate builds the helper, takes the database and
 * host profile from the application and registers the quit/message receiver. Then it either
 * finishes at once (no login or no profile) or builds the menu, lets the subclass build its main
 * view and restarts the message service. The receiver is registered before the login check, so
 * onDestroy unregisters it even when the activity finishes immediately.
 */
package com.baidu.hi.blog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.fragment.MenuFragment;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.model.Profile;
import com.baidu.mobstat.StatService;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class NewSlideMenuActivity extends SlidingFragmentActivity implements IImgNetDelegate{

    protected ActivityHelper activityHelper;
    protected BlogApplication app;
    protected BroadcastReceiver receiver;
    protected BlogDB db;
    protected MenuFragment mFrag;
    protected long mExitTime;
    protected TextView msgNumView;
    protected Profile profile;


    /**
     * Called from onCreate after the menu is set up, and only when login and profile checks pass.
     */
    protected abstract void initMainView();
    public abstract void loadMainView(int key,Bundle bundle);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityHelper = new ActivityHelper(this, this);
        this.app = (BlogApplication) BlogApplication.getInstance();
        this.db = app.getDB();
        this.profile = app.getHostProfile();
        this.receiver = null;
        enableReceiver();
        // If login fails or no host profile exists, checkLogin(true) is called and the activity
        // finishes without building views or starting the service.
        if(!app.checkLogin()||profile==null){
            app.checkLogin(true);
            this.finish();
        }else{
            initMenuView();
            initMainView();
            // Runs last, after both the menu and the main view exist.
            initService();
        }

    }

    public void onDestroy(){
        super.onDestroy();
        disableReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private void disableReceiver() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        this.receiver = null;
    }

    public void enableReceiver() {
        // Repeated calls register nothing new while a receiver already exists.
        if (this.receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    doReceive(intent);
                }
            };
            registerReceiver(this.receiver, makeReceiverFilter(), ActivityHelper.BROADCAST_PERMISSION, null);
        }
    }

    protected IntentFilter makeReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityHelper.QUIT_INTENT);
        filter.addAction(ActivityHelper.MESSAGE_INTENT);
        return filter;
    }

    /**
     * Same handling as BaseActivity: quit finishes this activity, and a message intent goes to
     * handleMessageIntent.
     */
    protected void doReceive(Intent intent) {
        if (intent.getAction().equals(ActivityHelper.QUIT_INTENT)) {
            finish();
        }
        if(intent.getAction().equals(ActivityHelper.MESSAGE_INTENT)){
            handleMessageIntent(intent);
        }
    }

    /**
     * Stops any running service first, so each call restarts the message service instead of
     * reusing the running instance.
     */
    public void initService() {
        Intent serviceIntent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
        stopService();
        startService(serviceIntent);
    }

    public void stopService() {
        Intent serviceIntent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
        // Besides stopping the service, this broadcasts the music stop action, with no permission
        // attached.
        stopService(serviceIntent);

        Intent musicIntent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
        sendBroadcast(musicIntent);

    }

    /**
     * 初始化菜单
     */
    public void initMenuView(){

        setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mFrag = new MenuFragment();
        // Replaces whatever sits in menu_frame; commit is asynchronous, so the fragment is
        // attached later rather than at this point.
        t.replace(R.id.menu_frame,mFrag);
        t.commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.menu_shadow_width);
        sm.setShadowDrawable(R.drawable.menu_shadow);
        sm.setBehindOffsetRes(R.dimen.slide_width);
        // A scale of 0 keeps the menu still while the content slides over it. Fading is off, and
        // the menu can be dragged open from anywhere on the screen.
        sm.setBehindScrollScale(0f);
        sm.setFadeEnabled(false);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mFrag.setIsMenu(true);

    }

    public TextView getMsgNumView() {
        return msgNumView;
    }

}
