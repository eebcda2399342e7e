/*
 * Mutable holder for one playlist entry's ids, lyric path, song name, duration and offset; the ids
 * start at -1 until set, and getSongName turns a missing name into an empty string.
 */
package com.ixderex.mp3.android.onlinedata;

public class PlayListItemInfo {

    public int mPlaylistId = -1;
    public long mAudioId = -1;
    public String mLyricFilePath;
    private String songName;
    public int mOffset = 0;
    private long duration;

    public PlayListItemInfo() {
    }

    public long getAudioId() {
        return mAudioId;
    }

    public String getSongName() {
        if (songName == null) {
            return "";
        }
        return songName;
    }

    public int getOffset() {
        return mOffset;
    }

    public long getDuration() {
        return duration;
    }
    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    /**
     * Sets name and duration together; setDuration changes only the duration.
     */
    public void setSongInfo(String songName, long duration) {
        this.songName = songName;
        this.duration = duration;
    }

    public void setAudioId(long audioId) {
        mAudioId = audioId;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }
}
