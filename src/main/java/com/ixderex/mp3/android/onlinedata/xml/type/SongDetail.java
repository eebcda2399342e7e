/*
 * Song detail holder with text fields for the song and a list of SongUrlDetail entries, one per
 * file; mItems stays null until setItems stores the caller's list without copying it.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * A song's details with its files.
 */
public class SongDetail extends BaseObject {

    public String mSongId;
    public String mPicBig;
    public String mPicSmall;
    public String mLrcLink;
    public String mTitle;
    public String mAuthor;
    public String mAlbumTitle;

    public List<SongUrlDetail> mItems;

    public void setItems(List<SongUrlDetail> items) {
        mItems = items;
    }
}
