/*
 * Builds usage-log request URLs and hands them to LogUtils for sending: app start, search,
 * account, first install and per-song lyric downloads. One shared instance comes from
 * createInstance, whose constructor fills the static appContext and logUtils that every method
 * reads, so createInstance must run before any other call. Start logging first replays URLs saved
 * in LogDb, then sends the new start URL. Lyric logging follows a sequence keyed by the id
 * beginLyricAction returns: beginLyricConnect, endLyricConnect, then endLyricAction, which queues
 * a finished URL, and sendLyricLog, which sends and drops it.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.database.Cursor;

import com.ixderex.mp3.android.utils.LogDb;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.util.HashMap;

public class OnlineDataLog {

    private static final MyLogger logger = MyLogger.getLogger("OnlineDataLog");
    private static final boolean loggerEnabled = MyLogger.isLoggerEnable();
    private static Context appContext;
    private static LogUtils logUtils;
    public static final String TAG_SEARCH_RESULT = "hasresult";
    /**
     * The one lyric action being tracked; a new beginLyricAction replaces it, and endLyricAction
     * clears it after queuing its URL.
     */
    private LyricAction currentLyricAction = null;
    /**
     * Finished lyric URLs keyed by lyric id, waiting for sendLyricLog; created on the first
     * endLyricAction and held to ten entries there.
     */
    private HashMap<Long, String> pendingLyricLogs;

    /**
     * Timing and song details for one lyric fetch; state is 0 at first, 1 after beginConnect, 2
     * after a successful endConnect and 3 after a successful finishDownload, and a failed connect
     * puts it back to 0.
     */
    static final class LyricAction {

        /**
         * Shared by all actions; the constructor increments it before reading, so the first action
         * gets id 1 and each new action gets the next number.
         */
        private static long idCounter = 0;
        private long lyricId;
        public int state = 0;
        public long beginTime = -1;
        public long connectStartTime = 0;
        public long connectTime = 0;
        public long songId = 0;
        public String songVersion;
        public String artistName = "";
        public String trackName = "";
        public String albumName = "";
        public String from = "";
        public String from2 = "";

        public LyricAction()
        {
            idCounter ++;
            lyricId = idCounter;
            this.state = 0;
        }

        /**
         * Both timestamps take the same wall-clock millisecond reading, so beginTime marks the
         * start of the connect.
         */
        public final void beginConnect() {
            long currentTime = System.currentTimeMillis();
            this.state = 1;
            this.connectStartTime = currentTime;
            this.beginTime = currentTime;
        }

        public final void endConnect(boolean result) {
            long currentTime = System.currentTimeMillis();
            if (result) {
                this.state = 2;
                // Without a prior beginConnect the start time is still 0, so there is no interval
                // to measure and the action is reset.
                if(this.connectStartTime <= 0){
                    this.state = 0;
                    this.beginTime = 0;
                }else if (currentTime > connectStartTime) {
                    // Whole seconds, truncated: a start at 1000 ms and an end at 4500 ms give 3500
                    // / 1000 = 3; beginTime then moves to the end of the connect.
                    connectTime = (currentTime - connectStartTime) / 1000L;                
                    beginTime = currentTime;
                } else {
                    // A clock equal to or behind the start gives no positive interval, so the
                    // action goes back to state 0 while beginTime keeps the start value.
                    this.state = 0;
                }
            }else{
                this.state = 0;
                this.beginTime = 0;
            }
        }

        /**
         * Only a connected action (state 2) can advance, and only on success; a failed download or
         * any other state leaves state as it was and just logs which state it was in.
         */
        public final void finishDownload(boolean result) {
            if (state == 2) {
                logger.d("+++endLyricAction,LYRIC_STATE_DL");
                if(result) {
                    state = 3;
                }
            } else {
                if (state == 1) {
                    logger.d("+++endLyricAction,LYRIC_STATE_CONNECT");
                } else {
                    logger.d("+++endLyricAction,Lyric_STATE_NULL");
                }
            }
        }

    }
    private static String typePrefix = "type=";
    private static OnlineDataLog instance;

    /**
     * The context of the first call is the one kept; later calls return the existing instance and
     * their argument has no effect.
     */
    public static synchronized OnlineDataLog createInstance(Context context) {
        if (instance == null) {
            instance = new OnlineDataLog(context);
        }
        return instance;
    }

    /**
     * These are static fields, so whatever context reaches the first construction is what every
     * method uses.
     */
    private OnlineDataLog(Context context) {
        appContext = context;
        logUtils = LogUtils.createInstance(context);
    }

    public void sendStartLog() {

        // Stored logs are replayed before the new start URL is sent.
        sendStartLogInDb();
        String head = logUtils.getCommonUrl();
        // The common head followed by six LogUtils fields, beginning with getAction(0), joined
        // with &.
        String url = head + "&" + logUtils.getAction(0) + "&" + logUtils.getSystemVersion() + "&" + logUtils.getCarrior() + "&" + logUtils.getNetworkState() + "&" + logUtils.getMarketChannel() + "&" + logUtils.getFirstLauncher();
        logUtils.sendLog(url, "start");

    }

    public void sendStartLogInDb() {
        try {
            // Column 1 of each row holds an AES-encoded URL, decoded with a fixed key and sent as
            // a start log.
            Cursor cursor = LogDb.queryAllLog(appContext);
            if (cursor != null) {
                logger.d("+++send start log , count is >>>" + cursor.getCount());
                while (cursor.moveToNext()) {
                    String url = cursor.getString(1);
                    String MD5Key = "YOUR_LOG_KEY";
                    String url_decode = AESCipher.decodeString(MD5Key, url);
                    logUtils.sendLog(url_decode, "start");
                }
                cursor.close();
                // Reached only once the loop has passed every row; an exception anywhere skips the
                // clear and is swallowed, so the stored rows remain for the next start.
                LogDb.clearLog(appContext);

            }
        } catch (Exception e) {
        }
    }

    public void sendSearchLog(Context context, boolean hasResult) {

        String head = logUtils.getCommonUrl();
        String url = head + "&" + logUtils.getAction(8) + "&";
        StringBuilder sb = new StringBuilder();
        sb.append(OnlineDataLog.TAG_SEARCH_RESULT);
        sb.append("=");
        // A search with results ends the URL in &hasresult=1, one without in &hasresult=0.
        if (hasResult) {
            sb.append(1);
        } else {
            sb.append(0);
        }
        url += sb.toString();
        logUtils.sendLog(url, "search");
    }

    public void sendUserInfo(int state) {
        // state becomes the logintype value; for example 2 gives &action=account&logintype=2 after
        // the common head.
        String account = "&action=account&logintype=" + state;
        String head = logUtils.getCommonUrl();
        String url = head + account;
        logUtils.sendLog(url, "user");
    }

    /**
     * Without a network the install URL is stored under the install type, to be resent on a later start.
     * Either way the first-launch flag is set, so install is logged only once.
     */
    public void sendFirstLaunch() {
        if (logUtils.isFirstLauch()) {
            String head = logUtils.getCommonUrl();
            String url = head + "&action=install";
            if (LogUtils.isNetworkAvailable(appContext)) {
                logUtils.sendLog(url, "install");
            } else {
                logUtils.writeUrltoDb(LogUtils.ACTION_INSTALL_TYPE, url);
            }
            logUtils.setFirstLaunch();
        }


    }

    /**
     * Returns the new action's id for the later lyric calls; null input returns -1, which no
     * action id equals since ids count up from 1.
     */
    public long beginLyricAction(BaiduMp3MusicFile bmmf) {
        if (bmmf == null) {
            return -1;
        }
        LyricAction action = new LyricAction();
        action.songId = bmmf.mSongId;
        action.songVersion = bmmf.mSongVersion;
        action.artistName = bmmf.mArtistName;
        action.albumName = bmmf.mAlbumName;
        action.trackName = bmmf.mTrackName;
        action.from = bmmf.mFrom;
        // A missing secondary source is replaced by a fixed default label so the log field is
        // never null.
        action.from2 = (bmmf.mFrom2 == null ? "其它" : bmmf.mFrom2);
        currentLyricAction = action;
        return action.lyricId;
    }

    public void endLyricAction(long lyricLogid, boolean result) {
        // Calls for any id other than the current action's are dropped, so calls for a replaced or
        // finished action have no effect.
        if (currentLyricAction == null || lyricLogid != currentLyricAction.lyricId) {
            return;
        }
        currentLyricAction.finishDownload(result);

        if (pendingLyricLogs == null) {
            pendingLyricLogs = new HashMap<Long, String>();
        }
        // With ten URLs already pending nothing is queued and currentLyricAction stays set.
        if (pendingLyricLogs.size() >= 10) {
            return;
        }
        String log = "";
        LyricAction action = currentLyricAction;
        if (action == null) {
            log = "";
        } else {
            // Song id, version, singer, title, album, result, connect seconds, both sources and
            // begin time, each formatted by LogUtils and joined with &.
            log = "&" + logUtils.getAction(3) + "&" + logUtils.getSongUid(Long.toString(action.songId)) + "&" + logUtils.getSongVersion(action.songVersion) + "&" + logUtils.getSinger(action.artistName) + "&" + logUtils.getTrackTitle(action.trackName) + "&" + logUtils.getAlbum(action.albumName) + "&" + logUtils.getSuccess(result) + "&" + logUtils.getConnectTime(action.connectTime) + "&" + logUtils.getFrom(action.from) + "&" + logUtils.getFrom2(action.from2) + "&" + logUtils.getBeginTime(action.beginTime);
        }
        if (StringUtils.isEmpty(log)) {
            return;
        }
        String head = logUtils.getCommonUrl();
        String url = head + log;
        // Only queued here; sendLyricLog with the same id does the sending.
        pendingLyricLogs.put(lyricLogid, url);
        // Clearing the action makes later connect or end calls with this id no-ops until a new
        // beginLyricAction.
        currentLyricAction = null;
    }

    public void beginLyricConnect(long lyricLogid) {
        // Ignored unless the id belongs to the current action.
        if (currentLyricAction == null || lyricLogid != currentLyricAction.lyricId) {
            return;
        }
        currentLyricAction.beginConnect();
    }

    public void endLyricConnect(long lyricLogid, boolean result) {
        if (currentLyricAction == null || lyricLogid != currentLyricAction.lyricId) {
            return;
        }
        currentLyricAction.endConnect(result);
    }

    public void sendLyricLog(long lyricLogid) {
        logger.d("++++sendLyricLog,lyricId;" + lyricLogid);
        if (pendingLyricLogs == null || pendingLyricLogs.size() == 0) {
            return;
        }
        // An id that was never queued or was already sent finds nothing and is ignored.
        String url = pendingLyricLogs.get(lyricLogid);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        logUtils.sendLog(url, "lyric");
        // Removed after sending, so each queued URL goes out once.
        pendingLyricLogs.remove(lyricLogid);
    }
}
