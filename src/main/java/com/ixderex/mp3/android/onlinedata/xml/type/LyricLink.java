/*
 * Holds the song, singer and lyric link of a hit as three Strings.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One lyric search hit.
 */
public class LyricLink extends BaseObject {

    public String mSong;
    public String mSinger;
    public String mLyricLink;
}
