/*
 * One song hit, collected in SearchResultData.mItems; mAlbumId and mAlbumTitle tie it to its
 * album.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One song a search found.
 */
public class SearchResultSong extends BaseObject {

    public String mSongId;
    public String mTitle;
    public String mAuthor;
    public String mAlbumId;
    public String mAlbumTitle;
    public String mLrcLink;
    public String mSongCopyType;
}
