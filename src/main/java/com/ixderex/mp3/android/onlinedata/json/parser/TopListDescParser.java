/*
 * Turns a chart-description JSON object into TopListDescData by handing its "list" array to
 * ListParser, which uses a TopListDescItemParser for each element. Any exception in that work is
 * printed and rethrown as a ParserException that carries only its message.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the chart descriptions: the "list" array, each element parsed by TopListDescItemParser.
 */
public class TopListDescParser extends Parser<TopListDescData> {

    @Override
    public TopListDescData parseInner(JSONObject object)
            throws ParserException {
        TopListDescData data = null;
        try {
            data = new TopListDescData();
            // optJSONArray gives null when "list" is absent or not an array; that null goes to
            // ListParser as it is.
            JSONArray jsonArray = object.optJSONArray("list");
            data.setItems(new ListParser<TopListDescItemData>()
                    .parseJsonObjectArray(jsonArray, new TopListDescItemParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
