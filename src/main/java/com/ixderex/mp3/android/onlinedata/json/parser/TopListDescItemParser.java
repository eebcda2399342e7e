/*
 * Reads one description entry of a top list, copying "id", "content" and "type" as strings into
 * the public fields of TopListDescItemData.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class TopListDescItemParser extends Parser<TopListDescItemData>{

    @Override
    public TopListDescItemData parseInner(JSONObject data)
            throws ParserException {
        try {
            TopListDescItemData descItemData = new TopListDescItemData();
            descItemData.id = data.optString("id");
            descItemData.content = data.optString("content");
            // "type" is kept as text and is not checked against any set of values; missing keys
            // give "" rather than an exception.
            descItemData.type = data.optString("type");
            return descItemData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
