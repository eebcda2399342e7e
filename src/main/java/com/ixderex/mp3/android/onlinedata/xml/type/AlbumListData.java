/*
 * Carries a count kept as text and the albums set by setItems; both stay null until something
 * fills them.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of recommended albums.
 */
public class AlbumListData extends BaseObject {

    public String mNum;

    public List<AlbumListItemData> mItems;

    public void setItems(List<AlbumListItemData> items) {
        mItems = items;
    }
}
