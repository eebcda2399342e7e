/*
 * Keeps a queue of song downloads backed by a database and runs at most five DownloadThread
 * workers at once, reacting to the messages they post. On construction it starts one thread that
 * trims old finished rows and one that loads unfinished rows into mActiveDownloads; entries added
 * before that load ends wait in pendingDownloads. startAllDownload is called from
 * addToDownloadList and from the handler on load-done, pause, status-change and (below five
 * threads) resume messages. Each call picks one candidate through findPendingInfo and passes it to
 * startDownload. A successful download is media-scanned and moved to mFinishedDownloads, and
 * onScanCompleted then deletes its row. addToDownloadList, deleteDownload, startAllDownload, the
 * list loader and part of onScanCompleted lock on the Context, while scanMediaFile locks the
 * manager itself.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixderex.mp3.android.download.DownloadController;
import com.ixderex.mp3.android.download.DownloadInfo;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.MediaScanner;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.PreferencesController;
import com.ixderex.mp3.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public final class DownloadThreadManager implements MediaScanner.MediaScannerListener {
    /**
     * Obtained in the constructor before the trim thread starts, because TrimDatabaseThread.run
     * reads its context and logger at once and would fail on a null controller.
     */
    private DownloadController controller;
    private Context context;
    DownloadDatabase downloadDb;
    ArrayList<DownloadInfo> downloadInfos;
    /**
     * Keyed by the database id mId, as are pendingDownloads and mFinishedDownloads, so the same
     * integer finds an entry in any of the three tables.
     */
    Hashtable<Integer, DownloadInfo> mActiveDownloads;
    /**
     * Holds successfully finished entries until onScanCompleted matches one by its mData path.
     */
    Hashtable<Integer, DownloadInfo> mFinishedDownloads;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the manager and every case below runs on that thread, one message at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int dbId;
            DownloadInfo tempInfo;
            switch (msg.what) {
                // Sent by BuildListThread once the stored list is loaded, so the first downloads
                // start only after mActiveDownloads is filled.
                case 100:
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED");
                    DownloadThreadManager.this.startAllDownload();
                    return;
                // Posted by onScanCompleted with the deleted row id in arg1; this case only logs
                // it.
                case 101:
                    dbId = msg.arg1;
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_DATA_CHANGED,");
                    return;
                // Posted by pauseDownload, which has already lowered mRunningThread for a download
                // with status 192, so startAllDownload can hand the freed slot to another entry.
                case 102:
                    DownloadInfo pausedInfo = (DownloadInfo) msg.obj;
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_STATUS_PAUSE");
                    if (DownloadThreadManager.this.controller != null) {
                        DownloadThreadManager.this.controller.notifyProgressChanged(pausedInfo);
                    }
                    DownloadThreadManager.this.startAllDownload();
                    return;
                // Only forwards the DownloadInfo in obj to the controller; the id in arg1 is used
                // only in the log line.
                case 103:
                    dbId = msg.arg1;
                    DownloadInfo progressInfo = (DownloadInfo) msg.obj;
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_PROGRESS_CHANGED,downloadId:" + dbId);
                    if (DownloadThreadManager.this.controller != null) {
                        DownloadThreadManager.this.controller.notifyProgressChanged(progressInfo);
                        return;
                    }
                    return;
                // arg1 carries the database id, arg2 the new status and obj the DownloadInfo of
                // the thread that posted the message.
                case 104:
                    dbId = msg.arg1;
                    int status = msg.arg2;
                    DownloadInfo changedInfo = (DownloadInfo) msg.obj;
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_STATUS_CHANGED");
                    // the download thread has ended, so its slot is free again
                    DownloadThreadManager.this.mRunningThread--;
                    // Clamped because pauseDownload may already have lowered the count for the
                    // same download, so two decrements for one thread would otherwise push it
                    // below zero.
                    if (DownloadThreadManager.this.mRunningThread < 0) {
                        DownloadThreadManager.this.mRunningThread = 0;
                    }
                    DownloadThreadManager.this.logger.d("+++shouldScanMediaFile,downloadId:" + dbId);
                    // pendingDownloads is searched only when the active table is empty, the same
                    // choice pauseDownload, resumeDownload and deleteDownload make.
                    if (dbId >= 0) {
                        if (DownloadThreadManager.this.mActiveDownloads != null && DownloadThreadManager.this.mActiveDownloads.size() > 0) {
                            tempInfo = DownloadThreadManager.this.mActiveDownloads.get(Integer.valueOf(dbId));
                            // The success test uses the status stored on the table entry, not
                            // arg2; a success moves the entry from the live table into
                            // mFinishedDownloads so onScanCompleted can find it by path.
                            if (tempInfo != null && DownloadConfig.isStatusSuccess(tempInfo.mStatus)) {
                                DownloadThreadManager.this.scanMediaFile(tempInfo);
                                DownloadThreadManager.this.mFinishedDownloads.put(Integer.valueOf(tempInfo.mId), tempInfo);
                                DownloadThreadManager.this.mActiveDownloads.remove(Integer.valueOf(tempInfo.mId));
                            }
                        } else if (DownloadThreadManager.this.pendingDownloads != null && DownloadThreadManager.this.pendingDownloads.size() > 0) {
                            tempInfo = DownloadThreadManager.this.pendingDownloads.get(Integer.valueOf(dbId));
                            if (tempInfo != null && DownloadConfig.isStatusSuccess(tempInfo.mStatus)) {
                                DownloadThreadManager.this.scanMediaFile(tempInfo);
                                DownloadThreadManager.this.mFinishedDownloads.put(Integer.valueOf(tempInfo.mId), tempInfo);
                                DownloadThreadManager.this.pendingDownloads.remove(Integer.valueOf(tempInfo.mId));
                            }
                        }
                    }
                    // Called after the decrement so the slot just freed can be filled; the
                    // controller is told even when the download failed.
                    DownloadThreadManager.this.startAllDownload();
                    if (DownloadThreadManager.this.controller != null) {
                        // The song id is narrowed to int for the controller call, so ids above
                        // Integer.MAX_VALUE would wrap.
                        DownloadThreadManager.this.controller.notifyStatusChanged((int) changedInfo.mSongId, changedInfo.mSavePath, changedInfo.mStatus);
                    }
                    // Only the status value 200 in arg2 marks the song as downloaded in the
                    // database and refreshes its record; any other status stops here.
                    if (status == 200) {
                        DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                        DownloadThreadManager.this.downloadDb.markSongDownloaded(downloadInfo.mSongId);
                        DownloadThreadManager.this.downloadDb.refreshSongRecord(downloadInfo.mSongId);
                        return;
                    }
                    return;
                case 105:
                    DownloadInfo resumedInfo = (DownloadInfo) msg.obj;
                    DownloadThreadManager.this.logger.d("++ handle DOWNLOAD_MESSAGE_STATUS_RESUME");
                    Log.i("devtrace", "RESUME mRunningThread is " + DownloadThreadManager.this.mRunningThread);
                    // Below five running threads the handler starts one more download and tells
                    // the controller; at five or more the message is dropped without a
                    // notification.
                    if (DownloadThreadManager.this.mRunningThread < 5) {
                        DownloadThreadManager.this.startAllDownload();
                        if (DownloadThreadManager.this.controller != null) {
                            DownloadThreadManager.this.controller.notifyProgressChanged(resumedInfo);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Read by startAllDownload only when Wi-Fi is not connected: 0 and 1 let the download start, 2
     * holds it back; the shown code never changes it from 0.
     */
    private int mUserBehavior = 0;
    private boolean mediaProviderReady;
    BuildListThread myBuildThread = null;
    /**
     * Counts started download threads, capped at 5; startDownload adds one, while the
     * status-change message and pausing a download with status 192 each take one away.
     */
    volatile int mRunningThread = 0;
    /**
     * Set true by BuildListThread after the stored list is loaded; from then on addToDownloadList
     * puts new entries into mActiveDownloads instead of pendingDownloads.
     */
    boolean readList = false;
    /**
     * Stays null until the first addToDownloadList call, which is why every reader checks it for
     * null.
     */
    Hashtable<Integer, DownloadInfo> pendingDownloads;
    private MyLogger logger = MyLogger.getLogger("DownloadThreadManager");
    TrimDatabaseThread myUpdateThread;

    /** Loads the unfinished downloads from the database into the active list. */
    final class BuildListThread extends Thread {
        public BuildListThread() {
            super("DownloadThreadManager");
        }

        @Override
        public final void run() {
            DownloadInfo downloadEntry;
            // Holds the Context lock for the whole load, so addToDownloadList, deleteDownload and
            // startAllDownload wait until mActiveDownloads has been rebuilt.
            synchronized (DownloadThreadManager.this.context) {
                // A positive value lowers this thread's scheduling priority.
                android.os.Process.setThreadPriority(10);
                DownloadThreadManager.this.logger.d("+++buildListThread run begin!!");
                // Guards against a second loader: only the instance stored in myBuildThread may
                // run, and the constructor creates just one.
                if (DownloadThreadManager.this.myBuildThread != this) {
                    throw new IllegalStateException("++multiple BuildThreads in DownloadThreadManager");
                }
                // The table is cleared first, so any entry it held before is replaced by what the
                // database contains.
                DownloadThreadManager.this.mActiveDownloads.clear();
                // Rows come newest first by added_time; the two getColumnIndexOrThrow calls below
                // only make the load fail early if those columns are missing.
                Cursor cursor = DownloadDatabaseHelper.getInstance(DownloadThreadManager.this.context, "TingMp3DB.db", 1).query(TingMp3DB.DownloadItemColumns.getContentUri(), null, null, null, "added_time DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    cursor.getColumnIndexOrThrow("_id");
                    cursor.getColumnIndexOrThrow("added_time");
                    for (boolean endOfCursor = cursor.isAfterLast(); !endOfCursor; endOfCursor = cursor.isAfterLast()) {
                        if (cursor == null) {
                            downloadEntry = null;
                        } else {
                            int statusColumn = cursor.getColumnIndexOrThrow("status");
                            downloadEntry = new DownloadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("url")), cursor.getString(cursor.getColumnIndexOrThrow("url_md")), cursor.getString(cursor.getColumnIndexOrThrow("track_title")), cursor.getString(cursor.getColumnIndexOrThrow("artist")), cursor.getString(cursor.getColumnIndexOrThrow("album")), cursor.getString(cursor.getColumnIndexOrThrow("singer_img")), cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")), cursor.getString(cursor.getColumnIndexOrThrow("save_path")), cursor.getString(cursor.getColumnIndexOrThrow("file_name")), cursor.getString(cursor.getColumnIndexOrThrow("save_name")), cursor.getString(cursor.getColumnIndexOrThrow("postfix")), cursor.getLong(cursor.getColumnIndexOrThrow("added_time")), cursor.getLong(cursor.getColumnIndexOrThrow("last_mod")), cursor.getInt(cursor.getColumnIndexOrThrow("visibility")), cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(statusColumn), cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")), cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1, cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
                            downloadEntry.mHasActiveThread = false;
                            // Rows whose current byte count equals the total are treated as done
                            // and left out; a row with 0 of 0 bytes is skipped too.
                            if (downloadEntry.mCurrentBytes == downloadEntry.mTotalBytes) {
                                downloadEntry = null;
                            }
                        }
                        if (downloadEntry != null) {
                            Log.v("DownloadThreadManager", "build,Service adding new entry");
                            Log.v("DownloadThreadManager", "build,ID      : " + downloadEntry.mId);
                            Log.v("DownloadThreadManager", "build,URL     : " + downloadEntry.url);
                            Log.v("DownloadThreadManager", "build,URLMD: " + downloadEntry.urlMd);
                            Log.v("DownloadThreadManager", "build,VISIBILI: " + downloadEntry.mVisibility);
                            Log.v("DownloadThreadManager", "build,CONTROL : " + downloadEntry.mControl);
                            Log.v("DownloadThreadManager", "build,STATUS  : " + downloadEntry.mStatus);
                            Log.v("DownloadThreadManager", "build,LAST_MOD: " + downloadEntry.mLastMod);
                            Log.v("DownloadThreadManager", "build,TOTAL   : " + downloadEntry.mTotalBytes);
                            Log.v("DownloadThreadManager", "build,CURRENT : " + downloadEntry.mCurrentBytes);
                            Log.v("DownloadThreadManager", "build,SCANNED : " + downloadEntry.mMediaScanned);
                        }
                        if (downloadEntry != null) {
                            DownloadThreadManager.this.mActiveDownloads.put(Integer.valueOf(downloadEntry.mId), downloadEntry);
                        }
                        cursor.moveToNext();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // readList and message 100 are set only after a full pass and the cursor is
                    // closed; with a null cursor neither happens, so later additions keep going to
                    // pendingDownloads.
                    DownloadThreadManager.this.readList = true;
                    DownloadThreadManager.this.mHandler.sendMessage(DownloadThreadManager.this.mHandler.obtainMessage(100));
                    DownloadThreadManager.this.logger.d("+++buildListThread run end!!");
                } else {
                    DownloadThreadManager.this.logger.d("+++update thread get null cursor!!");
                }
            }
        }
    }

    /** Removes the oldest finished downloads beyond the 20 most recent, at most 20 per run. */
    final class TrimDatabaseThread extends Thread {
        private TrimDatabaseThread() {
        }

        TrimDatabaseThread(byte b) {
            this();
        }

        @Override
        public final void run() {
            ArrayList<Long> delIds;
            ArrayList<String> filePathGroup;
            // Uses the controller's Context and logger, so it depends on the constructor having
            // assigned controller before starting this thread.
            DownloadController downloadController = DownloadThreadManager.this.controller;
            Context context = downloadController.context;
            // Selects finished rows, status 200 or above, ordered by last_mod ascending, so the
            // least recently changed rows come first and are the ones removed.
            Cursor c = DownloadDatabaseHelper.getInstance(context, "TingMp3DB.db", 1).query(TingMp3DB.DownloadItemColumns.getContentUri(), new String[]{"_id", "_data"}, "status >= '200'", null, "last_mod");
            if (c == null) {
                downloadController.logger.d("++++null cursor in trimDatabase ");
                return;
            }
            ArrayList<Long> finishedFileIds = new ArrayList<>();
            ArrayList<String> finishedFilePaths = new ArrayList<>();
            if (!c.moveToFirst()) {
                delIds = finishedFileIds;
                filePathGroup = finishedFilePaths;
            } else {
                // Only rows past the newest twenty are candidates: with 35 rows extraCount is 15
                // and 15 rows are collected, with 50 rows the cap stops it at 20, with 20 or fewer
                // nothing is collected.
                int extraCount = c.getCount() - 20;
                int idColumn = c.getColumnIndexOrThrow("_id");
                int filepathColumn = c.getColumnIndexOrThrow("_data");
                while (extraCount > 0) {
                    finishedFileIds.add(Long.valueOf(c.getLong(idColumn)));
                    finishedFilePaths.add(c.getString(filepathColumn));
                    // Stops when twenty ids are gathered or the cursor runs out; otherwise
                    // extraCount falls by one, ending the loop after it reaches zero.
                    if (finishedFileIds.size() >= 20 || !c.moveToNext()) {
                        break;
                    }
                    extraCount--;
                }
                delIds = finishedFileIds;
                filePathGroup = finishedFilePaths;
            }
            if (c != null) {
                c.close();
            }
            downloadController.logger.d("+++trimDatabase,delete size;" + delIds.size());
            StringBuilder sb = new StringBuilder();
            if (delIds.size() > 0) {
                // Builds a clause such as _id IN(3,7,9) from the collected ids, with a comma
                // between each and none after the last.
                sb.append("_id").append(" IN").append("(");
                for (int i = 0; i < delIds.size(); i++) {
                    sb.append(delIds.get(i));
                    if (i != delIds.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");
                // The files named in the _data column are passed to deleteTempFiles before the
                // rows are deleted in one statement.
                DownloadController.deleteTempFiles(filePathGroup);
                downloadController.logger.d("+++trimDatabase,sql:" + sb.toString());
                DownloadDatabaseHelper.getInstance(context, "TingMp3DB.db", 1).delete(TingMp3DB.DownloadItemColumns.getContentUri(), sb.toString(), null);
            }
        }
    }

    /**
     * Both background threads are started from here; callers must pass a Context that lives as
     * long as the manager, since it also serves as the shared lock.
     */
    public DownloadThreadManager(Context context) {
        this.context = context;
        this.downloadInfos = new ArrayList<>();
        this.downloadDb = DownloadDatabase.getInstance(this.context);
        this.controller = DownloadController.getInstance(this.context);
        // The trim thread starts before the tables exist but does not touch them; it only reads
        // and deletes database rows.
        if (this.myUpdateThread == null) {
            this.myUpdateThread = new TrimDatabaseThread((byte) 0);
            this.myUpdateThread.start();
        }
        // The active table must exist before BuildListThread starts, because its run method calls
        // clear on it.
        this.mActiveDownloads = new Hashtable<>();
        this.mFinishedDownloads = new Hashtable<>();
        synchronized (this) {
            this.mediaProviderReady = true;
            if (this.myBuildThread == null) {
                this.myBuildThread = new BuildListThread();
                this.myBuildThread.start();
            }
        }
    }

    /**
     * Returns false only for a null entry; otherwise it starts a scan, marks the entry scanned in
     * memory and, for ids above zero, sets scanned to 1 in its row.
     */
    private boolean scanMediaFile(DownloadInfo downloadInfo) {
        boolean scanned = true;
        synchronized (this) {
            if (downloadInfo == null) {
                scanned = false;
            } else {
                String fileName = downloadInfo.mData;
                this.logger.d("+++begin scanning file " + fileName);
                // A new MediaScanner is made for each file with this manager as listener, so the
                // result comes back through onScanCompleted.
                MediaScanner scanner = new MediaScanner(this.context);
                scanner.setMediaScannerListener(this);
                scanner.scanFile(fileName, "media/*");
                downloadInfo.mMediaScanned = true;
                this.logger.d("+++end scanning file " + fileName);
                if (downloadInfo.mId > 0) {
                    ContentValues mediaValues = new ContentValues();
                    mediaValues.put("scanned", (Integer) 1);
                    int dbId = downloadInfo.mId;
                    DownloadDatabaseHelper.getInstance(this.context, "TingMp3DB.db", 1).update(TingMp3DB.DownloadItemColumns.getContentUri(), mediaValues, "_id = " + dbId, null);
                }
            }
        }
        return scanned;
    }

    /**
     * Finds the finished entry whose mData equals the scanned path by walking mFinishedDownloads;
     * with no match it logs and returns, leaving the database unchanged.
     */
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        DownloadInfo candidate;
        DownloadInfo scannedInfo;
        this.logger.d("+++onScanCompleted,uri:" + uri);
        if (this.mFinishedDownloads == null || this.mFinishedDownloads.size() <= 0) {
            scannedInfo = null;
        } else {
            Iterator<DownloadInfo> it = this.mFinishedDownloads.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = it.next();
                String pathName = candidate.mData;
                if (pathName != null && pathName.equals(path)) {
                    break;
                }
            }
            scannedInfo = candidate;
        }
        if (scannedInfo == null) {
            this.logger.d("+++ downloadInfo == null onScanCompleted ");
            return;
        }
        if (scannedInfo != null) {
            // the scanned file is finished, so its download record is dropped
            int dbId = scannedInfo.mId;
            // The in-memory tables are updated only when the delete removed at least one row; the
            // entry itself stays in mFinishedDownloads.
            if (DownloadDatabaseHelper.getInstance(this.context, "TingMp3DB.db", 1).delete(TingMp3DB.DownloadItemColumns.getContentUri(), "_id = " + dbId, null) > 0) {
                synchronized (this.context) {
                    this.logger.d("+++deleteDownload,id:" + dbId);
                    if (dbId >= 0) {
                        // Same lookup order as deleteDownload, but a status of 192 becomes 200
                        // here rather than 490, and only an active entry also has its .temp file
                        // removed.
                        if (this.mActiveDownloads != null && this.mActiveDownloads.size() > 0) {
                            DownloadInfo activeInfo = this.mActiveDownloads.get(Integer.valueOf(dbId));
                            if (activeInfo != null) {
                                if (activeInfo.mStatus == 192) {
                                    activeInfo.mStatus = 200;
                                }
                                this.mActiveDownloads.remove(Integer.valueOf(dbId));
                                deleteTempFile(activeInfo);
                            }
                        } else if (this.pendingDownloads != null && this.pendingDownloads.size() > 0) {
                            DownloadInfo pendingInfo = this.pendingDownloads.get(Integer.valueOf(dbId));
                            if (pendingInfo != null) {
                                if (pendingInfo.mStatus == 192) {
                                    pendingInfo.mStatus = 200;
                                }
                                this.pendingDownloads.remove(Integer.valueOf(dbId));
                            }
                        }
                    }
                }
            }
            if (this.mHandler != null) {
                Message msg = this.mHandler.obtainMessage(101);
                msg.arg1 = dbId;
                // Any message 101 still queued is dropped before the new one is sent, so only the
                // latest id reaches the handler.
                this.mHandler.removeMessages(101);
                this.mHandler.sendMessage(msg);
            }
        }
        this.logger.d("downloadInfo.isExist>> " + scannedInfo.isExist);
    }

    /**
     * Starts at most one download per call, and only when external storage is mounted, fewer than
     * five threads run and the network is available; later handler messages call it again to fill
     * further slots.
     */
    public final void startAllDownload() {
        synchronized (this.context) {
            this.logger.i("+++startAllDownload,running thread:" + this.mRunningThread);
            Log.e("devtrace", "startAllDownload mRunningThread >> " + this.mRunningThread);
            String status = Environment.getExternalStorageState();
            this.logger.d("+++sdcard status:" + status);
            if (status.equals("mounted")) {
                if (this.mRunningThread < 5) {
                    boolean networkAvailable = LogUtils.isNetworkAvailable(this.context);
                    this.logger.i("+++startAllDownload,networkAvailable:" + networkAvailable);
                    if (networkAvailable) {
                        DownloadInfo pendingInfo = findPendingInfo();
                        this.logger.i("pendingInfo = " + pendingInfo);
                        if (pendingInfo != null) {
                            // Without Wi-Fi the choice falls to mUserBehavior; any value other
                            // than 0, 1 or 2 also leaves the download waiting.
                            if (!DownloadConfig.isWifiConnected(this.context)) {
                                switch (this.mUserBehavior) {
                                    case 0:
                                    case 1:
                                        this.logger.i("+++USER_BEHAVIOR_CONTINUE");
                                        startDownload(pendingInfo);
                                        break;
                                    case 2:
                                        this.logger.i("+++USER_BEHAVIOR_PAUSE");
                                        break;
                                }
                            } else {
                                startDownload(pendingInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the next download to start, or returns null. The active table is used when it has
     * entries; otherwise the first non-null entry of pendingDownloads that has no running thread
     * and is not paused is taken.
     */
    private DownloadInfo findPendingInfo() {
        DownloadInfo activeMatch;
        DownloadInfo result = null;
        ArrayList<DownloadInfo> wifiAutoList = new ArrayList<>();
        // The active table wins whenever it has entries, so pendingDownloads is consulted only
        // when it is empty.
        if (this.mActiveDownloads == null || this.mActiveDownloads.size() <= 0) {
            if (this.pendingDownloads != null && this.pendingDownloads.size() > 0) {
                this.logger.d("+++startAllDownload ,pendingList count:" + this.pendingDownloads.size());
                Iterator<Integer> iterator = this.pendingDownloads.keySet().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Integer downloadId = iterator.next();
                    DownloadInfo pendingInfo = this.pendingDownloads.get(downloadId);
                    if (pendingInfo == null) {
                        this.logger.d("+++the download info is null,,");
                        if (this.mRunningThread >= 5) {
                            break;
                        }
                    } else if (!pendingInfo.mHasActiveThread && pendingInfo.mControl == 0) {
                        this.logger.d("+++find id:" + downloadId + ",in pending list!!");
                        result = pendingInfo;
                        break;
                    }
                }
            }
        } else {
            Iterator<Integer> activeIterator = this.mActiveDownloads.keySet().iterator();
            while (true) {
                if (!activeIterator.hasNext()) {
                    activeMatch = null;
                    break;
                }
                Integer activeId = activeIterator.next();
                DownloadInfo activeInfo = this.mActiveDownloads.get(activeId);
                // The scan gives up at the first entry that already has a thread; entries seen
                // before it that passed the checks are still kept in wifiAutoList.
                if (!activeInfo.mHasActiveThread) {
                    if (activeInfo.canUseNetwork(true) && activeInfo.isReadyToStart(System.currentTimeMillis())) {
                        // An eligible entry with status 191 is returned at once; other eligible
                        // entries are saved as fallbacks.
                        if (activeInfo.mStatus == 191) {
                            activeMatch = activeInfo;
                            break;
                        }
                        wifiAutoList.add(activeInfo);
                    }
                } else {
                    this.logger.d("+++download id:" + activeId + ",thread is running!!");
                    activeMatch = null;
                    break;
                }
            }
            result = activeMatch;
        }
        // With no direct pick, the first saved fallback is used; for example, an eligible entry
        // with status 190 followed by an entry with a running thread still returns the first
        // entry.
        if (result == null && wifiAutoList.size() > 0) {
            return wifiAutoList.get(0);
        }
        return result;
    }

    private void startDownload(DownloadInfo pendingInfo) {
        // The limit is checked again here so a direct call cannot push mRunningThread past five.
        if (pendingInfo != null && this.mRunningThread < 5) {
            // The count is raised before the thread starts, so a status message from that thread
            // always finds a slot to give back.
            this.mRunningThread++;
            this.logger.d("+++startDownload,id:" + pendingInfo.mId + ",status:" + pendingInfo.mStatus);
            if (pendingInfo.mStatus != 192) {
                pendingInfo.mStatus = 192;
            }
            // The worker gets this entry and the handler; it shares the same DownloadInfo object,
            // so later status changes on the entry are visible to it.
            DownloadThread downloadThread = new DownloadThread(this.context, pendingInfo, this.mHandler);
            pendingInfo.mDownloadThread = downloadThread;
            pendingInfo.mHasActiveThread = true;
            downloadThread.start();
            // The entry is saved through downloadDb only after the thread is started, and the id
            // that saveDownload returns is then passed to updateRecord.
            long recordId = this.downloadDb.saveDownload(pendingInfo);
            this.downloadDb.updateRecord(recordId);
        }
    }

    /**
     * Ignores negative ids and entries whose mControl is not 0, so pausing an already paused entry
     * does nothing.
     */
    public final void pauseDownload(int downloadId) {
        this.logger.i("PAUSE download. download=" + downloadId);
        if (downloadId >= 0) {
            if (this.mActiveDownloads != null && this.mActiveDownloads.size() > 0) {
                DownloadInfo downloadInfo = this.mActiveDownloads.get(Integer.valueOf(downloadId));
                if (downloadInfo != null && downloadInfo.mControl == 0) {
                    this.logger.d("+++pauseDownload info.status = " + downloadInfo.mStatus);
                    this.logger.d("+++pauseDownload info.mControl = " + downloadInfo.mControl);
                    // Only a status of 192 gives back a thread slot, clamped at zero like the
                    // handler's decrement.
                    if (downloadInfo.mStatus == 192) {
                        this.mRunningThread--;
                        if (this.mRunningThread < 0) {
                            this.mRunningThread = 0;
                        }
                        Log.i("devtrace", "PAUSE mRunningThread is " + this.mRunningThread);
                    }
                    // Completed downloads keep their status; any other gets mControl 1 and status
                    // 193 and has its thread cancelled.
                    if (!DownloadConfig.isStatusCompleted(downloadInfo.mStatus)) {
                        downloadInfo.mControl = 1;
                        downloadInfo.mStatus = 193;
                        if (downloadInfo.mDownloadThread != null) {
                            downloadInfo.mDownloadThread.cancel();
                        }
                        downloadInfo.mHasActiveThread = false;
                    }
                    // Message 102 is sent even for a completed entry; any 102 still queued is
                    // dropped first, so of pauses made in quick succession only the last reaches
                    // the handler.
                    if (this.mHandler != null) {
                        this.mHandler.removeMessages(102);
                        this.mHandler.sendMessage(this.mHandler.obtainMessage(102, downloadInfo.mId, -1, downloadInfo));
                    }
                    this.logger.d("+++pauseDownload after info.status = " + downloadInfo.mStatus);
                    this.logger.d("+++pauseDownload  after info.mControl = " + downloadInfo.mControl);
                    this.logger.d("download paused:" + downloadInfo.mId);
                }
            } else if (this.pendingDownloads != null && this.pendingDownloads.size() > 0) {
                DownloadInfo pendingInfo = this.pendingDownloads.get(Integer.valueOf(downloadId));
                if (pendingInfo != null && pendingInfo.mControl == 0) {
                    if (!DownloadConfig.isStatusCompleted(pendingInfo.mStatus)) {
                        pendingInfo.mControl = 1;
                        pendingInfo.mStatus = 191;
                        if (pendingInfo.mDownloadThread != null) {
                            pendingInfo.mDownloadThread.cancel();
                        }
                        pendingInfo.mHasActiveThread = false;
                    }
                    this.logger.d("download pengding paused:" + pendingInfo.mId);
                }
            }
        }
    }

    public final void resumeDownload(int downloadId) {
        boolean ready = LogUtils.isNetworkAvailable(this.context);
        // Nothing happens while the network is unavailable, so a resume made offline is not
        // remembered.
        if (ready) {
            this.logger.i("RESUME download.  downloadID=" + downloadId);
            if (downloadId >= 0) {
                if (this.mActiveDownloads != null && this.mActiveDownloads.size() > 0) {
                    DownloadInfo downloadInfo = this.mActiveDownloads.get(Integer.valueOf(downloadId));
                    if (downloadInfo != null) {
                        // Only entries with mControl 1 or 2 are reset to 0 with status 190, but
                        // message 105 is sent for any entry found in the active table.
                        if (downloadInfo.mControl == 1 || downloadInfo.mControl == 2) {
                            downloadInfo.mControl = 0;
                            downloadInfo.mStatus = 190;
                            this.logger.d("[resumeDownload]++++++download  continue:" + downloadInfo.mId);
                        }
                        if (this.mHandler != null) {
                            this.mHandler.removeMessages(105);
                            this.mHandler.sendMessage(this.mHandler.obtainMessage(105, downloadInfo.mId, -2, downloadInfo));
                        }
                    }
                } else if (this.pendingDownloads != null && this.pendingDownloads.size() > 0) {
                    DownloadInfo pendingInfo = this.pendingDownloads.get(Integer.valueOf(downloadId));
                    // A pending entry is resumed only from mControl 1 and gets no message; it
                    // starts on the next startAllDownload call.
                    if (pendingInfo != null && pendingInfo.mControl == 1) {
                        pendingInfo.mControl = 0;
                        pendingInfo.mStatus = 190;
                        this.logger.d("[resumeDownload]+++download pengding continue:" + pendingInfo.mId);
                    }
                }
            }
        }
    }

    /**
     * Removes the entry from memory only; its database row is kept and mRunningThread is not
     * changed here.
     */
    public final void deleteDownload(int downloadId) {
        synchronized (this.context) {
            this.logger.d("+++deleteDownload,id:" + downloadId);
            if (downloadId >= 0) {
                if (this.mActiveDownloads != null && this.mActiveDownloads.size() > 0) {
                    DownloadInfo activeInfo = this.mActiveDownloads.get(Integer.valueOf(downloadId));
                    if (activeInfo != null) {
                        // A status of 192 is switched to 490 on the DownloadInfo object the worker
                        // thread also holds, before the entry leaves the table.
                        if (activeInfo.mStatus == 192) {
                            activeInfo.mStatus = 490;
                        }
                        this.mActiveDownloads.remove(Integer.valueOf(downloadId));
                        deleteTempFile(activeInfo);
                    }
                } else if (this.pendingDownloads != null && this.pendingDownloads.size() > 0) {
                    DownloadInfo pendingInfo = this.pendingDownloads.get(Integer.valueOf(downloadId));
                    if (pendingInfo != null) {
                        if (pendingInfo.mStatus == 192) {
                            pendingInfo.mStatus = 490;
                        }
                        this.pendingDownloads.remove(Integer.valueOf(downloadId));
                    }
                }
            }
        }
    }

    /**
     * Builds <save dir>/<name>.temp, falling back first to the preference directory and then to
     * DownloadConfig.DEFAULT_SAVE_PATH for the directory, and to mFileName when mSaveName is empty.
     * Any failure while deleting is ignored.
     */
    private void deleteTempFile(DownloadInfo downloadInfo) {
        String downloadId = downloadInfo.mFileName;
        String fileSavePath = downloadInfo.mSavePath;
        String cachePath = downloadInfo.mSaveName;
        String cleanPath = fileSavePath;
        if (StringUtils.isEmpty(cleanPath)) {
            this.logger.d("++savepath is null");
            // An empty save path falls back to the preference directory; only a null result from
            // it falls back further to the default path.
            cleanPath = PreferencesController.getPreferences(this.context).getDownloadDirectory();
            if (cleanPath == null) {
                cleanPath = DownloadConfig.DEFAULT_SAVE_PATH;
            }
            this.logger.d("+++savePath:" + cleanPath);
        }
        String fileName = cachePath;
        // For example, a save path of music with an empty save name and a file name of a gives
        // music/a.temp, using the platform separator.
        if (StringUtils.isEmpty(fileName)) {
            fileName = downloadId;
        }
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append(cleanPath).append(File.separator).append(fileName).append(".temp");
        try {
            File f = new File(fileBuilder.toString());
            // The result of delete is not checked, so a file that cannot be removed stays in
            // place.
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    public final void addToDownloadList(DownloadInfo downloadInfo) {
        synchronized (this.context) {
            // pendingDownloads is created here even when downloadInfo is null; a null entry then
            // leads to no further change.
            if (this.pendingDownloads == null) {
                this.pendingDownloads = new Hashtable<>();
            }
            if (downloadInfo != null) {
                this.logger.d("+++addToDownloadList, db id:" + downloadInfo.mId);
                // Before the stored list has loaded, entries go to pendingDownloads, because
                // BuildListThread clears mActiveDownloads when it runs.
                if (this.readList) {
                    if (this.mActiveDownloads == null) {
                        this.mActiveDownloads = new Hashtable<>();
                    }
                    // Adding an id that is already active replaces the old entry; an old entry
                    // with status 192 gets 490 first so its worker sees the change.
                    if (this.mActiveDownloads.get(Integer.valueOf(downloadInfo.mId)) != null) {
                        this.logger.d("+++alread exist:dbId:" + downloadInfo.mId);
                        DownloadInfo oldInfo = this.mActiveDownloads.get(Integer.valueOf(downloadInfo.mId));
                        if (oldInfo.mStatus == 192) {
                            oldInfo.mStatus = 490;
                        }
                        this.mActiveDownloads.remove(Integer.valueOf(downloadInfo.mId));
                        this.mActiveDownloads.put(Integer.valueOf(downloadInfo.mId), downloadInfo);
                    } else {
                        this.mActiveDownloads.put(Integer.valueOf(downloadInfo.mId), downloadInfo);
                    }
                } else {
                    if (this.pendingDownloads == null) {
                        this.pendingDownloads = new Hashtable<>();
                    }
                    this.pendingDownloads.put(Integer.valueOf(downloadInfo.mId), downloadInfo);
                }
                // startAllDownload takes the same Context lock again, which is allowed because
                // Java monitors are re-entrant.
                startAllDownload();
            }
        }
    }
}
