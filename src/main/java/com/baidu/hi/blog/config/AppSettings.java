/*
 * Keeps the signed-in account's fields and the user's app preferences in the private "account"
 * preference file, with a copy of the login token in the "cookie" file. Each setter commits at
 * once, and each getter falls back to a fixed default when nothing has been stored yet. The
 * upload-quality and view-mode getters instead choose their default from the current network
 * state, which they get from the application object held since construction.
 */
package com.baidu.hi.blog.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.hi.blog.BlogApplication;

import java.util.Date;

public class AppSettings {
	/**
	 * Each call builds a new wrapper rather than returning a shared one; instances still see each
	 * other's writes because they all open the same two named preference files.
	 */
	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}
	
	private SharedPreferences account;
	private SharedPreferences cookie;
	private BlogApplication app;
	private Context context;

	private AppSettings(Context context) {
		this.context = context;
		account = this.context.getSharedPreferences("account", Context.MODE_PRIVATE);
		cookie = this.context.getSharedPreferences("cookie", Context.MODE_PRIVATE);

		// The network-dependent defaults in getUploadQuality and getViewMode rely on this; the
		// cast assumes BlogApplication.getInstance() returns a BlogApplication.
		app = (BlogApplication) BlogApplication.getInstance();
	}
	
	public SharedPreferences getCookiePreferences() {
		return cookie;
	}

	// Account
	public void setUsername(String username) {
		// commit() writes synchronously, so a getter called right after this, even on another
		// instance, already reads the new value.
		account.edit().putString("username", username).commit();
	}

	public String getUsername() {
		return account.getString("username", null);
	}

	public void setPassword(String pass) {
		account.edit().putString("password", pass).commit();
	}

	public String getPassword() {
		return account.getString("password", null);
	}

	public void setNickname(String nickname) {
		account.edit().putString("nickname", nickname).commit();
	}

	public String getNickname() {
		return account.getString("nickname", null);
	}
	
	public void setQurl(String qurl) {
		account.edit().putString("qurl", qurl).commit();
	}

	public String getQurl() {
		return account.getString("qurl", null);
	}
	
	public void setPortrait(String portrait) {
		account.edit().putString("portrait", portrait).commit();
	}

	public String getPortrait() {
		return account.getString("portrait", null);
	}

	public void setBDUSS(String bduss) {
		account.edit().putString("BDUSS", bduss).commit();
		// The token is written to both files; getBDUSS reads only the account copy, and the cookie
		// copy is reached through getCookiePreferences.
		cookie.edit().putString("BDUSS", bduss).commit();
	}

	public String getBDUSS() {
		return account.getString("BDUSS", null);
	}
	
	public void setAppRunning(boolean running){
		account.edit().putBoolean("app_running", running).commit();
	}
	
	public boolean getAppRunning() {
		return account.getBoolean("app_running", false);
	}
	
	public void setLoginStatus(String status){
		account.edit().putString("login_status", status).commit();
	}
	
	public String getLoginStatus() {
		return account.getString("login_status", null);
	}
	
	public void setBdstoken(String bdstoken){
		account.edit().putString("bdstoken", bdstoken).commit();
	}
	
	public String getBdstoken() {
		return account.getString("bdstoken", null);
	}
	
	public void setPushMessage(boolean pushing) {
		account.edit().putBoolean("push_message", pushing).commit();
	}
	
	public boolean getPushMessage() {
		// Push messages count as enabled until setPushMessage(false) has been stored.
		return account.getBoolean("push_message", true);
	}
	
	public void setLastUpdate(long last) {
		account.edit().putLong("app_last_update", last).commit();
	}
	
	public long getLastUpdate() {
		// The fallback is CHECK_APP_UPDATE_SECOND, which is 0, so an unset value reads as 0.
		return account.getLong("app_last_update", CHECK_APP_UPDATE_SECOND);
	}
	
	public boolean isUpdateApp() {
		// Compares the current Unix time in seconds with the stored value, minus an offset that is
		// currently 0; e.g. stored 1000 and now 1500 gives 1500 - 0 - 1000 = 500 > 0, so true, and
		// with nothing stored any positive current time gives true.
		return (long)(new Date().getTime() / 1000) - CHECK_APP_UPDATE_SECOND - getLastUpdate() > 0;
	}
	
	public static final int HIGHT_QUALITY = 0;
	public static final int MIDDLE_QUALITY = 1;
	public static final int AUTO_QUALITY = 2;
	public static final int BIG_PIC = 0;
	public static final int SMALL_PIC = 1;
	public static final int NONE_PIC = 2;
	public static final int CHECK_APP_UPDATE_SECOND = 0;
	
	public void setUploadQuality(int type){
		account.edit().putInt("upload_pic_quality", type).commit();
	}
	
	public int getUploadQuality(){
		// The stored value, if any, always wins; otherwise the result is HIGHT_QUALITY when
		// offline or on 3G/WiFi, and MIDDLE_QUALITY only on another available network type.
		int defaultQuality = HIGHT_QUALITY;
		if (app.isNetworkAvailable()) {
			if (app.is3GNetwork() || app.isWIFI()) {
				defaultQuality = HIGHT_QUALITY;
			}else {
				defaultQuality = MIDDLE_QUALITY;
			}
		}
		return account.getInt("upload_pic_quality", defaultQuality);
	}
	
	public void setViewMode(int type){
		account.edit().putInt("view_mode", type).commit();
	}
	
	public int getViewMode(){
		// Same choice as getUploadQuality: the default is BIG_PIC unless a network is available
		// that is neither 3G nor WiFi, in which case it is NONE_PIC.
		int defaultViewMode = BIG_PIC;
		if (app.isNetworkAvailable()) {
			if (app.is3GNetwork() || app.isWIFI()) {
				defaultViewMode = BIG_PIC;
			}else {
				defaultViewMode = NONE_PIC;
			}
		}
		return account.getInt("view_mode", defaultViewMode);
	}
	
	public boolean getGuideState() {
		// Reads true until setGuideState(false) has been stored.
		return account.getBoolean("user_guide", true);
	}
	
	public void setGuideState(boolean isGuide){
		account.edit().putBoolean("user_guide", isGuide).commit();
	}

}
