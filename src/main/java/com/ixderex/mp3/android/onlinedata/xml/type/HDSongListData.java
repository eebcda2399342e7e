/*
 * Wraps the song list, which stays null until setItems stores the given list without copying it.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * The high-quality song list.
 */
public class HDSongListData extends BaseObject {

    public List<HDSongItemData> mItems;

    public void setItems(List<HDSongItemData> items) {
        mItems = items;
    }
}
