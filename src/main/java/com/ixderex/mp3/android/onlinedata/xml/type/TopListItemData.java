/*
 * All four fields are Strings, mIsArtist included, so any test on them compares text rather than a
 * boolean.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One entry of a chart.
 */
public class TopListItemData extends BaseObject {

    public String mBillId;
    public String mName;
    public String mInCata;
    public String mIsArtist;
}
