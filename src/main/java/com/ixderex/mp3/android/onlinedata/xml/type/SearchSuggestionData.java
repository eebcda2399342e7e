/*
 * Collects suggestions one at a time: mItems starts empty and addItem appends in call order,
 * keeping duplicates, so readers see an empty list rather than null.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;

/**
 * The suggested queries for a search text.
 */
public class SearchSuggestionData extends BaseObject {

    public ArrayList<String> mItems = new ArrayList<String>();

    public void addItem(String item) {
        mItems.add(item);
    }
}
