/*
 * Produces HotArtistListData from an artist list response, keeping "nums" as text and parsing each
 * element of the "artist" array with HotArtistItemDataParser through ListParser. Exceptions are
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistListParser extends Parser<HotArtistListData> {

    @Override
    public HotArtistListData parseInner(JSONObject object)
            throws ParserException {
        HotArtistListData data = null;
        try {
            data = new HotArtistListData();
            data.mNum = object.optString("nums");
            // If "artist" is missing or is not an array, null is passed to ListParser; mNum is
            // still set, to an empty string when "nums" is absent.
            JSONArray jsonArray = object.optJSONArray("artist");
            data.setItems(new ListParser<HotArtistItemData>()
                    .parseJsonObjectArray(jsonArray, new HotArtistItemDataParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        
        return data;
    }

}
