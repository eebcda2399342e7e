package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of a chart; mType is the chart asked for.
 */
public class TopListSongsData extends BaseObject {

    /**
     * Copied from the parser's type at parse time, not read from the reply.
     */
    public String mType;

    public List<TopListItemData> mItems;

    public void setItems(List<TopListItemData> items) {
        mItems = items;
    }
}
