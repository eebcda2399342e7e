package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of a song search; the artist and album it found come with the first page.
 */
public class SearchResultData extends BaseObject {

    public String mQuery;
    public String mRsWords;
    public String mTotalCount;
    /**
     * Filled with the first page of a search, so check these for null on any other page.
     */
    public SearchResultArtist mArtistInfo;
    public SearchResultAlbum mAlbumInfo;

    /**
     * Unlike the other list types this has no setter; it is assigned directly.
     */
    public List<SearchResultSong> mItems;
}
