/*
 * Artist hit that SearchResultData carries in mArtistInfo; every field, counts included, stays the
 * String text the parser stored.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * The artist a search found.
 */
public class SearchResultArtist extends BaseObject {

    public String mArtistId;
    public String mTingUid;
    public String mName;
    public String mArea;
    public String mAlbumsTotal;
    public String mSongsTotal;
    public String mConpany;
    public String mAvatarMiddle;
    public String mAvatarSmall;
}
