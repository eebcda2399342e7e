/*
 * Queues songs for download and reports each outcome to registered listeners as an integer status
 * code. insertToDownloadList checks the id, network and external storage on the calling thread,
 * fetches song details on an AsyncTask, then in onPostExecute looks up the song's row in the
 * download database for the current DownloadConfig.savePath. A completed row whose file still
 * exists is reported as 201, and an unfinished or failed row is refreshed and queued again.
 * Otherwise a new row is inserted and a DownloadInfo is handed to the thread manager, unless the
 * target mp3 already exists. The songId and currentInfo fields carry the last request between
 * calls.
 */
package com.ixderex.mp3.android.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.FilenameUtils;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.PreferencesController;
import com.ixderex.mp3.android.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import unnamed.DownloadConfig;
import unnamed.DownloadThreadManager;
import unnamed.SongDetailLoader;

public final class DownloadController {

    public MyLogger logger = MyLogger.getLogger("DownloadController");

    private static DownloadController instance;

    /**
     * Creates the single instance lazily on the first call; the lock makes concurrent first calls
     * share one object, and the context passed to any later call is ignored.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new DownloadController(context);
        return instance;
    }

    // 下载progress listener list
    private ArrayList<DownloadManager.DownloadProgressListener> progressListeners = new ArrayList<DownloadManager.DownloadProgressListener>();

    /**
     * Null listeners and ones already present (by equals) are refused with false, so a listener is
     * never registered twice and never notified twice.
     */
    public synchronized boolean addProgressListener(DownloadManager.DownloadProgressListener dl) {
        if (dl != null && !progressListeners.contains(dl)) {
            return progressListeners.add(dl);
        }
        return false;
    }

    /**
     * Returns false for null or for a listener that was not registered.
     */
    public synchronized boolean removeProgressListener(
            DownloadManager.DownloadProgressListener dl) {
        if (dl != null) {
            return progressListeners.remove(dl);
        }
        return false;
    }

    /**
     * Delivers the code to the listeners in registration order, skipping null entries; this class
     * sends 600 for a non-positive id or a detail without a valid song id, 402 without network,
     * 499 for unusable storage, 601 for the refused copy type, 500 for missing details, 201 when
     * the song is already present and 491 when the database row cannot be prepared.
     */
    public void notifyStatusChanged(int songId, String url, int code) {
        int size = progressListeners.size();
        DownloadManager.DownloadProgressListener listener;
        for (int i = 0; i < size; i++) {
            listener = progressListeners.get(i);
            if (listener != null) {
                listener.onDownloadStatusChanged(songId, url, code);
            }
        }
    }

    /**
     * Same delivery loop as notifyStatusChanged, passing the whole DownloadInfo.
     */
    public void notifyProgressChanged(DownloadInfo info) {
        int size = progressListeners.size();
        DownloadManager.DownloadProgressListener listener;
        for (int i = 0; i < size; i++) {
            listener = progressListeners.get(i);
            if (listener != null) {
                listener.onDownloadProgressChanged(info);
            }
        }
    }

    // mark downloading songId
    int songId = -1;
    // mark current downloading/paused DownloadInfo
    DownloadInfo currentInfo = null;
    /**
     * Receives the DownloadInfo objects queued by insertToDownloadList.
     */
    DownloadThreadManager threadManager = null;

    /**
     * Loads the song's details in the background and queues it for download;
     * every outcome other than queuing is reported through the status listeners.
     */
    public synchronized void insertToDownloadList(int songId){
        this.songId = songId;
        // The value is copied into a final local because the field can be overwritten by a later
        // call before this request's onPostExecute runs.
        final int id = this.songId;
        // A zero or negative id is rejected with 600 before any network or storage check.
        if (id <= 0) {
            notifyStatusChanged(id, DownloadConfig.savePath, 600);
            return;
        }
        //检查联网状态
        if (!LogUtils.isNetworkAvailable(context)) {
            notifyStatusChanged(id, DownloadConfig.savePath, 402);
            return ;
        }
        //检查sdcard状态
        final String storageState = Environment.getExternalStorageState();
        // Only the shared, unmounted and removed states are rejected; other states, such as
        // read-only, pass this check.
        if (storageState.equals(Environment.MEDIA_SHARED) || storageState.equals(Environment.MEDIA_UNMOUNTED)
                               || storageState.equals(Environment.MEDIA_REMOVED)) {
            //SD状态不可用
            notifyStatusChanged(id, DownloadConfig.savePath, 499);
            return;
        }
        
        // doInBackground runs the detail lookup off the main thread, and onPostExecute receives
        // its result on the main thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // The cast works because execute is given an Integer[], which the varargs
                // parameter receives as that same array.
                Integer[] param = (Integer[])params;
                int songId = param[0];
                SongDetailLoader sdl = new SongDetailLoader(context);
                return sdl.getSongDetail(songId);
            }
            
            @Override
            protected void onPostExecute(Object result) {
                // Here this is the AsyncTask instance, so this lock is separate from the
                // controller's monitor used by its synchronized methods.
                synchronized (this) {  
                    SongDetailLoader.SongDetailInfo info = (SongDetailLoader.SongDetailInfo)result;
                    // A songId string that is not an integer makes parseInt throw here.
                    if (null != info && info.songId != null && Integer.parseInt(info.songId) >= 0) {
                        // A null copy type or "3" is reported as 601 without touching the
                        // database.
                        if (info.copyType == null || "3".equals(info.copyType)) {
                            notifyStatusChanged(id, DownloadConfig.savePath, 601);
                            return ;
                        }
                        
                        // This local shadows the requested id; the database work below uses the id
                        // from the details, while notifications keep using the requested id.
                        long songId = Integer.parseInt(info.songId);
                        String url = "http://openapi.baidu.com/rest/2.0/music/song/info?" + "&songid=" + Long.toString(songId);
                        
                        logger.d("+++insertToDownloadList,songId:" + songId);
                        url = StringUtils.replace(url, " ", "%20");
                        // The MD5 of the final URL is stored in the url_md column.
                        String urlMd5 = StringUtils.md5s(url);
                        if (StringUtils.isEmpty(url)) {
                            notifyStatusChanged(id, DownloadConfig.savePath, 500);
                            return;
                        }
                        
                        //根据songId判断歌曲是否存在
                        int check = -1;
                        // The column name is prepended at the query call, so the same tail is
                        // reused for the later update.
                        String where = " = " + songId + " AND save_path = '" + DownloadConfig.savePath + "'";
                        String[] PROJECTION_COLUMNS = {
                                "_id", 
                                "url_md",
                                "track_title", 
                                "artist", 
                                "album",
                                "singer_img", 
                                "lyric_url",
                                "save_path",
                                "file_name", 
                                "save_name",
                                "postfix", 
                                "status" 
                        };
                        DownloadDatabaseHelper db = DownloadDatabaseHelper.getInstance(context, "TingMp3DB.db", 1);
                        Cursor c = db.query(TingMp3DB.DownloadItemColumns.getContentUri(), PROJECTION_COLUMNS, 
                            "song_id" + where, null, null);
                        if (c != null) {
                            // Moving to the first row lets the getters below read it; only that
                            // first match is examined.
                            c.moveToFirst();
                        }
                        if (c.getCount() > 0) {
                            long nowTime = System.currentTimeMillis();
                            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                            String urlMd = c.getString(c.getColumnIndexOrThrow("url_md"));
                            String trackTitle = c.getString(c.getColumnIndexOrThrow("track_title"));
                            String artist = c.getString(c.getColumnIndexOrThrow("artist"));
                            String album = c.getString(c.getColumnIndexOrThrow("album"));
                            String singerImg = c.getString(c.getColumnIndexOrThrow("singer_img"));
                            String lyricUrl = c.getString(c.getColumnIndexOrThrow("lyric_url"));
                            String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                            int status = c.getInt(c.getColumnIndexOrThrow("status"));

                            String savePath = c.getString(c.getColumnIndexOrThrow("save_path"));
                            // saveName is read from the file_name column, so the path checked
                            // below is save_path/file_name.postfix.
                            String saveName = c.getString(c.getColumnIndexOrThrow("file_name"));
                            String postFix = c.getString(c.getColumnIndexOrThrow("postfix"));

                            logger.d("+++checkItemExist,status:" + status);
                            
                            // check ends as 0 for a completed row whose file exists and 1 for an
                            // in-progress or error row; it stays -1 when no row matches, when a
                            // completed row's file is missing or when no branch matches, which
                            // leads to a fresh insert.
                            if (DownloadConfig.isStatusSuccess(status)) {
                                // For example save_path "/sdcard/music", file_name "a-b" and
                                // postfix "mp3" give "/sdcard/music/a-b.mp3".
                                String tr = new StringBuilder().append(savePath)
                                .append(File.separator).append(saveName).append(".").append(postFix).toString();
                                File file = new File(tr);
                                if (file.exists()) {
                                    check = 0;
                                }
                            } else if (DownloadConfig.isInProgress(status) || DownloadConfig.isStatusError(status)) {
                                // Inside this block id is the row's _id, shadowing the requested
                                // id; the URL is left empty here and filled in below, with
                                // visibility 1, control 0, status 190 and zero byte counts.
                                currentInfo = new DownloadInfo((int)id, "", urlMd, trackTitle, artist, album,
                                        singerImg, lyricUrl, savePath, fileName, saveName, "", nowTime,
                                        nowTime, 1, 0, 190, 0, 0, false, songId);
                                check = 1;
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        // Outside the row block id is again the requested song id.
                        if (check == 0) {
                            notifyStatusChanged(id, DownloadConfig.savePath, 201);
                        }else if(check == 1){
                            if(currentInfo != null){
                                where = " = " + songId + " AND save_path = '" + DownloadConfig.savePath + "'";
                                // The in-memory object and the row are given the same new URL and
                                // hash; the row's status is reset to 190 and its visibility to 1.
                                currentInfo.url=url;
                                currentInfo.urlMd=urlMd5;
                                
                                ContentValues values = new ContentValues();
                                values.put("url", url );
                                values.put("url_md", urlMd5);
                                values.put("status", 190 );
                                values.put("visibility", 1 );
                                db.update(TingMp3DB.DownloadItemColumns.getContentUri(), values, 
                                        "song_id" + where, null);
                            }else{
                                notifyStatusChanged(id, DownloadConfig.savePath, 491);
                            }
                            // currentInfo may still be null here after the 491 report.
                            threadManager.addToDownloadList(currentInfo);
                        } else if(check == -1){
                            // The readable file name joins artist, album and title with "-",
                            // dropping empty parts and removing "?" and ":" from each; for example
                            // artist "A:B", empty album and title "Song?" give "AB-Song".
                            String save = DownloadConfig.savePath;
                            String trackTitle = info.title;
                            String ar = info.author;
                            String al = info.albumTitle;
                            String si = info.picBig;
                            si = StringUtils.replace(si, " ", "%20");
                            StringBuilder sb = new StringBuilder();
                            // A null title throws at its replace call; the exception is printed
                            // and the name keeps whatever was appended before it.
                            try {
                                if (!StringUtils.isEmpty(ar)) {
                                    ar = ar.replace("?", "");
                                    ar = ar.replace(":", "");
                                    sb.append(ar);
                                    sb.append("-");
                                }
                                if (!StringUtils.isEmpty(al)) {
                                    al = al.replace("?", "");
                                    al = al.replace(":", "");
                                    sb.append(al);
                                    sb.append("-");
                                }
                                trackTitle = trackTitle.replace("?", "");
                                trackTitle = trackTitle.replace(":", "");
                                sb.append(trackTitle);                            
                            }catch(Exception ex){
                                ex.printStackTrace();
                            } 
                            // The hash covers artist and title only, not the album; it is stored
                            // as save_name and on an emulator it also replaces the readable file
                            // name.
                            String tmpfile = StringUtils.md5s(ar+"-"+trackTitle);
                            String fileName = sb.toString().replace("?", "")
                                    .replace("/", "").replace("\\", "");
                            if (EnvironmentUtilities.isEmulator(context))
                                fileName = tmpfile;

                            // An existing mp3 at the target path is reported as 201 even when no
                            // database row exists for it.
                            File f = new File(save + File.separator + fileName + ".mp3");
                            if(f.exists()){
                                logger.d("+++insertToDownloadList,file exist !!");
                                notifyStatusChanged(id, DownloadConfig.savePath, 201);
                                return;
                            }

                            // The new row starts at status 190 with visibility 1, an empty lyric
                            // URL and the same time for added and last modified.
                            long nowTime = System.currentTimeMillis();
                            ContentValues values = new ContentValues();
                            values.put("url", url);
                            values.put("url_md", urlMd5);
                            values.put("album", al);
                            values.put("artist", ar);
                            values.put("singer_img", si);
                            values.put("track_title", trackTitle);

                            values.put("lyric_url", "");
                            values.put("save_path", save);
                            values.put("save_name", tmpfile);
                            values.put("file_name", fileName);

                            values.put("added_time", nowTime);
                            values.put("last_mod", nowTime);
                            values.put("status", 190);
                            values.put("visibility", 1);
                            
                            values.put("song_id", songId);
                            Uri rowUri = db.insert(TingMp3DB.DownloadItemColumns.getContentUri(), values);
                            // A null Uri from insert means the row was not created and is reported
                            // as 491.
                            if (rowUri == null) {
                                notifyStatusChanged(id, DownloadConfig.savePath, 491);
                            } else{
                                // The new row's id is read from the end of the returned Uri.
                                long id = ContentUris.parseId(rowUri);
                                // currentInfo is only rebuilt when a thread manager exists;
                                // otherwise the previous value is queued.
                                if(threadManager != null){
                                    currentInfo = new DownloadInfo((int) id, url, urlMd5, trackTitle, ar, al, si, "", save, fileName, tmpfile, "", nowTime, nowTime, 1, 0, 190, 0, 0, false, songId);
                                    currentInfo.mHasActiveThread = false;
                                    logger.d("+++service,addToDownloadList,id:"+id);
                                }    
                            }
                            threadManager.addToDownloadList(currentInfo);
                        } else{
                            threadManager.addToDownloadList(currentInfo);
                        }
                    } else if (null != info) {
                        notifyStatusChanged(id, DownloadConfig.savePath, 600);
                    } else {
                        notifyStatusChanged(songId, DownloadConfig.savePath, 500);
                    }
                }
            }
        }.execute(new Integer[]{songId});
    }

    /**
     * Deletes each listed path whose extension is exactly "temp" and that exists and is not a
     * directory; a null or empty list and empty paths are skipped, and a failed delete is not
     * reported.
     */
    public static void deleteTempFiles(ArrayList<String> array) {
        if (array == null || array.size() == 0)
            return;

        for (String path : array) {
            if(StringUtils.isEmpty(path))
                continue;
            String ext = FilenameUtils.getExtension(path);
            if(ext.equals("temp")){
                File file = new File(path);
                if (file.isDirectory() || !file.exists())
                    continue;
                file.delete();
            }
        }
    }

    /**
     * Private so that instances come only from getInstance; preferences are loaded once here from
     * the context.
     */
    private DownloadController(Context context) {
        this.context = context;
        preferences = PreferencesController.getPreferences(this.context);  
    }

    /**
     * Used for the network check, the detail loader, the database helper and the emulator check.
     */
    public Context context;

    /**
     * Returns the row id of the download entry for the song in the current save path, or 0 if there is none.
     */
    final int getDownloadId(int songId) {
        // Same song id and save path condition as the lookup in insertToDownloadList.
        final String WHERE = "song_id" + " = "
                + songId + " AND save_path = '" + DownloadConfig.savePath + "'";
        int id = 0;
        DownloadDatabaseHelper db = DownloadDatabaseHelper.getInstance(
                context, "TingMp3DB.db", 1);
        final String[] PROJECTION_COLUMNS = new String[] { "_id" };
        Cursor c = null;
        try {
            c = db.query(TingMp3DB.DownloadItemColumns.getContentUri(), PROJECTION_COLUMNS, WHERE, null, null);
            // Only the first matching row is read, and id stays 0 when the cursor is null or
            // empty.
            if (null != c && c.moveToFirst()) {
                id = c.getInt(0);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the row throws.
            if (null != c) {
                c.close();
            }
        }   
        return id;
    }

    /**
     * Accepts every non-directory, plus directories whose lowercased name has the extension
     * "temp"; for example a directory named "song.TEMP" passes.
     */
    private FileFilter downloadFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            boolean flag = FilenameUtils.getExtension(
                    pathname.getName().toLowerCase()).equals("temp") || !pathname.isDirectory();
            return flag;
        }
    };

    /**
     * 状态栏下载通知点击事件监听
     */
    public interface DownloadStatusBarClickListener {
        void onCompleteItemClick(int[] ids);

        void onRunningItemClick(int[] ids);

        void onFailItemClick(int[] ids);
    }

    /**
     * Set once in the constructor.
     */
    private PreferencesController preferences;
}
