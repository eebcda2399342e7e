/*
 * Top of the radio list parse: stores "error_code", then hands each "catalog" element to
 * RadioCatalogItemParser, which in turn parses its channels with RadioChannelDataParser.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Radio List Parser
 */
public class RadioListParser extends Parser<RadioListData> {

    @Override
    public RadioListData parseInner(JSONObject data) throws ParserException {
        try {
            RadioListData radioListData = new RadioListData();
            // The error code is stored whether or not "catalog" is present, but a failure while
            // parsing the catalog still discards it along with the rest of the result.
            radioListData.mErrorCode = data.optString("error_code");
            JSONArray catalogArray = data.optJSONArray("catalog");
            ListParser<RadioItemData> catalogListParser = new ListParser<RadioItemData>();
            radioListData.setItems(catalogListParser.parseJsonObjectArray(catalogArray,
                    new RadioCatalogItemParser()));

            return radioListData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
