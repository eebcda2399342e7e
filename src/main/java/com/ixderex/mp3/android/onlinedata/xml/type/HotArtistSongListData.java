/*
 * Keeps the song count as text in mSongNums and the songs passed to setItems; both fields start
 * null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of an artist's songs.
 */
public class HotArtistSongListData extends BaseObject {

    public String mSongNums;

    public List<HotArtistSongItemData> mItems;

    public void setItems(List<HotArtistSongItemData> items) {
        mItems = items;
    }
}
