package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One category of the radio catalogue with its channels.
 */
public class RadioItemData extends BaseObject {

    public String mTitle;
    public String mCid;

    /**
     * Null until setItems; the given list of channels is kept, not copied.
     */
    public List<RadioChannelData> mItems;

    public void setItems(List<RadioChannelData> items) {
        mItems = items;
    }
}
