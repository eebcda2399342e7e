/*
 * Top of the radio catalogue tree: it holds RadioItemData categories, and each of those holds
 * RadioChannelData entries.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * The radio catalogue.
 */
public class RadioListData extends BaseObject {

    public String mErrorCode;

    public List<RadioItemData> mItems;

    public void setItems(List<RadioItemData> items) {
        mItems = items;
    }
}
