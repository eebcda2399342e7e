/*
 * One file entry held as Strings; bitrate, size and duration need parsing before they are compared
 * or added up.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One file of a song.
 */
public class SongUrlDetail extends BaseObject {

    public String mFileBitrate;
    public String mFileLink;
    public String mFileExt;
    public String mFileSize;
    public String mIsUditionUrl;
    public String mFileDuration;
}
