/*
 * Every detail, including counts and times, is kept as a String; mErrorCode defaults to 0 and
 * mItems to null until they are set.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One album with its tracks; a reply may carry an error code and message instead.
 */
public class AlbumListItemData extends BaseObject {

    public String mAlbumId;
    public String mTitle;
    public String mAuthor;
    public String mSongsTotal;
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mArtistTingUid;
    public String mInfo;
    public String mPublishCompany;
    /**
     * Stays 0 unless setErrorCode is called.
     */
    public int mErrorCode;
    public String mErrorDescription;

    /**
     * Null until setItems is called; the list is stored as given, not copied.
     */
    public List<AlbumListItemSongData> mItems;

    public void setItems(List<AlbumListItemSongData> items) {
        mItems = items;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }
}
