/*
 * Plain holder for a song's details, set directly through its public fields. All twenty fields are
 * Strings, so durations, numbers and dates stay as text, and each starts out null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One song of an official list.
 */
public class DiyalbumLisItemSongData extends BaseObject {

    public String mSongId;
    public String mTitle;
    public String mTingUid;
    public String mAuthor;
    public String mAlbumId;
    public String mAlbumTitle;
    public String mLanguage;
    public String mPicBig;
    public String mPicSmall;
    public String mCountry;
    public String mCompose;
    public String mSongWriting;
    public String mArea;
    public String mPublishTime;
    public String mFileDuration;
    public String mAlbumNo;
    public String mLrcLink;
    public String mVersion;
    public String mSongDesc;
    public String mSongCopyType;
}
