package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One official list, with its songs when they are asked for.
 */
public class OfficialDiyListItemData extends BaseObject {

    public String mCreateTime;
    public String mAlbumName;
    public String mAlbumPic;
    public String mCode;
    public String mDesc;

    /**
     * Null when the songs were not asked for or have not been set yet, so check it before
     * iterating.
     */
    public List<DiyalbumLisItemSongData> mItems;

    public void setItems(List<DiyalbumLisItemSongData> items) {
        mItems = items;
    }
}
