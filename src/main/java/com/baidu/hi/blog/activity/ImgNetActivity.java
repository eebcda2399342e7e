/*
 * Adds image-loading messaging to NetActivity by caching the image handler and loader from the
 * inherited activityHelper. Its image calls, error checks and image-message calls are forwarded to
 * the helper unchanged.
 */
package com.baidu.hi.blog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.hi.blog.graphics.HandlerImgLoader;

import org.json.JSONObject;

public abstract class ImgNetActivity extends NetActivity {

    protected Handler imgHandler;
    protected HandlerImgLoader imgLoader;

    /**
     * imgHandler and imgLoader stay null until this runs, so subclasses must call super.onCreate
     * before using them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imgHandler = activityHelper.getImgHandler();
        this.imgLoader = activityHelper.getImgLoader();
    }

    public void doDownloadImg(Message msg){
        activityHelper.doDownloadImg(msg);
    }

    /**
     * Returns the helper's verdict as is; unlike getErrorNo it yields a boolean rather than the
     * number.
     */
    public boolean checkError(JSONObject json){
        return activityHelper.checkError(json);
    }

    public void removeImgMessage(int what){
        activityHelper.removeImgMessage(what);
    }

    public boolean sendMessageToImg(Message msg){
        return activityHelper.sendMessageToImg(msg);
    }

    public boolean sendMessageToImg(Message msg, long delayMillis){
        return activityHelper.sendMessageToImg(msg, delayMillis);
    }

}
