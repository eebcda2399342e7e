/*
 * Three String fields, id, content and type, named without the m prefix that the sibling types
 * use.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One chart description.
 */
public class TopListDescItemData extends BaseObject {

    public String id;
    public String content;
    public String type;
}
