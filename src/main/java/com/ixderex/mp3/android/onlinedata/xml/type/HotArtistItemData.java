/*
 * Plain holder for an artist; totals and ids are Strings, and four avatar fields keep separate
 * picture links, from big down to mini.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One artist of the hot artist list.
 */
public class HotArtistItemData extends BaseObject {

    public String mTingUid;
    public String mName;
    public String mSongsTotal;
    public String mAlbumTotal;
    public String mAvatarBig;
    public String mAvatarMiddle;
    public String mAvatarSmall;
    public String mAvatarMini;
    public String mArtistId;
}
