package com.baidu.hi.blog;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageDB;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.model.Profile;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest's application class: the shared database, settings, image loader, the login
 * state of the signed-in user and the state of the music that the music service plays.
 */
public class BlogApplication extends BaseApplication {

	/**
	 * ImageManager names its ImageDB table after its domain, and ImageDB creates only "image".
	 */
	private static final String IMAGE_DOMAIN = "image";

	private BlogDB db;
	private ImageManager imageManager;
	private HandlerImgLoader imgLoader;
	private long playingMusicId = -1;
	private boolean playingMusicPaused;

	public synchronized BlogDB getDB() {
		if (db == null) {
			db = new BlogDB(this);
		}
		return db;
	}

	public AppSettings getAppSettings() {
		return AppSettings.getInstance(this);
	}

	/**
	 * 当前登录用户的资料: the profile stored for the signed-in portrait, or null.
	 */
	public Profile getHostProfile() {
		String portrait = getAppSettings().getPortrait();
		// No stored portrait means no one is signed in, and the database is not read.
		if (portrait == null) {
			return null;
		}
		JSONObject json = getDB().getProfileByPortrait(portrait);
		if (json == null) {
			return null;
		}
		try {
			return Profile.parseProfile(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A session is stored: the BDUSS and the login status (the rule of LoginActivity's auto-login).
	 */
	public boolean checkLogin() {
		AppSettings settings = getAppSettings();
		return settings.getBDUSS() != null && settings.getLoginStatus() != null;
	}

	/**
	 * Sends the user to the login screen; with relogin the stored
	 * session (BDUSS and its cookie, bdstoken, login status) is cleared first.
	 */
	public boolean checkLogin(boolean relogin) {
		if (relogin) {
			AppSettings settings = getAppSettings();
			settings.setBDUSS(null);
			settings.setBdstoken(null);
			settings.setLoginStatus(null);
		}
		Intent intent = new Intent(Constant.LOGIN_INTENT);
		// Needed because startActivity is called on the application context, not on an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The result is the stored session now, not the outcome of the login screen, which has not
		// run yet.
		return checkLogin();
	}

	public boolean is3GNetwork() {
		NetworkInfo info = getActiveNetwork();
		// Only a connected mobile network can count as 3G.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		// These older kinds and an unknown subtype are not 3G; every other mobile subtype, newer
		// ones included, counts as 3G.
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}

	public boolean isWIFI() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public synchronized ImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new ImageManager(this, IMAGE_DOMAIN, new ImageDB(this));
		}
		return imageManager;
	}

	public synchronized HandlerImgLoader getHandlerImgLoader() {
		if (imgLoader == null) {
			// The image loader uses the shared client, so closeHttpClient also aborts image
			// downloads.
			imgLoader = new HandlerImgLoader(getHttpClient(), getImageManager());
		}
		return imgLoader;
	}

	/**
	 * The song the music service has playing or paused, -1 when none.
	 */
	public long getPlayingMusicId() {
		return playingMusicId;
	}

	public boolean getPlayingMusicPaused() {
		return playingMusicPaused;
	}

	/**
	 * Kept by the music service at each change of its state.
	 */
	public void setPlayingMusic(long songId, boolean paused) {
		playingMusicId = songId;
		playingMusicPaused = paused;
	}

	/**
	 * 音乐授权: gets the music open API's token with the app's music key when none is held (on the
	 * net thread), keeps it for the music layer's requests, then runs the callback on the main
	 * thread. Without a token the callback still runs; the music layer's requests go without one.
	 */
	public void checkMusicOAuth(final MusicOAuthCallBack callBack) {
		// With a token held, the callback runs at once on the caller's thread rather than being
		// posted to the main thread.
		if (OAuthHelper.getAccessToken(this) != null) {
			callBack.execute();
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Queued on the shared net thread behind any request already posted there.
		new Handler(getNetThread().getLooper()).post(new Runnable() {
			@Override
			public void run() {
				OAuthHelper.requestAccessToken(BlogApplication.this, Constant.MUSIC_APP_KEY,
						Constant.MUSIC_SECRET_KEY, Constant.MSUIC_SCOPE);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs whether or not requestAccessToken got a token.
						callBack.execute();
					}
				});
			}
		});
	}

	public interface MusicOAuthCallBack {
		void execute();
	}
}
