/*
 * Plain holder filled field by field; every value, ids included, is kept as a String and starts
 * out null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One track of an album.
 */
public class AlbumListItemSongData extends BaseObject {

    public String mSongId;
    public String mTitle;
    public String mTingUid;
    public String mAuthor;
    public String mAlbumId;
    public String mAlbumTitle;
    public String mPicBig;
    public String mPicSmall;
    public String mSongCopyType;
}
