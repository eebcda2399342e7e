/*
 * Streams a song by looking up its download link through a song-info web request, downloading the
 * file into one cache file, and playing that growing file with a MediaPlayer. startStreamPlayer or
 * startHDStreamPlayer resolves the link and starts a MusicDownloadTask on its own thread;
 * taskListener receives its progress and prepares and starts the player once 200 KB have arrived.
 * The rate in bytes per millisecond, taken from the total size and the duration, limits seeks to
 * downloaded audio and lets the completion callback tell a real end from a stall. After a stall,
 * the completion and progress callbacks build a new player on the same open file and seek back to
 * where playback stopped. A connectivity receiver restarts the download task when the network
 * returns, and a play-log manager is told about connect, play, pause and end events.
 */
package com.ixderex.mp3.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.ixderex.mp3.android.utils.FileUtils;
import com.ixderex.mp3.android.utils.MediaScanner;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.Task;
import com.ixderex.mp3.android.utils.TaskListener;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PlayLogManager;

/**
 * Registers itself as the media scanner listener when a finished download is saved; the scan
 * callback has an empty body.
 */
public class StreamPlayer implements MediaScanner.MediaScannerListener {
    private static final MyLogger logger = MyLogger.getLogger("StreamPlayer");

    public static final int NO_ERROR = 0;
    /**
     * Passed to the error listener when copying the finished download to the save path throws.
     */
    public static final int ERROR_SAVE_FAIL = -1;

    // state
    public static final int STATUS_UNINIT = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_WAITING_DATA = 6;
    public static final int STATUS_DOWNLOADING_ERROR = 7;

    public static final int STATUS_BAD_REQUEST = -2;
    public static final int STATUS_HTTP_DATA_ERROR = -3;
    public static final int STATUS_INTERNAL = -4;
    public static final int STATUS_UNAVAILABLE = -5;
    public static final int STATUS_FORBIDDEN = -6;
    public static final int STATUS_PARTIAL = -7;

    /**
     * ERROR_NO_URL is reported when no link was resolved. ERROR_INTERNAL is reported when the
     * player cannot be prepared, or when a stall occurs with no known bit rate. ERROR_DOWNLOAD is
     * reported when playback stalls after the download has failed.
     */
    public static final int ERROR_NO_URL = -100;
    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;

    /**
     * Replaced with a new instance each time playback is rebuilt after a stall, and the internal
     * listeners are attached again each time.
     */
    private MediaPlayer mediaPlayer;
    
    private String savePath;
    /**
     * Download link for songId; null when the lookup failed or listed no suitable file.
     */
    private String songUrl;
    private Context context;
    private PlayLogManager playLogger;
    /**
     * Static, so it is shared by every StreamPlayer instance. It holds the result of the most
     * recent lookup and is read for the play log and for the saved file name.
     */
    private static SongDetail2 songDetail;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnErrorListener errorListener;
    private MusicDownloadTask downloadTask = null;

    /**
     * Id returned by beginPlayLog for the current song; -1 until the first download starts.
     */
    private long playLogId = -1;
    /**
     * The single cache file that the download writes and the player reads. It is computed once,
     * and every later song reuses the same path.
     */
    private String cachePath;
    private long songId;

    /**
     * Byte count of the whole file as reported by the task; -1 until known.
     */
    private long totalSize = -1;
    /**
     * Bytes written so far, from the latest progress report.
     */
    private long downloadedSize = -1;
    /**
     * Downloaded size at the moment playback started or stalled, used as the baseline for
     * resuming.
     */
    private long lastCheckedSize = -1;
    private long songDuration = -1;
    /**
     * Last live position in ms, returned by position() while playback is stalled.
     */
    private long lastPosition = -1;
    private int stateCode = 1;
    private long seekPosition = -1;

    /**
     * Set once the player has been prepared on the cache file; pause, resume, stop and duration
     * check it first.
     */
    private volatile boolean initialized;
    private boolean prepared = false;
    /**
     * True while playback is stalled for lack of downloaded bytes; meanwhile isPlaying reports
     * true and position reports lastPosition.
     */
    private boolean waitingForData = false;
    /**
     * seeking marks a seek started by seek(), and seekCompleted is set by the seek-complete
     * callback; together they decide what position() returns.
     */
    private boolean seeking = false;
    private boolean seekCompleted = false;
    private boolean preparing = false;
    /**
     * Set by startDownload so that the first progress report past 200 KB starts playback once; it
     * is cleared after that attempt.
     */
    private boolean playWhenReady = false;
    private boolean autoSave = false;
    /**
     * Computed as totalSize divided by duration when playback starts: a 4,800,000-byte file
     * lasting 240,000 ms gives 20. While it is -1, seek returns -1.
     */
    private double bitRate = -1; // bytes per millisecond
    /**
     * Set by taskFailed and cleared when the network comes back; a stall while it is set is
     * reported as ERROR_DOWNLOAD instead of being waited out.
     */
    private boolean downloadError = false;
    /**
     * Position in ms where the player stopped at the end of the buffered data; rebuilt players
     * seek back to it.
     */
    private int resumePosition;
    /**
     * Stream on the cache file whose descriptor feeds the player; resetPlayer reopens it and
     * rebuilt players reuse it.
     */
    private FileInputStream songFile = null;
    private static long sSeekPos = -1;
    private static volatile long sStartPlayTime = -1;
    private boolean playUrlReplace = false;
    
    /**
     * Creates the player and registers for connectivity changes. Any exception from registering is
     * swallowed, so the receiver may be missing, and release() likewise ignores failures to
     * unregister.
     */
    public StreamPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
        this.playLogger = PlayLogManager.getInstance(this.context);
        
        try {
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(networkReceiver,
                    new IntentFilter(networkFilter));
        } catch (Exception e) {
        }
    }

    /**
     * Makes a metadata value fit inside a file name by turning spaces and slashes into
     * underscores, so "A B/C" becomes "A_B_C". A null argument throws NullPointerException.
     */
    private static String replaceSpaces(String a) {
        return a.replace(" ", "_").replace("/", "_").replace(File.separator, "_");
    }

    /**
     * Repeats the lookup only when the song changes or the previous lookup gave nothing, then
     * restarts the download even for the same song. songId starts at 0, so a first call with 0
     * still fetches, because songUrl is empty. The calling thread waits for the song-info request.
     */
    public void startStreamPlayer(long songId) {
        if (this.songId != songId) {
            this.songId = songId;
            this.songUrl = fetchSongUrl(songId, false);
        } else if (StringUtils.isEmpty(songUrl)) {
            this.songUrl = fetchSongUrl(songId, false);
        }
        startDownload();
    }

    /**
     * Works like startStreamPlayer but asks for the entry listed with bitrate "320". Because a
     * matching songId skips the lookup, switching the same song from normal to HD keeps the
     * earlier link unless it was empty.
     */
    public void startHDStreamPlayer(long songId) {
        if (this.songId != songId) {
            this.songId = songId;
            this.songUrl = fetchSongUrl(songId, true);
        } else if (StringUtils.isEmpty(songUrl)) {
            this.songUrl = fetchSongUrl(songId, true);
        }
        startDownload();
    }

    /**
     * Runs under the instance lock. With no URL it reports ERROR_NO_URL and returns. Otherwise it
     * clears playback state, arms playWhenReady, cancels any running download, starts a new task
     * thread on the cache path and opens a play-log entry.
     */
    private void startDownload() {
        synchronized (StreamPlayer.this) {
            logger.d("url: " + this.songUrl);
            if (StringUtils.isEmpty(songUrl)) {
                if (this.errorListener != null) {
                    this.errorListener.onError(ERROR_NO_URL);
                }
                return;
            }
            // resetState clears playWhenReady, so the flag has to be set after this call.
            resetState();
            this.playWhenReady = true;

            // 设置缓存位置
            if (StringUtils.isEmpty(cachePath)) {
                // The default cache file is named cache inside the app's cache directory.
                this.cachePath = this.context.getCacheDir().getAbsolutePath() + File.separator
                        + "cache";
            }

            // The old task's listener is cleared so that only the new task reports to
            // taskListener.
            if (downloadTask != null && downloadTask.isRunning()) {
                downloadTask.cancelTask();
                downloadTask.setListener(null);
            }

            downloadTask = new MusicDownloadTask(context, songUrl, cachePath,
                    this.taskListener);

            downloadTask.startTask();
            new Thread(downloadTask).start();

            // The log entry uses the static songDetail from the last lookup, which for a repeated
            // song without a new lookup is the earlier result.
            this.playLogId = playLogger.beginPlayLog(StreamPlayer.songDetail);
            this.playLogger.onConnectStart(this.playLogId);
            this.playLogger.onPlayBegin(this.playLogId);
        }
    }

    /**
     * Cancels a running download, resets the player to idle and clears state, then ends, builds
     * and sends the play-log entry. It returns false in every case.
     */
    public boolean stopStreamPlayer() {
        synchronized (StreamPlayer.this) {
            logger.d("+++stopStreamPlayer,!!!!:");
            if (downloadTask != null && downloadTask.isRunning()) {
                downloadTask.cancelTask();
                downloadTask.setListener(null);
            }
            try {
                if (mediaPlayer != null) {
                    logger.d("stop isPlaying=" + mediaPlayer.isPlaying());
                    mediaPlayer.reset();
                    logger.d("reset finished");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
               
            }
            resetState();
       

            this.playLogger.onPlayEnd(this.playLogId);
            this.playLogger.buildPlayLogUrl(this.playLogId);
            this.playLogger.sendPlayLog(this.playLogId);
        }

        return false;
    }
    
    /**
     * After this, mediaPlayer refers to a released MediaPlayer, so later control calls act on a
     * released player.
     */
    public void release() {
        this.mediaPlayer.release();
        try {
            this.context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the bookkeeping shared by startDownload and stopStreamPlayer. It leaves the
     * MediaPlayer, cachePath, songFile, listeners, resumePosition and seekCompleted untouched, and
     * it makes pause, resume, stop and duration inactive until the next prepare.
     */
    private void resetState() {
        playWhenReady = false;
        prepared = false;
        waitingForData = false;
        downloadedSize = -1;
        totalSize = -1;
        bitRate = -1;
        initialized = false;
        songDuration = -1;
        seeking = false;
        seekPosition = -1;
        sSeekPos = -1;
        sStartPlayTime = -1;
    }

    // get current state
    public boolean isPrepared() {
        return prepared;
    }

    // get play state
    public boolean isPlaying() {
        // A stall counts as playing, so callers keep showing the playing state while data arrives.
        if (waitingForData) {
            return true;
        } else if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Returns progress in tenths of a percent: 512,000 of 2,048,000 bytes gives
     * 1000*512000/2048000 = 250. Before prepare, or while either size is unknown, it returns -1.
     */
    public long downloadProgress() {
        if (!prepared || downloadedSize <= 0 || totalSize <= 0) {
            return -1;
        }
        return 1000 * downloadedSize / totalSize;
    }

    public void setVolume(float amp) {
        mediaPlayer.setVolume(amp, amp);
    }

    /**
     * While a seek is in flight it returns the requested target, during a stall the last known
     * position, and otherwise the live position, which it also stores for the next stall. Any
     * exception from the player yields -1.
     */
    public long position() {
        try {
            if (preparing && seekPosition != -1) {
                return seekPosition;
            }
            // If no target was stored, it falls back to the live position while the seek is
            // pending.
            if (seeking && !seekCompleted) {
                if (seekPosition != -1) {
                    return seekPosition;
                } else if (isInitialized()) {
                    return mediaPlayer.getCurrentPosition();
                }
            }
            if (waitingForData) {
                return lastPosition;
            }
            if (isInitialized()) {
                lastPosition = mediaPlayer.getCurrentPosition();
                return lastPosition;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Acts only once initialized. Each pause reports onPlayEnd and each resume reports onPlayBegin
     * to the play log.
     */
    public void pause() {
        if (initialized) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                this.playLogger.onPlayEnd(this.playLogId);
            }
        }

    }

    public void resume() {
        if (initialized) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                this.playLogger.onPlayBegin(this.playLogId);
            }
        }
    }

    /**
     * Prepares the player synchronously on the cache file: it resets the player, attaches the
     * internal listeners again, reopens songFile, calls prepare, then marks the player initialized
     * and prepared and notifies preparedListener. Exceptions are only printed and leave
     * initialized unchanged, which is false after startDownload's reset, so taskProgress can
     * report ERROR_INTERNAL.
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(playerCompletionListener);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mediaPlayer.setOnErrorListener(playerErrorListener);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // When this is called from taskProgress, at least 200 KB are on disk and the
                // download may still be adding to the file.
                File file = new File(cachePath);
                if (songFile != null) {
                    songFile.close();
                }
                // The previous stream is closed first. The new one stays open because rebuilt
                // players reuse its descriptor.
                songFile = new FileInputStream(file);
                mediaPlayer.setDataSource(songFile.getFD());
                mediaPlayer.prepare();
                initialized = true;
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                seeking = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                preparing = false;
            }

        }
    }

    /**
     * Unlike resume, this starts the player without checking initialized and does not report
     * onPlayBegin.
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        logger.d("++++start,mPlayLogId;" + this.playLogId);
        
        // The total time is logged once resetPlayer has initialized the player, when its duration
        // is known.
        if (this.initialized) {
            playLogger.setTotalTime(this.playLogId, this.duration());
        }

    }

    /**
     * Leaves MediaPlayer in its Stopped state, from which it needs prepare before it can start
     * again; initialized stays true.
     */
    public void stop() {
        if (initialized) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                this.playLogger.onPlayEnd(this.playLogId);
            }
        }
    }

    /**
     * Returns -1 unless the player is prepared with a known bit rate, and keeps the current
     * position when the target lies beyond the downloaded bytes. For example, 1,600,000 bytes at
     * 20 bytes/ms cover 80,000 ms, so seek(90000) returns position() while seek(60000) seeks and
     * returns 60000.
     */
    public long seek(long pos) {
        boolean isPreparedPlayer = prepared;
        logger.d("mIsPrepared is " + isPreparedPlayer + "  mBitRate is " + this.bitRate);
        if (!isPreparedPlayer) {
            return -1;
        }
        if (this.bitRate <= 0) {
            return -1;
        }

        // Converts bytes on disk into milliseconds of playable audio; this is the downloaded span,
        // not the song length.
        double totalTime = downloadedSize / this.bitRate;
        logger.d("totalTime is " + totalTime);
        logger.d("pos is " + pos);
        if (pos > totalTime) {
            return position();
        }
        seekPosition = pos;
        // seekTo completes asynchronously; until seekCompleteListener fires, position() reports
        // seekPosition.
        mediaPlayer.seekTo((int) seekPosition);
        seeking = true;
        seekCompleted = false;
        // Starting after the seek makes a paused player play from the new position.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        return pos;
    }

    /**
     * Milliseconds from MediaPlayer, or -1 before initialization.
     */
    public long duration() {
        if (!initialized) {
            return -1;
        } else {
            return mediaPlayer.getDuration();
        }
    }

    /**
     * Audio session ids exist from API level 9; older versions get 0.
     */
    public int getSessionId() {
        return Build.VERSION.SDK_INT >= 9 ? mediaPlayer.getAudioSessionId() : 0;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setAutoSave(boolean autosave) {
        autoSave = autosave;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    // callback
    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * onBufferingUpdate receives the downloaded share as a whole percentage; onBufferingEnd is
     * sent when the download task completes.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);

        void onBufferingEnd();
    }

    /**
     * Receives both this class's negative codes and MediaPlayer's what codes. For player errors,
     * the return value goes back to MediaPlayer as the handled flag.
     */
    public interface OnErrorListener {
        public boolean onError(int error);
    }

    /**
     * When connectivity returns and the task is not cancelled, it clears downloadError, calls
     * resume on the task and runs the task on a fresh thread.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Broadcasts are ignored once the current task has been cancelled, for example after
            // stopStreamPlayer cancelled a running task.
            if (downloadTask != null && downloadTask.isCancel()) {
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if ((downloadTask != null) && (!downloadTask.isCancel())) {
                    if (LogUtils.isNetworkAvailable(StreamPlayer.this.context)) {
                        logger.d("begin to connect network");
                        StreamPlayer.this.downloadError = false;
                        downloadTask.resume();
                        new Thread(downloadTask).start();
                    }
                }
            }
        }
    };

    /**
     *  Support seek in media online
     * 
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        // Ends the in-flight seek window so that position() reads the player again.
        @Override
        public final void onSeekComplete(MediaPlayer mp) {
            logger.d("onSeekComplete");
            seekCompleted = true;
        }

    };

    /**
     * Treats completion as the real end only when the whole file has downloaded; otherwise it
     * treats it as a stall at the end of the buffered data.
     */
    MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {

            // 完毕
            if (downloadedSize == totalSize) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }

            // 播放中断
            else {
                // The stop position is kept so that a rebuilt player can continue from it.
                resumePosition = mp.getCurrentPosition();
                logger.d("onCompletion,the mSongDuration is >>> " + songDuration);
                if (bitRate <= 0) {
                    if (errorListener != null) {
                        errorListener.onError(ERROR_INTERNAL);
                    }
                    return;
                }

                // Converts that position into its byte offset: 90,000 ms at 20 bytes/ms is
                // 1,800,000 bytes.
                double currentSize = resumePosition * bitRate;

                logger.d("onCompletion,the position is >>> " + resumePosition);
                logger.d("onCompletion,the mCurrentSize is >>> " + currentSize);
                logger.d("onCompletion,the mDownloadSize is >>> " + downloadedSize);
                // 没有缓存数据，等待下载
                if (downloadedSize - currentSize < 20 * 5 * 1024) {
                    // Reached when fewer than 102,400 bytes lie beyond the play position. For
                    // example, 1,850,000 downloaded minus 1,800,000 leaves 50,000, so playback
                    // waits.
                    logger.d("wait for data");
                    // A failed download delivers no more bytes, so the stall is reported instead
                    // of waited on.
                    if (downloadError) {
                        if (errorListener != null) {
                            errorListener.onError(ERROR_DOWNLOAD);
                        }
                    } else {
                        // wait for the data
                        waitingForData = true;
                        // taskProgress counts newly arrived bytes from this mark.
                        lastCheckedSize = downloadedSize;
                    }
                }

                else {
                    logger.d("resume playing");
                    // recreate the player on the already opened cache file and continue where it stopped
                    synchronized (StreamPlayer.this) {
                        if (mediaPlayer != null) {
                            try {
                                // Enough data is buffered, so the old player is released and a new
                                // one is prepared on the same songFile descriptor, with the
                                // internal listeners attached again to the new instance.
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setOnPreparedListener(null);
                                mediaPlayer.setOnCompletionListener(playerCompletionListener);
                                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                                mediaPlayer.setOnErrorListener(playerErrorListener);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setDataSource(songFile.getFD());
                                mediaPlayer.prepare();
                                initialized = true;
                                prepared = true;
                                if (preparedListener != null) {
                                    preparedListener.onPrepared();
                                }
                                seeking = false;
                                // This seek runs only once the new player has been prepared.
                                mediaPlayer.seekTo(resumePosition);
                                mediaPlayer.start();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // preparing is cleared whether or not the rebuild threw.
                                preparing = false;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Forwards only MediaPlayer's what code and drops extra. With no external listener it returns
     * false, and MediaPlayer then calls playerCompletionListener.
     */
    MediaPlayer.OnErrorListener playerErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            return StreamPlayer.this.errorListener != null ? StreamPlayer.this.errorListener
                    .onError(what) : false;
        }
    };

    File cacheFile = null;
    /**
     * The download callbacks drive playback. Progress starts the player after 200 KB and resumes
     * it after stalls, completion can save a copy, and failure sets downloadError.
     */
    TaskListener taskListener = new TaskListener() {

        @Override
        public final void taskStarted(Task sender) {
            logger.d("+++taskstarted");
            // Marks the end of the connect phase in the play log for the current entry.
            playLogger.onConnectEnd(playLogId);
        }

        @Override
        public final void taskProgress(Task sender, long progress, long max) {
            // A negative max leaves totalSize unchanged.
            if (max >= 0) {
                totalSize = max;
            }
            downloadedSize = progress;
            if (bufferingListener != null) {
                // The percentage is computed in float: 512,000 of 2,048,000 gives 25. While
                // totalSize is still -1 the value is negative.
                bufferingListener.onBufferingUpdate((int) (downloadedSize * 100.0F / totalSize));
            }
            // start after got 200KB
            if (progress >= 200 * 1024 && playWhenReady) {
                logger.d("start player!!!!");
                // This block runs at most once per download, because playWhenReady is cleared
                // below whether or not preparation succeeded.
                resetPlayer();
                if (!initialized) {
                    playWhenReady = false;
                    if (errorListener != null) {
                        errorListener.onError(ERROR_INTERNAL);
                    }
                    return;
                }
                
                songDuration = mediaPlayer.getDuration();

                // For example, 4,800,000 bytes over 240,000 ms gives 20 bytes per ms, the rate
                // used by seek and the stall check. If totalSize is still -1 the rate is negative,
                // which seek and the completion handler treat as unknown.
                bitRate = (double) totalSize / mediaPlayer.getDuration();
                
                logger.d("duration: " + songDuration + "; bitrate: " + bitRate);
                // start() also records the total time in the play log.
                start();
                playWhenReady = false;
                lastCheckedSize = downloadedSize;
            }

            if (waitingForData) {
                // Playback resumes only after more than 100 KB (102,400 bytes) have arrived since
                // the stall was recorded, or once the whole song has been downloaded.
                if (downloadedSize - lastCheckedSize > 100 * 1024
                        || (totalSize > 0 && downloadedSize >= totalSize)) {
                    logger.d("resume playing");
                    // recreate the player on the already opened cache file and continue where it stopped
                    synchronized (StreamPlayer.this) {
                        if (mediaPlayer != null) {
                            try {
                                // This rebuild matches the one in playerCompletionListener: seekTo
                                // runs on the newly prepared player before start, so playback
                                // continues at resumePosition.
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setOnPreparedListener(null);
                                mediaPlayer.setOnCompletionListener(playerCompletionListener);
                                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                                mediaPlayer.setOnErrorListener(playerErrorListener);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setDataSource(songFile.getFD());
                                mediaPlayer.prepare();
                                initialized = true;
                                prepared = true;
                                if (preparedListener != null) {
                                    preparedListener.onPrepared();
                                }
                                seeking = false;
                                mediaPlayer.seekTo(resumePosition);
                                mediaPlayer.start();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                preparing = false;
                            }
                        }
                    }
                    // Cleared whether or not the rebuild succeeded.
                    waitingForData = false;
                }
            }
        }

        // With autoSave on and a save path set, it copies the cache file to author-album-title.mp3
        // in that directory and asks MediaScanner to index it, reporting any exception as
        // ERROR_SAVE_FAIL. The buffering listener then gets onBufferingEnd.
        @Override
        public final void taskCompleted(Task sender, Object result) {

            logger.v("taskCompleted ---> Enter");

            if (autoSave && !StringUtils.isEmpty(savePath)) {
                String filePath = "";
                try {
                    // A separator is added only when savePath lacks one: "/music" with author "A
                    // B", album "X" and title "Y/Z" gives "/music/A_B-X-Y_Z.mp3". A null
                    // songDetail or field makes replaceSpaces throw, and the save is reported as
                    // failed.
                    if (savePath.endsWith(File.separator)) {
                        filePath = savePath + replaceSpaces(songDetail.author) + "-"
                                + replaceSpaces(songDetail.albumTitle) + "-"
                                + replaceSpaces(songDetail.title) +
                                ".mp3";
                    } else {
                        filePath = savePath
                                + File.separator
                                + replaceSpaces(songDetail.author) + "-"
                                + replaceSpaces(songDetail.albumTitle) + "-"
                                + replaceSpaces(songDetail.title) +
                                ".mp3";
                    }
                    File cacheFile = new File(StreamPlayer.this.cachePath);
                    File file = new File(filePath);
                    // An existing file of the same name is deleted first, so the copy replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    // Without a cache file nothing is copied, yet the scan is still requested.
                    if (cacheFile.exists()) {
                        logger.e("+++taskCompleted,rename: " + filePath);
                        file.createNewFile();
                        FileUtils.copyfile(cacheFile, file);
                    }
                    logger.d("+++scannerMedia,filePath == " + filePath + ",fileType"
                            + "media/*");
                    MediaScanner mediaScanner = new MediaScanner(context);
                    mediaScanner.setMediaScannerListener(StreamPlayer.this);
                    mediaScanner.scanFile(filePath, "media/*");

                } catch (Exception e) {
                    if (StreamPlayer.this.errorListener != null) {
                        StreamPlayer.this.errorListener.onError(ERROR_SAVE_FAIL);
                    }
                }
            }

            logger.v("taskCompleted ---> Exit");

            logger.d("+++taskCompleted!!!!");
            if (bufferingListener != null) {
                bufferingListener.onBufferingEnd();
            }
        }

        @Override
        public final void taskFailed(Task sender, Throwable e) {
            logger.e("+++taskFailed");
            e.printStackTrace();
            logger.d("download error");
            // Only sets the flag. The next stall reports ERROR_DOWNLOAD, and a connectivity
            // broadcast with the network available clears the flag and restarts the task.
            downloadError = true;
        }

        @Override
        public final void taskCancelled(Task sender, Object result) {
            logger.e("+++taskCancelled");
        }
    };

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    /**
     * Holds the song-info response: the listed downloadable files in urls and the songinfo fields
     * as strings.
     */
    public final class SongDetail2 extends BaseObject {
        public String title;
        public String author;
        public String albumId;
        public String albumTitle;
        public String songId;
        public String publishTime;
        public String fileDuration;
        public String copyType;
        public List<SongFile> urls = new ArrayList<SongFile>();
        public String lrcLink;
        public String picBig;
        public String picSmall;
        public String tingUid;

        public final List<SongFile> getUrls() {
            return urls;
        }

        public final void setUrls(List<SongFile> urls) {
            this.urls = urls;
        }
    }

    /**
     * When songurl is present, songurl.url must be an array, or getJSONObject and getJSONArray
     * throw and the error becomes a ParserException. Missing songinfo keys become empty strings
     * through optString, and a missing songinfo object leaves those fields null.
     */
    final class SongDetailParser2 extends Parser {
        @Override
        public final BaseObject parseInner(JSONObject jo) throws ParserException {
            return parseSongDetail(jo);
        }

        private SongDetail2 parseSongDetail(JSONObject jo) throws ParserException {
            try {
                SongDetail2 sd = new SongDetail2();

                if (jo.has("songurl")) {
                    JSONObject songUrlObject = jo.getJSONObject("songurl");
                    JSONArray jarray = songUrlObject.getJSONArray("url");
                    ListParser lp = new ListParser();
                    List<SongFile> urls = lp.parseJsonObjectArray(jarray, new SongFileParser());
                    sd.setUrls(urls);
                }

                JSONObject songInfo = jo.optJSONObject("songinfo");
                if (null != songInfo) {
                    sd.songId = songInfo.optString("song_id");
                    sd.picBig = songInfo.optString("pic_big");
                    sd.picSmall = songInfo.optString("pic_small");
                    sd.lrcLink = songInfo.optString("lrclink");
                    sd.tingUid = songInfo.optString("ting_uid");
                    sd.title = songInfo.optString("title");
                    sd.author = songInfo.optString("author");
                    sd.albumId = songInfo.optString("album_id");
                    sd.albumTitle = songInfo.optString("album_title");
                    sd.publishTime = songInfo.optString("publishtime");
                    sd.fileDuration = songInfo.optString("file_duration");
                    sd.copyType = songInfo.optString("copy_type");
                }
                return sd;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParserException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * One downloadable file entry; pickBestUrl compares bitrate and isAuditionUrl as strings.
     */
    final class SongFile extends BaseObject {
        public String bitrate;
        public String extension;
        public String link;
        public String isAuditionUrl;
    }

    final class SongFileParser extends Parser {
        @Override
        public final BaseObject parseInner(JSONObject jo) throws ParserException {
            return parseSongFile(jo);
        }

        /**
         * Missing keys give empty strings, which pickBestUrl treats as no match.
         */
        private SongFile parseSongFile(JSONObject jo) throws ParserException {
            try {
                SongFile sf = new SongFile();
                sf.bitrate = jo.optString("file_bitrate");
                sf.extension = jo.optString("file_extension");
                sf.link = jo.optString("file_link");
                sf.isAuditionUrl = jo.optString("is_udition_url");
                return sf;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParserException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends the song-info request synchronously, with the value passed as tingUid sent as the
     * songid argument. It stores the parsed result in the static songDetail and picks a link from
     * it. Any exception, parser errors included, yields null, which startDownload reports as
     * ERROR_NO_URL.
     */
    private String fetchSongUrl(long tingUid, boolean hq) {
        String url;
        if(hq){
            url = "http://apptest.example:8080/rest/2.0/music/song/highInfo?";
        }else{
            url = "http://openapi.example/rest/2.0/music/song/info?";
        }
        HashMap<String, String> requestArgs = new HashMap<String, String>();
        requestArgs.put("songid", "" + tingUid);
        
        if (StringUtils.isEmpty(url)) return null;

        DefaultHttpClient client = AbstractHttpApi.createHttpClient();
        ParserHttpApi request = new ParserHttpApi(client, "1");
        HttpGet get = request.createHttpGet(context, url, requestArgs);
        logger.i("song detail request:"+url);
        // Cleared before the request, so a failed lookup does not leave the previous song's
        // details in place.
        songDetail = null;
        try {
            songDetail = (SongDetail2) request.doHttpRequest(context, get, new SongDetailParser2(), "UTF-8");
        } catch (IOException e) {
            logger.e("+++getSongDetail by url = " + url, e);
            songDetail = null;
        } catch (Exception e) {
            logger.e("+++getSongDetail by url = " + url, e);
            songDetail = null;
        }
        
        return songDetail == null ? null : pickBestUrl(songDetail.getUrls(), hq);
    }
    
    /**
     * HQ requests accept only an entry with bitrate "320" and otherwise return null. Normal
     * requests prefer the first "128" entry, then the first with isAuditionUrl "1", then the first
     * entry. For example, entries with bitrates 64, 320 and 128 give the 128 link normally and the
     * 320 link for HQ.
     */
    private static String pickBestUrl(List<SongFile> urls, boolean hq) {
    	SongFile sf;

    	if (urls == null || urls.isEmpty()) { return null; }

    	if (hq) {
    		sf = null;
    		for (SongFile song : urls) {
    			if (!StringUtils.isEmpty(song.bitrate) && song.bitrate.equals("320")) {
    				sf = song;
    				break;
    			}
    		}
    		// no fallback for the high quality request
    		return sf == null ? null : sf.link;
    	}

    	sf = null;
    	for (SongFile song : urls) {
    		if (!StringUtils.isEmpty(song.bitrate) && song.bitrate.equals("128")) {
    			sf = song;
    			break;
    		}
    	}

    	if (sf == null) {
    		for (SongFile song : urls) {
    			if (!StringUtils.isEmpty(song.isAuditionUrl) && song.isAuditionUrl.equals("1")) {
    				sf = song;
    				break;
    			}
    		}
    	}

    	if (sf == null) {
    		// The list is non-empty here, so get(0) exists, but its link may be an empty string,
    		// which startDownload treats as no URL.
    		sf = urls.get(0);
    	}

    	return sf == null ? null : sf.link;
    }
}
