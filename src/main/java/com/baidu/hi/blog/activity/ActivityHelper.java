/*
 * Gives an activity a shared toolkit built around an IImgNetDelegate: three message handlers that
 * forward to the delegate, a receiver for the quit and message broadcasts, a lazily built progress
 * dialog, JSON error-code checks and typed access to the activity's private preferences. The
 * constructor creates the handlers. The main handler uses the constructing thread's looper, while
 * the sub and image handlers share the looper of the thread returned by Helper.getNetThread. Once
 * setQuit(true) is called, every handler drops its messages instead of forwarding them. quitApp
 * broadcasts the quit action, and each receiver registered through enableReceiver then finishes
 * its activity.
 */
package com.baidu.hi.blog.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.dialog.BeautyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHelper {

    /**
     * Action that quitApp broadcasts; doReceive answers it by finishing the activity.
     */
    public static final String QUIT_INTENT = "beauty.intent.QUIT";
    /**
     * Action whose intents doReceive hands to the delegate's handleMessageIntent.
     */
    public static final String MESSAGE_INTENT ="beauty.intent.MESSAGE";
    /** Held only by this app (signature level): the quit and message broadcasts need it on both sides. */
    public static final String BROADCAST_PERMISSION = "com.baidu.hi.blog.permission.BROADCAST";
    protected Activity mActivity;
    protected IImgNetDelegate imgNetDelegate;
    protected Handler mainHandler;
    protected Handler subHandler;
    protected Handler imgHandler;
    protected BlogApplication app;
    protected HandlerImgLoader imgLoader;
    private BeautyProgressDialog progressDialog;
    protected BroadcastReceiver receiver;

    /**
     * Set only through setQuit; all three handlers below check it before forwarding anything.
     */
    private boolean quit;

    private volatile Looper looper;

    public ActivityHelper(Activity mActivity, IImgNetDelegate imgNetDelegate) {
        this.mActivity = mActivity;
        this.imgNetDelegate = imgNetDelegate;
        init();
    }

    private void init() {

        // Assumes the application object is a BlogApplication; otherwise this cast throws
        // ClassCastException.
        this.app = (BlogApplication) mActivity.getApplicationContext();
        this.quit = false;

        // No looper is passed, so this handler binds to the looper of the thread running the
        // constructor, and its messages are handled on that thread.
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!quit) {
                    imgNetDelegate.handleMainMessage(msg);
                }
            }
        };

        // The sub and image handlers below share this one looper, so their messages are processed
        // one at a time in queue order on the same thread, never in parallel.
        this.looper = Helper.getNetThread(mActivity).getLooper();
        this.subHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (!quit) {
                    imgNetDelegate.handleSubMessage(msg);
                }
            }
        };

        this.imgHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (!quit) {
                    imgNetDelegate.handleImgMessage(msg);
                }
            }
        };
        // The loader comes from the application object, so it is shared rather than created per
        // helper.
        this.imgLoader = app.getHandlerImgLoader();
    }

    /**
     * Both the null check and the reset mean that calling this twice, or before enableReceiver,
     * does nothing.
     */
    public void disableReceiver() {
        if (this.receiver != null) {
            mActivity.unregisterReceiver(this.receiver);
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
            // Only senders holding BROADCAST_PERMISSION reach this receiver, and with no scheduler
            // given, onReceive runs on the main thread.
            mActivity.registerReceiver(this.receiver, makeReceiverFilter(), BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Subclasses may override this to listen for more actions, but doReceive must then handle them
     * too.
     */
    protected IntentFilter makeReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(QUIT_INTENT);
        filter.addAction(MESSAGE_INTENT);
        return filter;
    }

    /**
     * Two separate checks rather than else-if; since the actions differ, an intent matches at most
     * one of them.
     */
    protected void doReceive(Intent intent) {
        if (intent.getAction().equals(QUIT_INTENT)) {
            mActivity.finish();
        }

        if(intent.getAction().equals(MESSAGE_INTENT)){
            imgNetDelegate.handleMessageIntent(intent);
        }
    }

    public void startProgress() {
        startProgress(null);
    }

    public void startProgress(String message) {
        // The dialog is built once and reused; later calls only change its text and cancel
        // listener.
        if (progressDialog == null) {
            progressDialog = new BeautyProgressDialog(mActivity,
                    R.style.CustomProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // A null or empty message falls back to the default progress string resource.
        if (message != null && !message.equals("")) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(R.string.progress);
        }

        // Replaced on every call, so only the latest listener is active.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // tell the main handler that the progress dialog was canceled
                Message msg = getMainMessage(300);
                // The cancel reaches the delegate's handleMainMessage as what 300 with arg1 3001,
                // unless quit has been set.
                msg.arg1 = 3001;
                sendMessageToMain(msg);
            }
        });
        progressDialog.show();
    }

    public void stopProgress() {
        // Does nothing if startProgress never ran; the dialog is kept after dismissal for reuse.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * These wrappers return the Handler's result, which is false when the target looper has quit.
     */
    public boolean sendMessageToMain(Message msg) {
        return mainHandler.sendMessage(msg);
    }

    public boolean sendMessageToMain(Message msg, long delayMillis) {
        return mainHandler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageToSub(Message msg) {
        return subHandler.sendMessage(msg);
    }

    public boolean sendMessageToSub(Message msg, long delayMillis) {
        return subHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Obtaining through the handler sets the handler as the message's target and takes the message
     * from the shared pool.
     */
    public Message getMainMessage(int what) {
        return mainHandler.obtainMessage(what);
    }

    public Message getSubMessage(int what) {
        return subHandler.obtainMessage(what);
    }

    public void removeMainMessage(int what) {
        mainHandler.removeMessages(what);
    }

    public void removeSubMessage(int what) {
        subHandler.removeMessages(what);
    }

    public void removeImgMessage(int what) {
        imgHandler.removeMessages(what);
    }

    public boolean sendMessageToImg(Message msg) {
        return imgHandler.sendMessage(msg);
    }

    public boolean sendMessageToImg(Message msg, long delayMillis) {
        return imgHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void doDownloadImg(Message msg) {
        // 200: image download finished, 1003: list icon
        Message mainMsg = getMainMessage(200);
        Bundle bundle = msg.getData();
        // Only what 1003 is handled; any other value downloads and sends nothing. Example: an
        // incoming message with what 1003 triggers the download, then the main handler gets what
        // 200, arg1 1003, arg2 0, the same obj, and data holding MSG_ID 1003.
        if (msg.what == 1003) {
            imgLoader.doDownload(msg);
            mainMsg.obj = msg.obj;
            mainMsg.arg1 = msg.what;
            mainMsg.arg2 = 0;
            bundle.putInt("MSG_ID", msg.what);
            // The incoming message's Bundle is reused, so both messages refer to the same Bundle
            // object.
            mainMsg.setData(bundle);
            sendMessageToMain(mainMsg);
        }
    }

    /**
     * Returns the integer no inside qErrorInfo, or -1 when the block is absent or no is missing or
     * not an integer. For example, {"qErrorInfo":{"no":"12"}} gives 12.
     */
    public int getErrorNo(JSONObject json) {

        if (json.has("qErrorInfo")) {
            try {
                JSONObject error = json.getJSONObject("qErrorInfo");
                int no = Integer.parseInt(error.getString("no"));
                return no;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * True only when qErrorInfo holds a no greater than zero. A no of 0, a negative no, a missing
     * block or a parse failure all give false.
     */
    public boolean checkError(JSONObject json) {
        boolean ret = false;
        if (json.has("qErrorInfo")) {
            try {
                JSONObject error = json.getJSONObject("qErrorInfo");
                int no = Integer.parseInt(error.getString("no"));
                if (no > 0)
                    ret = true;

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * getPreferences gives a file private to this activity's class, so each activity using a
     * helper has its own store; commit writes synchronously and reports success.
     */
    public boolean clearStore() {
        Editor editor = this.mActivity.getPreferences(Activity.MODE_PRIVATE)
                .edit();
        editor.clear();
        return editor.commit();
    }

    public boolean removeStore(String key) {
        Editor editor = this.mActivity.getPreferences(Activity.MODE_PRIVATE)
                .edit();
        editor.remove(key);
        return editor.commit();
    }

    public boolean saveStore(String key, int value) {
        Editor editor = this.mActivity.getPreferences(Activity.MODE_PRIVATE)
                .edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean saveStore(String key, long value) {
        Editor editor = this.mActivity.getPreferences(Activity.MODE_PRIVATE)
                .edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean saveStore(String key, String value) {
        Editor editor = this.mActivity.getPreferences(Activity.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public String getString(String key) {
        SharedPreferences settings = this.mActivity
                .getPreferences(Activity.MODE_PRIVATE);

        // A missing key reads as null here and as 0 in getInt and getLong, so a stored zero can't
        // be told apart from an absent key.
        return settings.getString(key, null);

    }

    public String getTrimString(String key) {
        String str = getString(key);
        return str==null?null:str.trim();
    }

    public int getInt(String key) {
        SharedPreferences settings = this.mActivity
                .getPreferences(Activity.MODE_PRIVATE);

        return settings.getInt(key, 0);

    }

    public long getLong(String key) {
        SharedPreferences settings = this.mActivity
                .getPreferences(Activity.MODE_PRIVATE);

        return settings.getLong(key, 0);

    }

    public void quitApp(){
        // Because the broadcast carries the permission, it reaches only receivers whose app holds
        // that permission.
        Intent intent = new Intent(ActivityHelper.QUIT_INTENT);
        mActivity.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    public BlogApplication getApp() {
        return app;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public IImgNetDelegate getImgNetActivity() {
        return imgNetDelegate;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getSubHandler() {
        return subHandler;
    }

    public Handler getImgHandler() {
        return imgHandler;
    }

    public HandlerImgLoader getImgLoader() {
        return imgLoader;
    }

    /**
     * Setting true silences all three handlers, and setting false resumes forwarding; queued
     * messages stay queued and are only dropped as they arrive.
     */
    public void setQuit(boolean quit) {
        this.quit = quit;
    }

}
