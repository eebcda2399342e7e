package com.baidu.hi.blog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.config.Constant;
import com.ixderex.mp3.android.player.StreamPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.MusicApiServer;
import standin.StatsServer;

/**
 * The music of a post as the app sends it: the article's button (checkMusicOAuth, then the play or
 * pause broadcast), another screen's stop broadcast, through the manifest's music receiver and
 * service, against the music open API stand-in.
 */
@RunWith(BlogTestRunner.class)
public class MusicServiceTest {

	private static final String SONG_FILE = "/data/music/3001_128.mp3";

	private BlogApplication app;
	private final List<Integer> statuses = new ArrayList<>();
	private ServiceController<MusicService> service;
	private int startId;

	@Before
	public void setUp() throws Exception {
		MusicApiServer.start();
		StatsServer.start();
		// The host's part: the device's player takes whatever it is given as a song of 215 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
		app = (BlogApplication) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("what", 0) == Constant.SERVICE_MUSIC_STATUS_CODE) {
					statuses.add(intent.getIntExtra("music_status", 0));
				}
			}
		}, new IntentFilter(ActivityHelper.MESSAGE_INTENT));
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void aPostsSongIsFetchedWithTheMusicTokenAndPlayed() throws Exception {
		int files = MusicApiServer.requests(SONG_FILE);
		int authorised = MusicApiServer.authorised("song/info");
		play(3001);
		waitUntil(() -> statuses.contains(Constant.MUSIC_PALYING));
		waitUntil(() -> player().isPlaying());
		assertEquals(authorised + 1, MusicApiServer.authorised("song/info"));
		assertEquals(files + 1, MusicApiServer.requests(SONG_FILE));
		assertEquals(3001, app.getPlayingMusicId());
		assertFalse(app.getPlayingMusicPaused());

		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Spring Letter", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent article = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Constant.BLOG_INTENT, article.getAction());
		assertEquals("post-1", article.getStringExtra("cnt_id"));
		assertEquals("annlee", article.getStringExtra("qurl"));
		assertTrue(article.getBooleanExtra("is_music", false));
	}

	@Test
	public void theArticlesButtonPausesAndResumesTheSong() throws Exception {
		play(3001);
		waitUntil(() -> statuses.contains(Constant.MUSIC_PALYING));
		waitUntil(() -> player().isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		app.sendBroadcast(new Intent(Constant.MUSIC_RECEIVER_PAUSE_ACTION));
		waitUntil(() -> statuses.contains(Constant.MUSIC_PAUSED));
		assertFalse(player().isPlaying());
		assertEquals(3001, app.getPlayingMusicId());
		assertTrue(app.getPlayingMusicPaused());
		long pausedAt = player().position();

		// the same button plays the paused song again: it goes on where it was
		statuses.clear();
		play(3001);
		waitUntil(() -> statuses.contains(Constant.MUSIC_PALYING));
		assertTrue(player().isPlaying());
		assertFalse(app.getPlayingMusicPaused());
		assertTrue(pausedAt >= 5000 && player().position() >= pausedAt);
	}

	@Test
	public void anotherScreensStopBroadcastStopsTheSong() throws Exception {
		play(3001);
		waitUntil(() -> statuses.contains(Constant.MUSIC_PALYING));
		app.sendBroadcast(new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION));
		waitUntil(() -> statuses.contains(Constant.MUSIC_STOP));
		assertFalse(player().isPlaying());
		assertEquals(-1, app.getPlayingMusicId());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void theEndOfTheSongReportsStop() throws Exception {
		play(3001);
		waitUntil(() -> statuses.contains(Constant.MUSIC_PALYING));
		waitUntil(() -> player().downloadProgress() == 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
		waitUntil(() -> statuses.contains(Constant.MUSIC_STOP));
		assertEquals(-1, app.getPlayingMusicId());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aSongTheMusicApiDoesNotKnowReportsStopWithoutPlaying() throws Exception {
		play(9999);
		waitUntil(() -> statuses.contains(Constant.MUSIC_STOP));
		assertEquals(List.of(Constant.MUSIC_STOP), statuses);
		assertFalse(player().isPlaying());
		assertEquals(-1, app.getPlayingMusicId());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/** The article's music button: the music check, then the play broadcast with the post's song. */
	private void play(final long songId) {
		app.checkMusicOAuth(new BlogApplication.MusicOAuthCallBack() {
			@Override
			public void execute() {
				Intent intent = new Intent(Constant.MUSIC_RECEIVER_PLAY_ACTION);
				intent.putExtra("song_id", songId);
				intent.putExtra("song_name", "Spring Letter");
				intent.putExtra("song_singer", "Ann Lee");
				intent.putExtra("blog_id", "post-1");
				intent.putExtra("blog_url", "annlee");
				app.sendBroadcast(intent);
			}
		});
	}

	private StreamPlayer player() {
		return service.get().player;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Runs the main looper, and as the host gives each service intent that the app starts to the
	 * service that the manifest names (created once), until the condition holds, for 10 s at most.
	 */
	private void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
				if (service == null) {
					service = Robolectric.buildService(MusicService.class, intent).create();
				}
				service.get().onStartCommand(intent, 0, ++startId);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
