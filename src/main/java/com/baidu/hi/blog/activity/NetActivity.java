/*
 * Base activity that sends progress display, JSON error-number lookup and message posting to main
 * and worker handlers through the inherited activityHelper. onCreate copies the two handlers into
 * fields for subclasses. onDestroy raises a quit flag and mirrors it to the helper.
 */
package com.baidu.hi.blog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public abstract class NetActivity extends BaseActivity {

    protected boolean quit;
    protected Handler mainHandler;
    protected Handler subHandler;

    /**
     * mainHandler and subHandler stay null until this runs, so subclasses call super.onCreate
     * before using them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainHandler = activityHelper.getMainHandler();
        this.subHandler = activityHelper.getSubHandler();
    }

    public void startProgress(){
        // The no-argument form forwards a null message text.
        activityHelper.startProgress(null);
    }

    public void startProgress(String msg){
        activityHelper.startProgress(msg);
    }

    public void stopProgress(){
        activityHelper.stopProgress();
    }

    public int getErrorNo(JSONObject json){
        return activityHelper.getErrorNo(json);
    }

    /**
     * quit is set only here, after the parent's teardown, and is pushed to the helper so both hold
     * the same value.
     */
    public void onDestroy() {
        super.onDestroy();
        quit = true;
        activityHelper.setQuit(quit);
    }

    /**
     * Returns the helper's boolean unchanged; the delayed overloads pass delayMillis straight
     * through.
     */
    public boolean sendMessageToMain(Message msg) {
        return activityHelper.sendMessageToMain(msg);
    }

    public boolean sendMessageToMain(Message msg, long delayMillis) {
        return activityHelper.sendMessageToMain(msg, delayMillis);
    }

    public boolean sendMessageToSub(Message msg) {
        return activityHelper.sendMessageToSub(msg);
    }

    public boolean sendMessageToSub(Message msg, long delayMillis) {
        return activityHelper.sendMessageToSub(msg, delayMillis);
    }

    /**
     * The get/remove pairs are keyed by the message what code on the matching handler.
     */
    public Message getMainMessage(int what) {
        return activityHelper.getMainMessage(what);
    }

    public Message getSubMessage(int what) {
        return activityHelper.getSubMessage(what);
    }

    public void removeMainMessage(int what) {
        activityHelper.removeMainMessage(what);
    }

    public void removeSubMessage(int what) {
        activityHelper.removeSubMessage(what);
    }

}
