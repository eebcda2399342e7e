/*
 * A flat holder of one channel's text fields, filled by a parser; it has no list and no behaviour.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One radio channel of the catalogue.
 */
public class RadioChannelData extends BaseObject {

    public String mName;
    public String mChannelId;
    public String mThumb;
    public String mArtistId;
    public String mAvatar;
}
