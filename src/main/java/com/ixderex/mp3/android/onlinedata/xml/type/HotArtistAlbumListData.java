/*
 * Holds a count as text in mNum and the albums given to setItems; both start null, and the list
 * reference is stored as passed.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of an artist's albums.
 */
public class HotArtistAlbumListData extends BaseObject {

    public String mNum;

    public List<HotArtistAlbumItemData> mItems;

    public void setItems(List<HotArtistAlbumItemData> items) {
        mItems = items;
    }
}
