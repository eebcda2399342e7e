/*
 * Parses one catalog entry of the radio list: its title and id, plus each element of "channellist"
 * turned into a RadioChannelData by RadioChannelDataParser. RadioListParser calls it once per
 * "catalog" element, making it the middle level of a three-level parse.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioCatalogItemParser extends Parser<RadioItemData> {

    @Override
    public RadioItemData parseInner(JSONObject data) throws ParserException {
        try {
            RadioItemData radioItemData = new RadioItemData();
            radioItemData.mTitle = data.optString("title");
            // The id is kept as the string found under "cid"; a missing key gives "".
            radioItemData.mCid = data.optString("cid");
            JSONArray channelArray = data.optJSONArray("channellist");
            ListParser<RadioChannelData> channelListParser = new ListParser<RadioChannelData>();
            radioItemData.setItems(channelListParser.parseJsonObjectArray(
                    channelArray, new RadioChannelDataParser()));
            return radioItemData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
