/*
 * Carries the photo entries of one reply; setItems keeps the caller's list itself, so later
 * changes to that list show here.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.List;

/**
 * Pictures found for a query.
 */
public class PersonPhotoListItemData extends BaseObject {

    public List<PersonPhotoItemData> mItems;

    public void setItems(List<PersonPhotoItemData> items) {
        mItems = items;
    }
}
