/*
 * Base activity that builds an ActivityHelper with itself as both activity and delegate, keeps its
 * own quit/message receiver registered from onCreate to onDestroy, and reports pause and resume to
 * StatService. Preference access and quitApp pass straight to the helper. The receiver logic
 * repeats the helper's, but calls finish and handleMessageIntent on this activity itself.
 */
package com.baidu.hi.blog.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.mobstat.StatService;

public abstract class BaseActivity extends Activity implements IImgNetDelegate{

    protected ActivityHelper activityHelper;
    protected BlogApplication app;
    protected BroadcastReceiver receiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so the helper's main handler binds to this thread's looper.
        this.activityHelper = new ActivityHelper(this, this);
        this.receiver = null;
        this.app = (BlogApplication)getApplicationContext();
        // Only this activity's own receiver is registered; the helper's enableReceiver is never
        // called here, so the helper's receiver stays null.
        enableReceiver();
    }

    public void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver from onCreate so the registration does not outlive the
        // activity.
        disableReceiver();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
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

    public boolean clearStore() {
        return activityHelper.clearStore();
    }

    public boolean removeStore(String key) {
        return activityHelper.removeStore(key);
    }

    public boolean saveStore(String key, int value) {
        return activityHelper.saveStore(key, value);
    }

    public boolean saveStore(String key, long value) {
        return activityHelper.saveStore(key, value);
    }

    public boolean saveStore(String key, String value) {
        return activityHelper.saveStore(key, value);
    }

    public String getString(String key) {
        return activityHelper.getString(key);
    }

    public String getTrimString(String key) {
        return activityHelper.getTrimString(key);
    }

    public int getInt(String key) {
        return activityHelper.getInt(key);
    }

    public long getLong(String key) {
        return activityHelper.getLong(key);
    }

    public void quitApp(){
        activityHelper.quitApp();
    }


    /**
     * Private, so subclasses can re-enable the receiver but not disable it; onDestroy is its only
     * caller.
     */
    private void disableReceiver() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        this.receiver = null;
    }

    public void enableReceiver() {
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

    protected void doReceive(Intent intent) {
        // A quitApp broadcast finishes this activity, and a message broadcast goes to the
        // subclass's handleMessageIntent.
        if (intent.getAction().equals(ActivityHelper.QUIT_INTENT)) {
            finish();
        }
        if(intent.getAction().equals(ActivityHelper.MESSAGE_INTENT)){
            handleMessageIntent(intent);
        }
    }

}
