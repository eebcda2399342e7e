/*
 * Reads and writes the app's settings in the default SharedPreferences; each getter supplies its
 * own default and each setter commits at once. Lists such as filtered directories and search
 * history are flattened into one string with a separator and split back on read, through the
 * static helpers at the end. Listeners can be tracked weakly through addListener and
 * removeListener, or handed straight to SharedPreferences. getPreferences hands out one shared
 * instance built from the first Context it receives.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreferencesController {
	/**
	 * 首次启动时的标记
	 */
	public static final String FIRST_LAUNCH = "first_launch";

	/**
	 * 曾经过滤的路径
	 */
	public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";

	/**
	 * 过滤文件大小限制
	 */
	public static final String MUSIC_SIZE_FILTER = "music_size_filter";

	/**
	 * 音乐库定时关闭时间
	 */
	public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";

	/**
	 * 默认过滤的文件大小限制
	 */
	public static final long DEFAULT_FILTER_SIZE = 500;

	/**
	 * 最近添加几天内的音乐限制标识
	 */
	public static final String RECENTLY_ADDED_DAYS = "recently_added_days";

	/**
	 * 默认最近添加的音乐限制是14天
	 */
	public static final int RECENTLY_ADDED_DAYS_LIMIT = 14;

	/**
	 * 音乐缓存文件的总大小
	 */
	public static final String TOTAL_CACHE_SIZE = "total_cache_size";

	/**
	 * 分隔标记
	 */
	public static final String SPLIT_CHAR = ";";

	/**
	 * 搜索记录的分隔标记
	 */
	public static final String SEARCH_SPLIT_CHAR = ";\n";

	/**
	 * 升级信息
	 */
	public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";

	/**
	 * 当前版本
	 */
	public static final String INIT_APP_VERSION = "1.6.0";

	/**
	 * 登录状态manager
	 */
	public static final String USER_LOGIN_STATUS = "user_login_status";

	/**
	 * user保存Bduss到SharedPreferences
	 */
	public static final String USER_LOGIN_BDUSS = "user_login_bduss";
	
	/**
	 * Written together with USER_LOGIN_BDUSS and USER_LOGIN_STOKEN by the three-argument
	 * setUserBduss in a single commit.
	 */
	public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";
	
    public static final String USER_LOGIN_STOKEN = "user_login_stoken";

	public static final String USER_NAME = "user_name";

	public static final String USER_NICKNAME = "user_nickname";

	public static final String USER_PWD = "user_pwd";

	/**
	 * 下载路径
	 */
	public static final String DOWNLOAD_DIRECTORY = "download_directory";

	/**
	 * 默认下载路径
	 */
	public static final String DEFAULT_DOWNLOAD_DIR = EnvironmentUtilities.getTingDownloadPath();

	/**
	 * 最新版本
	 */
	public static final String LATEST_VERSION = "latest_version";

	/**
	 * 自动下载歌词
	 */
	public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";

	/**
	 * 自动下载图片
	 */
	public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";

	/**
	 * 在线播放时的两种策略
	 */
	public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;
	public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;

	/**
	 * 在线播放时是否边播放边下载到本地,默认false
	 */
	public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";

	/**
	 * 搜索关键字列表
	 */
	public static final String SEARCH_HISTORY = "search_history";
	
	/**
	 * 是否使用流式缓存，默认不使用。	
	 */
	public static final boolean USE_STREAM = false;

	/**
	 * Weak references let a tracked listener be garbage-collected without being removed here; its
	 * entry then stays in the list with get() returning null.
	 */
	private ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>>();

	public PreferencesController(Context context) {
		// This single editor is shared by every setter, and each setter calls commit right after
		// its puts, which writes synchronously.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	/**
	 * 按引用对象查找监听器的位置,WeakReference本身不比较所引用的对象
	 * 
	 * @param listener
	 * @return 位置,不存在返回-1
	 */
	private int indexOfListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			// Compares with ==, so only the very same listener object matches, never one that is
			// merely equal.
			if (listeners.get(i).get() == listener) {
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		boolean removed = false;
		if (listener != null) {
			int index = indexOfListener(listener);
			if (index >= 0) {
				listeners.remove(index);
				removed = true;
			}
		}
		// Unregisters from SharedPreferences even when the listener was not tracked in listeners,
		// so it also undoes setSharePreferencesListener; the return value reports only the tracked
		// list.
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
		return removed;
	}

	public synchronized boolean addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		boolean added = false;
		if (listener != null) {
			// A listener already tracked is not added twice, yet it is registered with
			// SharedPreferences again on each call; true is returned only for a first add.
			if (indexOfListener(listener) < 0) {
				added = listeners.add(new WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>(listener));
			}
			preferences.registerOnSharedPreferenceChangeListener(listener);
		}
		return added;
	}

	public void setSharePreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener lisenter) {
		// Registers without tracking in listeners, so a later removeListener returns false for it
		// while still unregistering it.
		preferences.registerOnSharedPreferenceChangeListener(lisenter);
	}

	public void delPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	private static PreferencesController instance;

	/**
	 * 返回当前context的PreferencesController实例
	 * 
	 * @param context
	 * @return 单例PreferencesController
	 */
	synchronized public static PreferencesController getPreferences(Context context) {
		// Only the first call's context is used; later calls ignore their argument and get the
		// same instance.
		if (instance == null) {
			instance = new PreferencesController(context);
		}
		return instance;
	}

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * 设置Key的内容
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 根据key取出value
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// A key never written reads as the empty string.
		return preferences.getString(key, "");
	}

	/**
	 * 取得音乐文件总的缓存大小
	 * 
	 * @return
	 */
	public long getTotalCacheSize() {
		return preferences.getLong(TOTAL_CACHE_SIZE, 0);
	}

	/**
	 * 设置音乐文件总的缓存大小
	 * 
	 * @param totalCacheSize
	 */
	public void setTotalCacheSize(long totalCacheSize) {
		editor.putLong(TOTAL_CACHE_SIZE, totalCacheSize);
		editor.commit();
	}

	/**
	 * 取得最近添加几天内的音乐文件
	 * 
	 * @return 距离今天的天数
	 */
	public int getRecentlyAddedDays() {
		// Falls back to RECENTLY_ADDED_DAYS_LIMIT, 14 days, until setRecentlyAddedDays stores a
		// value.
		return preferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
	}

	/**
	 * 设置最近添加几天内的音乐文件
	 * 
	 * @param limitDays
	 *            距离今天的天数
	 */
	public void setRecentlyAddedDays(int limitDays) {
		editor.putInt(RECENTLY_ADDED_DAYS, limitDays);
		editor.commit();
	}

	/**
	 * 判断是否为第一次启动
	 * 
	 * @return 是返回true,否则返回false
	 */
	public boolean isFirstLaunch() {
		// Stored as an int: an absent key reads as 1, so a fresh install reports true until
		// setFirstLaunch writes 0.
		return preferences.getInt(FIRST_LAUNCH, 1) == 1;
	}

	/**
	 * 首次启动标记参数
	 */
	public void setFirstLaunch() {
		editor.putInt(FIRST_LAUNCH, 0);
		editor.commit();
	}

	/**
	 * 设置下载路径
	 * 
	 * @param downDirectory
	 */
	public void setDownloadDirectory(String downDirectory) {
		// Paths that StringUtils.isEmpty rejects are not written, leaving the stored directory, or
		// DEFAULT_DOWNLOAD_DIR, in effect.
		if (!StringUtils.isEmpty(downDirectory)) {
			editor.putString(DOWNLOAD_DIRECTORY, downDirectory);
			editor.commit();
		}
	}

	/**
	 * 得到下载路径
	 * 
	 * @return
	 */
	public String getDownloadDirectory() {
		// DEFAULT_DOWNLOAD_DIR is computed once, when this class is initialised, from
		// EnvironmentUtilities.
		return preferences.getString(DOWNLOAD_DIRECTORY, DEFAULT_DOWNLOAD_DIR);
	}

	/**
	 * 当前程序版本
	 * 
	 * @return
	 */
	public String getAppVersion() {
		return preferences.getString(BAIDU_MP3_VERSION, INIT_APP_VERSION);
	}

	/**
	 * 设置当前程序版本
	 * 
	 * @param appVersion
	 */
	public void setAppVersion(String appVersion) {
		// A null or empty version is ignored, so the stored value is never blanked; before any
		// write, getAppVersion reads INIT_APP_VERSION.
		if (appVersion == null || appVersion.length() == 0)
			return;

		editor.putString(BAIDU_MP3_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * 得到登录状态
	 */
	public int getLoginLevel() {
		// Defaults to 0 when no login level has been saved.
		return preferences.getInt(USER_LOGIN_STATUS, 0);
	}

	/**
	 * 设置登录状态
	 */
	public void setLoginLevel(int loginLevel) {
		editor.putInt(USER_LOGIN_STATUS, loginLevel);
		editor.commit();
	}

	/**
	 * 保存bduss
	 * 
	 * @param bduss
	 */
	public void setUserBduss(String bduss) {
		editor.putString(USER_LOGIN_BDUSS, bduss);
		editor.commit();
	}
	
	/**
	 * 保存bduss、ptoken和stoken
	 * 
	 * @param bduss
	 */
	public void setUserBduss(String bduss, String ptoken, String stoken) {
		editor.putString(USER_LOGIN_BDUSS, bduss);
		editor.putString(USER_LOGIN_PTOKEN, ptoken);
		editor.putString(USER_LOGIN_STOKEN, stoken);
		editor.commit();
	}

	/**
	 * 设置登录用户显示名字
	 * 
	 * @param uname
	 */
	public void setUserName(String uname) {
		editor.putString(USER_NAME, uname);
		editor.commit();
	}

	/**
	 * 得到用户bduss
	 */
	public String getUserBduss() {
		return preferences.getString(USER_LOGIN_BDUSS, "");
	}
	
	/**
	 * 得到用户ptoken
	 */
	public String getUserPtoken() {
		return preferences.getString(USER_LOGIN_PTOKEN, "");
	}
	
	/**
	 * 得到用户stoken
	 */
	public String getUserStoken() {
		return preferences.getString(USER_LOGIN_STOKEN, "");
	}

	/**
	 * 得到用户登录显示字段，现在暂时为用户名
	 */
	public String getUserName() {
		return preferences.getString(USER_NAME, "");
	}

	public String getUserNickname() {
		return preferences.getString(USER_NICKNAME, "");
	}

	public String getUserPwd() {
		return preferences.getString(USER_PWD, "");
	}

	/**
	 * 得到最新版本
	 * 
	 * @return
	 */
	public String getLatestVersion() {
		return preferences.getString(LATEST_VERSION, INIT_APP_VERSION);
	}

	/**
	 * 设置最新版本
	 * 
	 * @param latestVersion
	 */
	public void setLatestVersion(String latestVersion) {
		if (latestVersion == null || latestVersion.length() == 0)
			return;

		editor.putString(LATEST_VERSION, latestVersion);
		editor.commit();
	}

	/**
	 * 自动下载歌词
	 * 
	 * @return
	 */
	public boolean getDownLoadLyric() {
		return preferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
	}

	/**
	 * 自动下载歌词
	 * 
	 * @param downLoadLyric
	 *            true 下载 false 不下载
	 */
	public void setDownLoadLyric(boolean downLoadLyric) {
		editor.putBoolean(AUTO_DOWNLOAD_LYRIC, downLoadLyric);
		editor.commit();
	}

	/**
	 * 自动下载图片
	 * 
	 * @return
	 */
	public boolean getDownLoadImage() {
		return preferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
	}

	/**
	 * 自动下载图片
	 * 
	 * @param downLoadImage
	 *            true 下载 false 不下载
	 */
	public void setDownLoadImage(boolean downLoadImage) {
		editor.putBoolean(AUTO_DOWNLOAD_IMAGE, downLoadImage);
		editor.commit();
	}

	/**
	 * 获取在线播放时的策略
	 * 
	 * @return 是否边播放边下载,默认false
	 */
	public boolean getOnlineListenStrategy() {
		// Reads AUTO_DOWNLOAD_PLAY as a boolean; false until setOnlineListenStrategy stores a
		// value.
		return preferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
	}

	/**
	 * 设置在线播放时的策略
	 * 
	 * @param downLoadStrategy
	 *            是否边播放边下载
	 */
	public void setOnlineListenStrategy(boolean downLoadStrategy) {
		editor.putBoolean(AUTO_DOWNLOAD_PLAY, downLoadStrategy);
		editor.commit();
	}

	/**
	 * 过滤文件大小
	 * 
	 * @return
	 */
	public long getFilterSize() {
		// Defaults to DEFAULT_FILTER_SIZE, 500; the stored number is returned as is, with no unit
		// conversion here.
		return preferences.getLong(MUSIC_SIZE_FILTER, DEFAULT_FILTER_SIZE);
	}

	/**
	 * 设置过滤文件大小
	 * 
	 * @param filterSize
	 *            文件大小
	 */
	public void setFilterSize(long filterSize) {
		editor.putLong(MUSIC_SIZE_FILTER, filterSize);
		editor.commit();
	}

	/**
	 * 获取过滤的路径
	 * 
	 * @return
	 */
	public ArrayList<String> getFilterPaths() {
		// Returns null, not an empty list, when nothing is stored, because covertStringToArrays
		// rejects an empty string.
		return covertStringToArrays(preferences.getString(MUSIC_DIRECTORY_FILTER, ""), SPLIT_CHAR);
	}
	
	/**
	 * 获取当前路径中被过滤的路径
	 * 
	 * @param currentPaths
	 *            当前路径列表
	 * @return 同时在当前路径和过滤路径中的路径,没有则返回null
	 */
	public ArrayList<String> getFilterPaths(ArrayList<String> currentPaths) {
		// Returns null when either list is empty or no stored path appears in currentPaths.
		return findOverLapString(currentPaths, covertStringToArrays(preferences.getString(MUSIC_DIRECTORY_FILTER, ""), SPLIT_CHAR));
	}

	/**
	 * 设置过滤的路径
	 * 
	 * @param filterPaths
	 */
	public void setFilterPaths(ArrayList<String> filterPaths) {
		// Each path is followed by ';', e.g. [/a, /b] becomes "/a;/b;"; paths must not contain
		// ';', since reading splits on it.
		String filters = covertArraysToString(filterPaths, SPLIT_CHAR);
		editor.putString(MUSIC_DIRECTORY_FILTER, filters);
		editor.commit();
	}

	/**
	 * 清除搜索记录
	 * 
	 */
	public void clearSearchHistory() {
		editor.putString(SEARCH_HISTORY, "");
		editor.commit();
	}

	public void setSearchHistory(ArrayList<String> searchKeywords) {
		// Keywords are joined with ";\n" and getSearchHistory splits on the same separator, e.g.
		// [rock, jazz] is stored as "rock;\njazz;\n".
		String keywords = covertArraysToString(searchKeywords, SEARCH_SPLIT_CHAR);
		editor.putString(SEARCH_HISTORY, keywords);
		editor.commit();
	}

	public ArrayList<String> getSearchHistory() {
		return covertStringToArrays(preferences.getString(SEARCH_HISTORY, ""), SEARCH_SPLIT_CHAR);
	}

	/**
	 * 将数组转化为字符串
	 * 
	 * @param srcArrays
	 *            源数组
	 * @param splitChar
	 *            分隔字符
	 * @return 转化后的字符串
	 */
	public static String covertArraysToString(ArrayList<String> srcArrays, String splitChar) {
		// Null or empty input gives "", which the reverse conversion turns into null.
		if (srcArrays == null || srcArrays.size() == 0)
			return "";

		StringBuilder sb = new StringBuilder();

		// The separator follows every element, the last included; covertStringToArrays brings back
		// no empty element for that trailing separator.
		for (String path : srcArrays) {
			sb.append(path);
			sb.append(splitChar);
		}

		return sb.toString();
	}

	/**
	 * 将字符串转化为数组
	 * 
	 * @param srcString
	 *            源字符串
	 * @param splitChar
	 *            分隔字符
	 * @return 字符串数组
	 */
	public static ArrayList<String> covertStringToArrays(String srcString, String splitChar) {
		if (srcString == null || srcString.length() == 0 || splitChar == null || splitChar.length() == 0)
			return null;

		// String.split treats splitChar as a regular expression; ";" and ";\n" hold no special
		// characters, but another separator may need escaping.
		String[] filterStrings = srcString.split(splitChar);
		if (srcString == null || filterStrings.length == 0)
			return null;

		ArrayList<String> dest = new ArrayList<String>();

		for (int i = 0; i < filterStrings.length; i++) {
			String string = filterStrings[i];
			// Empty pieces from doubled separators are skipped, e.g. "a;;b" gives [a, b], so empty
			// entries never survive a round trip.
			if (string == null || string.length() == 0)
				continue;

			dest.add(string);
		}

		return dest;
	}

	/**
	 * 查找出源数组中出现的也在目标数组里存在的字符串
	 * 
	 * @param dest
	 *            目标数组
	 * @param src
	 *            源数组
	 * @return 目标数组中存在的源数组的字符串
	 */
	public static ArrayList<String> findOverLapString(ArrayList<String> dest, ArrayList<String> src) {
		// A null or empty list on either side gives null rather than an empty list, so callers
		// must check for null.
		if (dest == null || dest.size() == 0 || src == null || src.size() == 0)
			return null;

		ArrayList<String> same = new ArrayList<String>();

		for (String string : src) {
			if (string == null || string.length() == 0)
				continue;

			// The result follows the order of src, a duplicate in src is added once per
			// occurrence, and contains uses equals, so matching is case-sensitive.
			if (dest.contains(string)) {
				same.add(string);
			}
		}

		// An empty result is also returned as null.
		if (same.size() == 0)
			return null;
		else
			return same;
	}

	/**
	 * 用来判断目录列表中的项是不是要被过滤掉
	 * 
	 * @param targetPathList
	 *            目标字符串列表
	 * @param srcPathList
	 *            源字符串列表
	 * @return 目标列表的一一对应的结果
	 */
	public static boolean[] getCheckItems(ArrayList<String> targetPathList, ArrayList<String> srcPathList) {
		// Null only for a missing or empty target list; a null srcPathList instead yields an
		// all-false array.
		if (targetPathList == null || targetPathList.size() == 0)
			return null;

		int size = targetPathList.size();
		boolean[] checkItems = new boolean[size];

		for (int i = 0; i < size; i++) {
			String path = targetPathList.get(i);
			// Entry i is true when targetPathList[i] also appears in srcPathList, e.g. targets
			// [/a, /b] with sources [/b] give [false, true].
			if (srcPathList != null && srcPathList.contains(path)) {
				checkItems[i] = true;
			} else {
				checkItems[i] = false;
			}
		}

		return checkItems;
	}
}
