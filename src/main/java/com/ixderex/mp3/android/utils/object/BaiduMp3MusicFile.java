package com.ixderex.mp3.android.utils.object;

/**
 * One song of a play list: its online song id and version, the names shown and logged, where it
 * was chosen from, and its row id in the local music list.
 */
public class BaiduMp3MusicFile {

    /**
     * No defaults are set: the ids start at 0 and the strings at null.
     */
    public long mSongId;
    public String mSongVersion;
    public String mArtistName;
    public String mAlbumName;
    public String mTrackName;
    public String mFrom;
    public String mFrom2;
    public long mIdInMusicInfo;
}
