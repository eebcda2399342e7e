/*
 * Wraps the new albums; mItems is null until setItems stores the passed list itself.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * The new album list.
 */
public class NewAlbumListData extends BaseObject {

    public List<NewAlbumItemData> mItems;

    public void setItems(List<NewAlbumItemData> items) {
        mItems = items;
    }
}
