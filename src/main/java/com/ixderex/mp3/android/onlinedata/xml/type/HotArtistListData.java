/*
 * Keeps the count in mNum as text and the artists handed to setItems; both stay null until set.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of hot artists.
 */
public class HotArtistListData extends BaseObject {

    public String mNum;

    public List<HotArtistItemData> mItems;

    public void setItems(List<HotArtistItemData> items) {
        mItems = items;
    }
}
