/*
 * Artist detail holder whose fields all stay Strings as parsed; counts such as mAlbumsTotal and
 * mSongsTotal, and mSingerBirth, need converting by the reader, and fields the parser does not set
 * stay null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * An artist's details.
 */
public class SingerDetails extends BaseObject {

    public String mTingUid;
    public String mName;
    public String mArea;
    public String mCountry;
    public String mCompany;
    public String mImageMiddle;
    public String mImageSmall;
    public String mAlbumsTotal;
    public String mSongsTotal;
    public String mSingerStar;
    public String mSingerBirth;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;
}
