/*
 * Keeps the total count as text in mTotalCount and the lists given to setItems; both start out
 * null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * One page of official lists.
 */
public class OfficialDiyListData extends BaseObject {

    public String mTotalCount;

    public List<OfficialDiyListItemData> mItems;

    public void setItems(List<OfficialDiyListItemData> items) {
        mItems = items;
    }
}
