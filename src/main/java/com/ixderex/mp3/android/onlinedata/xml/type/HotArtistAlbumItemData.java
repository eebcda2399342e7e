/*
 * Plain holder set through its public fields; counts and dates such as mSongsTotal and
 * mPublishTime are kept as Strings.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One album of an artist.
 */
public class HotArtistAlbumItemData extends BaseObject {

    public String mAlbumId;
    public String mTitle;
    public String mAuthor;
    public String mSongsTotal;
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mArtistTingUid;
}
