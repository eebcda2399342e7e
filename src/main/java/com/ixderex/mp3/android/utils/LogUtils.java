/*
 * Builds and sends usage-statistics requests for a music app. Each getter renders one "key=value"
 * query fragment, getCommonUrl joins the device and product fragments behind a fixed stats
 * endpoint, and callers append action-specific fragments. Sending runs on SendLogThread, which
 * issues an HTTP GET through sendUrl and appends an attempt line and a result line to two text
 * files in the app's files directory. Logs can instead be stored AES-encrypted in LogDb through
 * writeUrltoDb; sendStartLog replays them and then clears the table. createInstance must run
 * first, because it sets the static context and HTTP client that most methods read.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton that holds device info and cached identifier strings. Every fragment is built as key,
 * SEPARATE_DOT ("="), value, and fragments are joined with PARAM_SEP ("&").
 */
public class LogUtils {

    /**
     * Integer action codes accepted by getAction and writeUrltoDb. Each code maps to a short
     * action name, and any other value yields an empty action.
     */
    public static final int ACTION_START_TYPE = 0x00;// 启动
    public static final int ACTION_PLAY_TYPE = 0x01;// 播放
    public static final int ACTION_DOWNLOAD_TYPE = 0x02;// 下载
    public static final int ACTION_LYRIC_TYPE = 0x03;// 歌词
    public static final int ACTION_IMAGE_TYPE = 0x04;// 封面
    public static final int ACTION_ADD_FAV_TYPE = 0x05;// 订阅
    public static final int ACTION_CANCEL_FAV_TYPE = 0x06;// 退订
    public static final int ACTION_SETTINGS_TYPE = 0x07;// 设置
    public static final int ACTION_SEARCH_TYPE = 0x08;// 搜索
    public static final int ACTION_SHARE_TYPE = 0x09;// 分享
    public static final int ACTION_INSTALL_TYPE = 0x0A;// 安装向导

    public static final String ACTION_SEARCH = "search";// 搜索
    public static final String ACTION_SHARE = "share";// 分享

    /**
     * Limits in milliseconds: 20 * 60 * 1000 = 1,200,000 (20 minutes), and 30 * 1000 = 30,000,
     * which getConnectTime uses as its upper clamp.
     */
    public static final long MAX_PLAY_TIME = 20 * 60 * 1000;
    public static final long MAX_CONNECT_TIME = 30 * 1000;
    /**
     * Static client shared by all senders. Every SendLogThread run replaces it with a fresh client
     * before sending.
     */
    private static DefaultHttpClient httpClient;

    private static LogUtils instance;

    private static MyLogger logger = MyLogger.getLogger("LogUtils");  
    /**
     * Static so that the static and inner-thread code can reach it. The constructor sets it, and
     * file, network and app-key lookups all read it.
     */
    private static Context context;
    /**
     * writeUrltoDb stops inserting once this reaches 20; its starting value of -1 allows inserts.
     */
    private int logCount = -1;
    private DeviceInfo deviceInfo;

    /**
     * Sent in decimal by getPid through the long overload of getKeyAndValue, so 0x79 appears as
     * "pid=121".
     */
    private int pid = 0x79;
    /**
     * Empty until getDeviceUID builds the value, which is then cached for later calls.
     */
    private String deviceUid = "";
    private String deviceModel = "";
    public int mFirstLauncher = -1;

    private long launchTime = -1;
    private long runningDuration = 0;

    public static final String TAG_PID = "pid";// 标识号
    public static final String TAG_PRODUCT = "type";// 应用类型 音乐
    public static final String TAG_DEVICE = "mod";// 移动或者PC
    public static final String TAG_UID = "uid";// 手机设备ID
    public static final String TAG_DEVICE_MODEL = "dm";// 设备类别
    public static final String TAG_ACTION = "action";// 操作类型
    public static final String TAG_NETWORK_STATE = "ns";// 网络状态 0未知，1:2g,2:wifi
    public static final String TAG_MARKET_CHANNEL = "mc";// 市场渠道号
    public static final String TAG_MODEL_TYPE = "mt";// 机型
    public static final String TAG_SYSTEM_VERSION = "sv";// 系统版本
    public static final String TAG_CARRIOR = "carrier";// 运营商
    public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";// 渠道号
    public static final String TAG_FIRST_LAUNCHER = "fl";// 首次启动
    // 应用启动时间
    public static final String TAG_LAUNCHER_TIME = "lt";

    public static final String TAG_RUNNING_DURATION = "rd";// 启动后运行的持续时间

    public static final String TAG_SONG_UID = "suid";// 歌曲ID
    public static final String TAG_SONG_VERSION = "svs";// 歌曲版本ID
    public static final String TAG_SINGER = "singer";// 歌手(字符串)
    public static final String TAG_TRACK_TITLE = "title";// 标题(字符串)
    public static final String TAG_ALBUM = "album";// 专辑(字符串)
    public static final String TAG_SONG_FROM = "from";// 来源
    public static final String TAG_SONG_FROM2 = "from2";// 来源2
    public static final String TAG_SUCCESS = "s";// 是否成功，0 失败 1成功
    public static final String TAG_BEGIN_TIME = "st";// 动作开始的时间
    public static final String TAG_CONNECT_TIME = "ct";// 连接时间
    public static final String TAG_PLAYED_TIME = "pt";// 播放了时长
    public static final String TAG_TOTAL_TIME = "tt";
    public static final String TAG_SONG_IN_LIST = "list";// 播放列表

    public static final String PARAM_SEP = "&";
    public static final String SEPARATE_DOT = "=";

    /**
     * Private, so instances come only from createInstance. It overwrites the static context and
     * httpClient.
     */
    private LogUtils(Context context) {
        LogUtils.context = context;
        this.deviceInfo = new DeviceInfo(context);
        httpClient = AbstractHttpApi.createHttpClientSimple(context);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls return
     * that instance and ignore their context argument.
     */
    public synchronized static LogUtils createInstance(Context context) {
        if (instance == null) {
            instance = new LogUtils(context);
        }
        return instance;
    }
    /**
     * 应用启动的时候发送log
     */
    public void sendStartLog(Context context) {
        if (context != null) {
            Cursor cursor = LogDb.queryAllLog(context);
            if (cursor != null) {
                logger.d("+++send start log , count is >>>" + cursor.getCount());
                while (cursor.moveToNext()) {
                    // Expects column 1 of the cursor to hold the encrypted log_data value.
                    String log = cursor.getString(1);
                    log = AESCipher.decodeString("YOUR_LOG_KEY", log);
                    new SendLogThread(log, "start").start();
                }
                cursor.close();
                LogDb.clearLog(context);
            }
        }
    }


    /**
     * Returns true for an empty url without sending anything. It also returns true whenever any
     * HTTP response arrives, whatever the status code, so a 404 still counts as success. It
     * returns false only when execute throws, after aborting the request so the connection is
     * released.
     */
    public static boolean sendUrl(DefaultHttpClient httpClient, String url) {
        boolean flag = true;
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        // 处理空格
        String temp = url.replace(" ", "%20");
        HttpGet get = new HttpGet(temp);
        try {
            HttpResponse response = httpClient.execute(get);
            StatusLine status = response.getStatusLine();
            int statuscode = status.getStatusCode();
            logger.d("+++sendUrl,statuscode:" + statuscode + ",url:" + url);
        } catch (IllegalArgumentException e) {
            logger.d("+++Arg exception trying to execute request for " + " : " + e);
            get.abort();
            flag = false;
        } catch (IOException e) {
            logger.d("IOException trying to execute request for " + e);
            get.abort();
            flag = false;
        } catch (Exception e) {
            logger.d("Exception trying to execute request for " + e);
            get.abort();
            flag = false;
        }
        return flag;
    }

    /**
     * Fire-and-forget: returns at once, and the outcome shows only in the two log files.
     */
    public void sendLog(String url, String action) {
        new SendLogThread(url, action).start();
    }

    /**
     * Inner (non-static) class, because run calls the enclosing instance's writeToSdcard.
     */
    final class SendLogThread extends Thread {

        private String url;
        private String action;

        public SendLogThread(String url, String action) {
            this.url = url;
            this.action = action;
        }

        @Override
        public final void run() {
            try {
                boolean isFail = StringUtils.isEmpty(url);
                if (!isFail) {
                    httpClient = AbstractHttpApi.createHttpClientSimple(context);
                    // The url is written to log_start.txt before it is sent, so before the result
                    // is known.
                    writeToSdcard(url, false, action);
                    if (sendUrl(httpClient, url)) {
                        try {
                            writeToSdcard("success: " + url, true, action);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            writeToSdcard("fail: " + url, true, action);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * The flag picks the file: true writes log_end.txt, false writes log_start.txt, both in the
     * app's internal files directory. Each entry is two lines: a timestamp (kk is the 1-24 hour)
     * followed by two spaces and the action, then the url. IOExceptions are only logged.
     */
    private void writeToSdcard(final String url, final boolean b, final String action) {
        logger.d("writeToSdcard: action " + action + " url:>>" + url);
        FileOutputStream fos = null;
        File logDir = context.getFilesDir();
        File writeToFile = new File(logDir.getAbsolutePath(), b ? "log_end.txt" : "log_start.txt");
        try {
            if (!writeToFile.exists()) {
                writeToFile.createNewFile();
            }
            // Opened in append mode so earlier entries are kept.
            fos = new FileOutputStream(writeToFile, true);
            fos.write(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString().getBytes());
            fos.write(("  " + action).getBytes());
            fos.write("\n".getBytes());
            fos.write(url.getBytes());
            fos.write("\n".getBytes());

        } catch (IOException e) {
            logger.d("writeToSdcard,IOException");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true without storing anything when log is empty. It returns false, also without
     * storing, once logCount has reached 20. Otherwise it inserts the AES-encrypted log together
     * with the action fragment, for example "action=play", and returns true.
     */
    public boolean writeUrltoDb(int action_type, String log) {
        boolean flag = true;
        if (StringUtils.isEmpty(log)) {
            return true;
        }

        String action = getAction(action_type);
        if (StringUtils.isEmpty(action)) {
            return true;
        }

        logger.d("+++writeUrltoDb..");
        if (logCount >= 20) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("log_data", AESCipher.encodeString("YOUR_LOG_KEY", log));
            values.put("action", action);
            LogDb.insertLog(context, values);
        }
        return flag;
    }

    /**
     * Maps a code to its short name and returns the full fragment, so 1 gives "action=play". An
     * unknown code such as 42 gives "action=", because the String overload drops empty values.
     */
    public String getAction(int index) {
        String action = "";
        if (index == ACTION_START_TYPE)// 启动
        {
            action = "start";
        } else if (index == ACTION_PLAY_TYPE)// 播放
        {
            action = "play";
        } else if (index == ACTION_DOWNLOAD_TYPE)// 下载
        {
            action = "dl";
        } else if (index == ACTION_LYRIC_TYPE)// 歌词
        {
            action = "lrc";
        } else if (index == ACTION_IMAGE_TYPE)// 封面
        {
            action = "img";
        } else if (index == ACTION_ADD_FAV_TYPE)// 订阅
        {
            action = "af";
        } else if (index == ACTION_CANCEL_FAV_TYPE)// 退订
        {
            action = "cf";
        } else if (index == ACTION_SETTINGS_TYPE)// 设置
        {
            action = "setting";
        } else if (index == ACTION_SEARCH_TYPE)// 搜索
        {
            action = "search";
        } else if (index == ACTION_SHARE_TYPE)// 分享
        {
            action = "share";
        } else if (index == ACTION_INSTALL_TYPE)// 安装向导
        {
            action = "install";
        }

        return getKeyAndValue(TAG_ACTION, action);
    }

    /**
     * Joins pid, product (itself three fragments), device, uid, model and network state with "&".
     * The shape is "...?pid=121&type=7&mc=...&mcs=...&mod=android&uid=...&dm=...&ns=2". The last
     * fragment has no trailing "&", so callers must add one before appending more.
     */
    public String getCommonUrl() {

        StringBuilder sb = new StringBuilder();
        sb.append("http://stats.example/v.gif?");
        sb.append(getPid()).append(PARAM_SEP);
        sb.append(getProduct()).append(PARAM_SEP);
        sb.append(getDevice()).append(PARAM_SEP);
        sb.append(getDeviceUID()).append(PARAM_SEP);
        sb.append(getDeviceModel()).append(PARAM_SEP);
        sb.append(getNetworkState());

        return sb.toString();
    }

    /**
     * Prefixes the device id with "[IMEI]" for GSM phones and "[MEID]" for CDMA phones, and adds
     * no prefix otherwise, giving for example "uid=[IMEI]<id>". The result is cached in deviceUid
     * after the first build.
     */
    public String getDeviceUID() {
        if (StringUtils.isEmpty(deviceUid)) {
            String phoneType = deviceInfo.getPhoneType();
            StringBuilder sb = new StringBuilder();
            String deviceId = deviceInfo.getDeviceId();
            if (phoneType.equalsIgnoreCase("GSM")) {
                sb.append("[");
                sb.append("IMEI");
                sb.append("]");
            } else if (phoneType.equalsIgnoreCase("CDMA")) {
                sb.append("[");
                sb.append("MEID");
                sb.append("]");
            }
            sb.append(deviceId);
            deviceUid = sb.toString();
        }
        return getKeyAndValue(TAG_UID, deviceUid);
    }

    public String getPid() {
        return getKeyAndValue(TAG_PID, pid);
    }

    /**
     * Emits three fragments: type fixed at 7, mc as the raw app key, and mcs as the same key
     * encrypted and then URL-encoded so the ciphertext can sit in a query string.
     */
    public String getProduct() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_PRODUCT).append(SEPARATE_DOT).append(7).append(PARAM_SEP);
        sb.append(getMarketChannel()).append(PARAM_SEP);
        sb.append(getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE,
                StringUtils.urlEncode(AESCipher.encodeString("YOUR_LOG_KEY", OAuthHelper.getAppKey(context)))));
        return sb.toString();
    }

    public String getDevice() {
        return getKeyAndValue(TAG_DEVICE, "android");
    }

    /**
     * Fetched from DeviceInfo only while empty or null, and cached afterwards.
     */
    public String getDeviceModel() {
        if (deviceModel == null || deviceModel.length() == 0) {
            deviceModel = DeviceInfo.getPhoneVersion();
        }
        return getKeyAndValue(TAG_DEVICE_MODEL, deviceModel);
    }

    public String getSystemVersion() {
        return getKeyAndValue(TAG_SYSTEM_VERSION, DeviceInfo.getSdkVersion());
    }

    /**
     * Always yields "carrier=" with an empty value.
     */
    public String getCarrior() {
        return getKeyAndValue(TAG_CARRIOR, "");
    }

    public String getMarketChannel() {
        return getKeyAndValue(TAG_MARKET_CHANNEL, OAuthHelper.getAppKey(context));
    }

    /**
     * The first call returns "fl=1" and creates the marker file, so later calls return "fl=0". The
     * marker path is the files-directory path string followed directly by "first_launch".
     * isFirstLauch and setFirstLaunch build the same string, so all three agree.
     */
    public String getFirstLauncher() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_FIRST_LAUNCHER).append(SEPARATE_DOT);
        if (isFirstLauch()) {
            sb.append(1);
            try {
                String fileName = context.getFilesDir() + "first_launch";
                File mFile = new File(fileName);
                mFile.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * True while the marker file does not exist.
     */
    public boolean isFirstLauch() {
        String fileName = context.getFilesDir() + "first_launch";
        File mFile = new File(fileName);
        if (mFile.exists())
            return false;
        else
            return true;

    }

    /**
     * Creates the same marker without producing a fragment, so the next getFirstLauncher returns
     * "fl=0".
     */
    public void setFirstLaunch() {
        String fileName = context.getFilesDir() + "first_launch";
        File mFile = new File(fileName);
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty ids produce "suid=". Ids are inserted raw, unlike the name fields below.
     */
    public String getSongUid(String songFileId) {
        if (StringUtils.isEmpty(songFileId)) {
            return getKeyAndValue(TAG_SONG_UID, "");
        } else {
            return getKeyAndValue(TAG_SONG_UID, songFileId);
        }
    }

    public String getSongVersion(String songVersion) {
        if (StringUtils.isEmpty(songVersion)) {
            return getKeyAndValue(TAG_SONG_VERSION, "");
        } else {
            return getKeyAndValue(TAG_SONG_VERSION, songVersion);
        }
    }

    /**
     * Singer, title and album are URL-encoded because they may contain spaces or non-ASCII text;
     * sendUrl escapes only spaces.
     */
    public String getSinger(String singerName) {
        if (StringUtils.isEmpty(singerName)) {
            return getKeyAndValue(TAG_SINGER, "");
        } else {
            return getKeyAndValue(TAG_SINGER, StringUtils.urlEncode(singerName));
        }
    }

    public String getTrackTitle(String mTitle) {
        if (StringUtils.isEmpty(mTitle)) {
            return getKeyAndValue(TAG_TRACK_TITLE, "");
        } else {
            return getKeyAndValue(TAG_TRACK_TITLE, StringUtils.urlEncode(mTitle));
        }
    }

    public String getAlbum(String albumName) {
        if (StringUtils.isEmpty(albumName)) {
            return getKeyAndValue(TAG_ALBUM, "");
        } else {
            return getKeyAndValue(TAG_ALBUM, StringUtils.urlEncode(albumName));
        }
    }

    /**
     * Both this and getPlayTime emit "pt". This long overload drops negative values (-5 gives
     * "pt="), while getPlayTime passes a string, so -5 gives "pt=-5".
     */
    public String getDuration(long playedLength) {
        return getKeyAndValue(TAG_PLAYED_TIME, playedLength);
    }

    /**
     * getFrom and getFrom2 ignore their argument and always emit "SDK".
     */
    public String getFrom(String from) {
        return getKeyAndValue(TAG_SONG_FROM, "SDK");
    }

    public String getFrom2(String from2) {

        return getKeyAndValue(TAG_SONG_FROM2, "SDK");
    }

    public String getSuccess(boolean success) {
        return getKeyAndValue(TAG_SUCCESS, success);
    }

    public String getBeginTime(long startPlayTime) {
        return getKeyAndValue(TAG_BEGIN_TIME, startPlayTime);
    }

    /**
     * Clamps to the range 0 to MAX_CONNECT_TIME: 45,000 gives "ct=30000" and -3 gives "ct=0".
     */
    public String getConnectTime(long connectStartTime) {

        if (connectStartTime < 0) {
            connectStartTime = 0;
        } else if (connectStartTime > MAX_CONNECT_TIME) {
            connectStartTime = MAX_CONNECT_TIME;
        }

        return getKeyAndValue(TAG_CONNECT_TIME, connectStartTime);
    }

    public String getPlayTime(long mCountPlayTime) {
        return getKeyAndValue(TAG_PLAYED_TIME, "" + mCountPlayTime);
    }

    public String getTotalTime(long duration) {
        return getKeyAndValue(TAG_TOTAL_TIME, duration);
    }

    /**
     * Emits "list=" followed by songInList; while it holds its initial empty value, the result is
     * "list=".
     */
    public String getSongInList() {
        return getKeyAndValue(TAG_SONG_IN_LIST, songInList);
    }

    private String songInList = "";

    /**
     * Unlike getFrom, this uses its argument, falling back to "SDK" when it is null or empty.
     */
    public String getSongFrom(String songFrom) {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_SONG_FROM).append(SEPARATE_DOT);
        if (StringUtils.isEmpty(songFrom)) {
            sb.append("SDK");
        } else {
            sb.append(songFrom);
        }
        return sb.toString();
    }

    /**
     * Encodes true as "key=1" and false as "key=0".
     */
    public String getKeyAndValue(String key, boolean value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value) {
            sb.append(1);
        } else {
            sb.append(0);
        }
        return sb.toString();
    }

    /**
     * Negative values are left out, so -1 gives "st=".
     */
    public String getKeyAndValue(String key, long value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value >= 0) {
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * A null or empty value gives a bare "key=".
     */
    public String getKeyAndValue(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (!StringUtils.isEmpty(value)) {
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Reports 2 for wifi, 1 for mobile, and 0 for any other type or when there is no active
     * network, for example "ns=2".
     */
    public String getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo(); // 获取当前网络
        int state = 0;
        if (info != null) {
            if ("wifi".equalsIgnoreCase(info.getTypeName())) {
                state = 2;
            } else if ("mobile".equalsIgnoreCase(info.getTypeName())) {
                state = 1;
            } else {
                state = 0;
            }
        }

        return TAG_NETWORK_STATE + SEPARATE_DOT + state;
    }

    /**
     * Static, and takes its own context, so it works before createInstance. It returns true as
     * soon as any network reports CONNECTED, and false when the manager is missing or no network
     * is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            logger.w("+++couldn't get connectivity manager");
        } else {
            NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
            if (null != networkInfo) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        available = true;
                        logger.w("+++network is available");
                        return available;
                    }
                }
            }
        }
        return available;
    }


}
