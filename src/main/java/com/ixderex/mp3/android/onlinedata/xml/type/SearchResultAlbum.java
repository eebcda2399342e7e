/*
 * One album hit held entirely as Strings, so mSongsTotal and mPulishTime need converting before
 * any number or date use.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * The album a search found.
 */
public class SearchResultAlbum extends BaseObject {

    public String mAlbumId;
    public String mArtistId;
    public String mAuthor;
    public String mTitle;
    public String mSongsTotal;
    public String mPulishTime;
    public String mPicSmall;
    public String mPicBig;
}
