/*
 * Mutable record of one download entry whose fields mirror the download table's columns and are
 * read and written directly by other classes. The constructor copies every argument into its
 * field; mSongVersion, mData, isExist and mDownloadThread are not set by it. The predicate methods
 * decide whether the entry may start or restart from mControl and mStatus, and whether a
 * completion notification applies from mStatus and mVisibility.
 */
package com.ixderex.mp3.android.download;

import unnamed.DownloadConfig;
import unnamed.DownloadThread;

public class DownloadInfo {

    public int mId;

    public String url;

    public String urlMd;
    
    public String mTrackTitle;

    public String mArtist;

    public String mAlbum;

    public String mSingerImg;

    public String mLyricUrl;

    public String mSavePath;

    public String mFileName;

    public String mSaveName;
    
    public String mPostFix;

    public long mLastMod;

    public long mAddedTime;

    public int mVisibility;

    public int mControl;

    public int mStatus;

    public long mTotalBytes;

    public long mCurrentBytes;

    public String mSongVersion;

    public DownloadThread mDownloadThread = null;

    public boolean isExist;

    public String mData;

    public boolean mMediaScanned;

    /**
     * Volatile so a value written on one thread is seen by others; the controller sets it to false
     * when it queues a new entry.
     */
    public volatile boolean mHasActiveThread;

    public long mSongId;
    
    

    /**
     * addedTime comes before lastMod in the parameter list, and the controller passes the same
     * time for both.
     */
    public DownloadInfo(int id, String url, String urlMd, String trackTitle, String artist,
            String album, String singerImg, String lyricUrl, String savePath, String fileName,
            String saveName, String postFix,long addedTime, long lastMod, int visibility, int control, int status,
            long totalBytes, long currentBytes, boolean mediaScanned, long songId) {
        mId = id;
        this.url = url;
        this.urlMd = urlMd;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mSingerImg = singerImg;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix=postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mSongId = songId;
    }

    /**
     * The time argument is not used; control values 1 and 2 block a start and any other value
     * allows it.
     */
    public boolean isReadyToStart(long now) {
        if (mControl == 1 || mControl == 2) {
            return false;
        }

        return true;
    }

    /**
     * Only control 1 blocks a restart, and then only statuses 0, 190 and 193 allow one; for
     * example control 2 with status 193 returns true.
     */
    public boolean isReadyToRestart(long now) {
        if (mControl == 1) {
            return false;
        }
        if (mStatus == 0) {
            return true;
        }

        if (mStatus == 190) {
            return true;
        }

        if (mStatus == 193) {
            return true;
        }
        return false;
    }

    /**
     * Both conditions are required: a completed status and visibility 1.
     */
    public boolean hasCompletionNotification() {
        if (DownloadConfig.isStatusCompleted(mStatus)) {
            if (mVisibility == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the option unchanged, so this entry adds no network rule of its own.
     */
    public boolean canUseNetwork(boolean downloadOption) {
        return downloadOption;
    }

}
