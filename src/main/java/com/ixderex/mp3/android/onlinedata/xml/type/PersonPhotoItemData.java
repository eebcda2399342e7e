package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One picture of a singer or an album.
 */
public class PersonPhotoItemData extends BaseObject {

    public String mAuthor;
    public String mPicUrl;
    /**
     * Width and height are strings; parse them before any arithmetic.
     */
    public String mWidth;
    public String mHeight;
}
