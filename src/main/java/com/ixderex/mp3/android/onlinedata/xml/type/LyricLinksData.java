/*
 * Keeps the query, total and mRnNum as text, plus the hits set by setItems, which getItems returns
 * as the same list.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * Lyric search hits.
 */
public class LyricLinksData extends BaseObject {

    public String mQuery;
    public String mTotal;
    public String mRnNum;

    public List<LyricLink> mItems;

    public void setItems(List<LyricLink> items) {
        mItems = items;
    }

    public List<LyricLink> getItems() {
        return mItems;
    }
}
