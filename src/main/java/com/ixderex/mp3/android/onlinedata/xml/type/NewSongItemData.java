/*
 * Plain holder set through its public fields; all eleven values are Strings, including the lyric
 * link mLrcLink and both picture sizes.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One new song.
 */
public class NewSongItemData extends BaseObject {

    public String mSongId;
    public String mTitle;
    public String mAuthor;
    public String mAlbumId;
    public String mAlbumTitle;
    public String mTingUid;
    public String mLrcLink;
    public String mPicBig;
    public String mPicSmall;
    public String mArtistId;
    public String mSongCopyType;
}
