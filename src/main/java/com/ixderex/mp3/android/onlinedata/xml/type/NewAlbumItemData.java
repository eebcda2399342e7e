/*
 * Plain holder set through its public fields; besides the album's ids and pictures it keeps
 * mArtistId, and every value is a String.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One new album.
 */
public class NewAlbumItemData extends BaseObject {

    public String mAlbumId;
    public String mArtistId;
    public String mAuthor;
    public String mTitle;
    public String mSongsTotal;
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mArtistTingUid;
}
