/*
 * Contract for activities that handle main-thread, worker-thread and image-loading messages as
 * well as broadcast intents.
 */
package com.baidu.hi.blog.activity;

import android.content.Intent;
import android.os.Message;

public interface IImgNetDelegate {

    //处理主线程消息
    void handleMainMessage(Message msg);
    //处理子线程消息
    void handleSubMessage(Message msg);
    //处理图片加载消息
    void handleImgMessage(Message msg);
    //处理广播，需要接收广播的activity可实现该方法
    void handleMessageIntent(Intent intent);
}
