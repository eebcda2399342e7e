package com.baidu.hi.blog.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.ixderex.mp3.android.utils.ProductFromHelper;
import com.baidu.hi.blog.utils.Helper;

import org.json.JSONObject;

/**
 * 消息服务: while the app runs (AppSettings.getAppRunning()) it asks the blog server for the unread
 * messages every SECOND_PUSH_MESSAGE_APP seconds and tells the screens (beauty.intent.MESSAGE,
 * what = SERVICE_NEW_MESSAGE_CODE, unread_msg_num). Started with message_action =
 * MESSAGE_RECEIVER_VERSION_ACTION it asks for the newest version of the app's channel and tells the
 * screens of a newer one (SERVICE_NEW_VERSION_CODE, apk_url) or of none (SERVICE_CHECK_VERSION_CODE).
 * Started by the message receiver (MESSAGE_RECEIVER_START_ACTION) once the app is left, it asks
 * first after SECOND_PUSH_MESSAGE_DELAY, then every SECOND_PUSH_MESSAGE_SER seconds, and tells the
 * user of unread messages by a notification that opens the messages.
 */
public class MessageService extends Service {

	/** The notification's icon id, which no other notification of the app takes. */
	private static final int NOTIFICATION_ID = R.drawable.icon;

	private BlogApplication app;
	/** The periods, on the main thread; the requests, on the app's net thread. */
	private Handler mainHandler;
	private Handler netHandler;
	private boolean background;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (BlogApplication) getApplication();
		mainHandler = new Handler(Looper.getMainLooper());
		netHandler = new Handler(app.getNetThread().getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getStringExtra("message_action");
		if (Constant.MESSAGE_RECEIVER_VERSION_ACTION.equals(action)) {
			netHandler.post(checkVersion);
		} else {
			background = Constant.MESSAGE_RECEIVER_START_ACTION.equals(action);
			mainHandler.removeCallbacks(poll);
			mainHandler.postDelayed(poll, background ? Constant.SECOND_PUSH_MESSAGE_DELAY * 1000 : 0);
		}
		return START_NOT_STICKY;
	}

	/** Asks for the unread messages now and again after the period of the mode. */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (!background && !app.getAppSettings().getAppRunning()) {
				return;
			}
			netHandler.post(askUnread);
			mainHandler.postDelayed(this,
					(background ? Constant.SECOND_PUSH_MESSAGE_SER : Constant.SECOND_PUSH_MESSAGE_APP) * 1000);
		}
	};

	private final Runnable askUnread = new Runnable() {
		@Override
		public void run() {
			final JSONObject json = get(Constant.DATA_UNREAD_URL);
			if (json == null || !json.has("qUnreadMsgNum")) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					report(json.optInt("qUnreadMsgNum"));
				}
			});
		}
	};

	private final Runnable checkVersion = new Runnable() {
		@Override
		public void run() {
			String channel = ProductFromHelper.getInstance(MessageService.this).getFrom();
			JSONObject json = get(String.format(Constant.DATA_VERSION_URL, channel));
			JSONObject version = json == null ? null : json.optJSONObject("qVersion");
			final Intent intent = new Intent(ActivityHelper.MESSAGE_INTENT);
			if (version != null && version.optInt("versionCode") > Helper.getVersionCode(MessageService.this)) {
				intent.putExtra("what", Constant.SERVICE_NEW_VERSION_CODE);
				intent.putExtra("apk_url", version.optString("apkUrl"));
			} else {
				intent.putExtra("what", Constant.SERVICE_CHECK_VERSION_CODE);
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					sendBroadcast(intent, ActivityHelper.BROADCAST_PERMISSION);
				}
			});
		}
	};

	/** The server's answer, or null when it cannot be had. */
	private JSONObject get(String url) {
		try {
			return app.getHttpClient().getJSON(url, "utf-8");
		} catch (Exception e) {
			Logger.d("message service: " + url, e);
			return null;
		}
	}

	/** While the app runs the screens are told; after it is left the user is, by a notification. */
	private void report(int unread) {
		if (!background) {
			Intent intent = new Intent(ActivityHelper.MESSAGE_INTENT);
			intent.putExtra("what", Constant.SERVICE_NEW_MESSAGE_CODE);
			intent.putExtra("unread_msg_num", unread);
			sendBroadcast(intent, ActivityHelper.BROADCAST_PERMISSION);
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (unread <= 0) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		Intent messages = new Intent(Constant.MESSAGE_INTENT);
		messages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent content = PendingIntent.getActivity(this, 0, messages, PendingIntent.FLAG_UPDATE_CURRENT);
		String text = String.format("您有%1$d条新消息", unread);
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setTicker(text).setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setContentIntent(content).setAutoCancel(true).getNotification());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mainHandler.removeCallbacks(poll);
		netHandler.removeCallbacks(askUnread);
	}
}
