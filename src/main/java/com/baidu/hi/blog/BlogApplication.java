package com.baidu.hi.blog;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageDB;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest's application class: the shared database, settings, image loader and the login
 * state of the signed-in user.
 */
public class BlogApplication extends BaseApplication {

	/**
	 * ImageManager names its ImageDB table after its domain, and ImageDB creates only "image".
	 */
	private static final String IMAGE_DOMAIN = "image";

	private BlogDB db;
	private ImageManager imageManager;
	private HandlerImgLoader imgLoader;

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
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return checkLogin();
	}

	public boolean is3GNetwork() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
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
			imgLoader = new HandlerImgLoader(getHttpClient(), getImageManager());
		}
		return imgLoader;
	}
}
