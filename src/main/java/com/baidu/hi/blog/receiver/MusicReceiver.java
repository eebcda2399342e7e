package com.baidu.hi.blog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.hi.blog.config.Constant;

/**
 * 音乐广播: hands the screens' play, pause and stop broadcasts on to the music service, with their
 * extras and their action as "music_action".
 */
public class MusicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(Constant.MUSIC_SERVICE_INTENT);
		// The extras are copied first, so the action wins over any "music_action" extra the
		// broadcast carries.
		service.putExtras(intent);
		service.putExtra("music_action", intent.getAction());
		context.startService(service);
	}
}
