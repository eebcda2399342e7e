package com.ixderex.mp3.android.download;

import android.content.Context;

import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;

import unnamed.DownloadConfig;
import unnamed.DownloadThreadManager;

/**
 * Facade over DownloadController for adding, deleting, pausing and resuming downloads by song id;
 * most status codes mirror TingMp3DB.DownloadItemColumns.
 */
public class DownloadManager {
	

    /**
     * This download has started
     * and partially completed but the download was stopped
     */
    public static final int STATUS_RUNNING_PAUSED = 193;
    /**
     * This download has completed.
     */
    public static final int STATUS_SUCCESS = 200;

    /**
     * This request couldn't be parsed.
     */
    public static final int STATUS_BAD_REQUEST = 400;
    /**
     * Status reported when no network connection is available.
     */
    public static final int STATUS_NETWORK_NOT_AVAILABLE = 402;
    /**
     * Status reported when the requested song is already present.
     */
    public static final int STATUS_ALREADY_EXIST = 201;

    /**
     * This download was canceled
     */
    public static final int STATUS_CANCELED = 490;

    /**
     * This download has completed with an unknown error.
     */
    public static final int STATUS_UNKNOWN_ERROR = 491;

    /**
     * This download couldn't be completed because of a storage issue.
     * Use the more specific {@link #STATUS_INSUFFICIENT_SPACE_ERROR} and {@link #STATUS_DEVICE_NOT_FOUND_ERROR}
     * when appropriate.
     */
    public static final int STATUS_FILE_ERROR = 492;

    /**
     * This download couldn't be completed because of an HTTP redirect response that the download
     * manager couldn't handle
     */
    public static final int STATUS_UNHANDLED_REDIRECT = 493;

    /**
     * This download couldn't be completed because of an unspecified unhandled HTTP code.
     */
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

    /**
     * This download couldn't be completed because of an error receiving or processing data at the
     * HTTP level.
     */
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /**
     * This download couldn't be completed because there were too many redirects.
     */
    public static final int STATUS_TOO_MANY_REDIRECTS = 497;

    /**
     * This download couldn't be completed due to insufficient storage space.
     */
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

    /**
     * This download couldn't be completed because no external storage device
     * was found.
     */
    public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;
    
    /**
     * Status reported when the requested resource was unavailable.
     */
    public static final int STATUS_URL_NOT_FOUND = 500;

	/**
     * Received song id is failed.
     */
    public static final int STATUS_SONG_ID_ERR = 600;

    /**
     * Copy db failed
     */
    public static final int STATUS_SONG_COPY_ERR = 601;
    
    /**
     * Status codes shared with TingMp3DB.DownloadItemColumns, so the two sets must keep equal
     * values.
     */
    public static final int STATUS_LENGTH_REQUIRED = 411;
    public static final int STATUS_PRECONDITION_FAILED = 412;
	
	private DownloadController controller;
	
	private static DownloadManager instance;
	
	
	/**
	 * Shares the controller singleton and creates its thread manager on first use, so every
	 * manager instance drives the same threads.
	 */
	protected DownloadManager(Context context){
		controller = DownloadController.getInstance(context);
		if (controller.threadManager == null) {
			controller.threadManager = new DownloadThreadManager(controller.context);
		}
	}
	
	/**
	 * Queues the song through the controller; duplicate handling is left to the controller.
	 */
	public void addDownload(int songid){
		controller.insertToDownloadList(songid);
	}
	
	/**
	 * Removes the row only when it matches both the song id and the current save path, then stops
	 * the thread; a non-positive download id means nothing is queued.
	 */
	public void deleteDownload(int songId) {
		int downloadId = controller.getDownloadId(songId);
		if (downloadId > 0) {
			// The save path is bound as an argument, but songId is concatenated; it is an int, so
			// it cannot carry SQL text.
			String savePathWhere = " AND save_path = ?";
			String[] whereArgs = new String[] { String.valueOf(DownloadConfig.savePath) };
			// The thread is cancelled only if at least one row was deleted, so a song saved under
			// another path keeps running.
			if (DownloadDatabaseHelper.getInstance(controller.context, "TingMp3DB.db", 1)
					.delete(TingMp3DB.DownloadItemColumns.getContentUri(), "song_id = " + songId + savePathWhere, whereArgs) > 0
					&& controller.threadManager != null) {
				controller.threadManager.deleteDownload(downloadId);
			}
		}
	}
	
	/**
	 * Does nothing when no thread manager exists or the song has no positive download id;
	 * resumeDownload follows the same rule.
	 */
	public void pauseDownload(int songId){
		if (controller.threadManager != null) {
			int downloadId = controller.getDownloadId(songId);
			if (downloadId > 0) {
				controller.threadManager.pauseDownload(downloadId);
			}
		}
	}
	
	public void resumeDownload(int songId){
		if (controller.threadManager != null) {
			int downloadId = controller.getDownloadId(songId);
			if (downloadId > 0) {
				controller.threadManager.resumeDownload(downloadId);
			}
		}
	}
	
	/**
	 * Changes the static DownloadConfig path for every caller; rows saved under an earlier path no
	 * longer match deleteDownload.
	 */
	public void setSavePath(String path){
		DownloadConfig.savePath = path;
	}
	
	/**
	 * Callback for progress and status changes; downloadStatus carries one of the STATUS_ codes.
	 */
	public interface DownloadProgressListener {
		public void onDownloadProgressChanged(DownloadInfo info);
		public void onDownloadStatusChanged(int songId,String url, int downloadStatus);
	}
	
	public void addDownloadListener(DownloadProgressListener listener){
		controller.addProgressListener(listener);
	}
	
	public void deleteDownloadListener(DownloadProgressListener listener){
		controller.removeProgressListener(listener);
	}
	
	/**
	 * Lazy singleton without synchronization, so it must be first called from a single thread;
	 * later context arguments are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if(instance == null) instance = new DownloadManager(context);
		return instance;
	}
	

}
