/*
 * Public channel holder with name, id and error code as Strings, plus a song list that stays null
 * until setItems stores the caller's list.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * A public radio channel with its songs.
 */
public class RadioPublicChannelData extends BaseObject {

    public String mErrorCode;
    public String mChannelName;
    public String mChannelId;

    public List<RadioChannelSongData> mItems;

    public void setItems(List<RadioChannelSongData> items) {
        mItems = items;
    }
}
