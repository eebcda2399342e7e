package com.baidu.hi.blog.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.config.Constant;
import com.ixderex.mp3.android.player.StreamPlayer;

/**
 * 音乐服务: plays the music of a post with the music layer's StreamPlayer. The music receiver hands
 * on each play, pause and stop broadcast with its extras and its action as "music_action". Each
 * change of state is kept in BlogApplication and broadcast to the screens as
 * beauty.intent.MESSAGE (what = SERVICE_MUSIC_STATUS_CODE, music_status); the end of a song and an
 * error count as a stop. While a song plays, a notification names it and opens its article.
 */
public class MusicService extends Service {

	/** The notification's icon id, which no other notification of the app takes. */
	private static final int NOTIFICATION_ID = R.drawable.beauty_ic_stat_notify_music;

	StreamPlayer player;
	/** The player's commands, in order, off the main thread: a play fetches the song's link. */
	private Handler playerHandler;
	private Handler mainHandler;
	private BlogApplication app;
	private int lastStartId;

	/** The song loaded (playing or paused), -1 when none, and its post. */
	private long songId = -1;
	private String songName;
	private String songSinger;
	private String blogId;
	private String blogUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (BlogApplication) getApplication();
		mainHandler = new Handler(Looper.getMainLooper());
		HandlerThread thread = new HandlerThread("music");
		thread.start();
		playerHandler = new Handler(thread.getLooper());
		player = new StreamPlayer(this);
		player.setOnPreparedListener(new StreamPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						report(songId, Constant.MUSIC_PALYING);
					}
				});
			}
		});
		player.setOnCompletionListener(new StreamPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				mainHandler.post(stop);
			}
		});
		player.setOnErrorListener(new StreamPlayer.OnErrorListener() {
			@Override
			public boolean onError(int error) {
				mainHandler.post(stop);
				return true;
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		String action = intent == null ? null : intent.getStringExtra("music_action");
		if (Constant.MUSIC_RECEIVER_PLAY_ACTION.equals(action)) {
			play(intent);
		} else if (Constant.MUSIC_RECEIVER_PAUSE_ACTION.equals(action)) {
			final long id = songId;
			playerHandler.post(new Runnable() {
				@Override
				public void run() {
					player.pause();
					reportLater(id, Constant.MUSIC_PAUSED);
				}
			});
		} else if (Constant.MUSIC_RECEIVER_STOP_ACTION.equals(action)) {
			stop.run();
		}
		return START_NOT_STICKY;
	}

	/**
	 * The song loaded goes on (the article's button plays a paused song again); another song
	 * replaces it, and reports playing once the player starts.
	 */
	private void play(Intent intent) {
		final long id = intent.getLongExtra("song_id", -1);
		if (id == songId) {
			playerHandler.post(new Runnable() {
				@Override
				public void run() {
					player.resume();
					reportLater(id, Constant.MUSIC_PALYING);
				}
			});
			return;
		}
		songId = id;
		songName = intent.getStringExtra("song_name");
		songSinger = intent.getStringExtra("song_singer");
		blogId = intent.getStringExtra("blog_id");
		blogUrl = intent.getStringExtra("blog_url");
		playerHandler.post(new Runnable() {
			@Override
			public void run() {
				player.stopStreamPlayer();
				player.startStreamPlayer(id);
			}
		});
	}

	/** Stops the song loaded, on the main thread; with none loaded nothing changes, and nothing is told. */
	private final Runnable stop = new Runnable() {
		@Override
		public void run() {
			final long id = songId;
			if (id == -1) {
				stopSelf(lastStartId);
				return;
			}
			playerHandler.post(new Runnable() {
				@Override
				public void run() {
					player.stopStreamPlayer();
					reportLater(id, Constant.MUSIC_STOP);
				}
			});
		}
	};

	private void reportLater(final long id, final int status) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				report(id, status);
			}
		});
	}

	/**
	 * Keeps the state in the app, tells the screens and shows or clears the notification; on the
	 * main thread. The report of a song that another has replaced meanwhile is dropped.
	 */
	private void report(long id, int status) {
		if (id != songId) {
			return;
		}
		if (status == Constant.MUSIC_STOP) {
			songId = -1;
		}
		app.setPlayingMusic(songId, status == Constant.MUSIC_PAUSED);
		Intent intent = new Intent(ActivityHelper.MESSAGE_INTENT);
		intent.putExtra("what", Constant.SERVICE_MUSIC_STATUS_CODE);
		intent.putExtra("music_status", status);
		sendBroadcast(intent, ActivityHelper.BROADCAST_PERMISSION);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (status == Constant.MUSIC_PALYING) {
			Intent blog = new Intent(Constant.BLOG_INTENT);
			blog.putExtra("cnt_id", blogId);
			blog.putExtra("qurl", blogUrl);
			blog.putExtra("is_music", true);
			blog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent content = PendingIntent.getActivity(this, 0, blog, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.beauty_ic_stat_notify_music).setTicker(songName)
					.setContentTitle(songName).setContentText(songSinger)
					.setContentIntent(content).setOngoing(true).getNotification());
		} else if (status == Constant.MUSIC_STOP) {
			manager.cancel(NOTIFICATION_ID);
			stopSelf(lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		playerHandler.post(new Runnable() {
			@Override
			public void run() {
				player.stopStreamPlayer();
				player.release();
				Looper.myLooper().quit();
			}
		});
	}
}
