/*
 * Wraps the list of TopListDescItemData entries; mItems stays null until setItems stores the given
 * list reference.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * The chart descriptions.
 */
public class TopListDescData extends BaseObject {

    public List<TopListDescItemData> mItems;

    public void setItems(List<TopListDescItemData> items) {
        mItems = items;
    }
}
