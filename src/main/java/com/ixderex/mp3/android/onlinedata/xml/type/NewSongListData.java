/*
 * Wraps the new songs; mItems stays null until setItems stores the passed list itself.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * The new song list.
 */
public class NewSongListData extends BaseObject {

    public List<NewSongItemData> mItems;

    public void setItems(List<NewSongItemData> items) {
        mItems = items;
    }
}
