/*
 * Plain holder for one song entry, which both channel types collect in their mItems lists; all
 * values stay Strings.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One song of a radio channel.
 */
public class RadioChannelSongData extends BaseObject {

    public String mSongId;
    public String mSongTitle;
    public String mArtist;
    public String mThumb;
    public String mSongCopyType;
}
