/*
 * Groups an artist channel's header fields with its song list; every field is a String as the
 * parser stored it, so mCount needs parsing before any arithmetic.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * An artist's radio channel with its songs.
 */
public class RadioArtistChannelData extends BaseObject {

    public String mErrorCode;
    public String mChannelName;
    public String mArtistId;
    public String mAvatar;
    public String mCount;

    public List<RadioChannelSongData> mItems;

    public void setItems(List<RadioChannelSongData> items) {
        mItems = items;
    }
}
