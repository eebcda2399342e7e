package com.baidu.hi.blog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.hi.blog.config.Constant;

/**
 * 消息推送广播: sent when the app is left with push messages on; starts the message service in its
 * background mode (message_action = MESSAGE_RECEIVER_START_ACTION).
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(Constant.MESSAGE_SERVICE_INTENT);
		// The broadcast's action becomes message_action, from which the service picks its mode.
		service.putExtra("message_action", intent.getAction());
		context.startService(service);
	}
}
