/*
 * Builds the album list page: each element of "albumList" goes through ListParser with
 * OfficialDiyListItemParser, which fills only header fields, and the page's "total" is stored
 * alongside.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialDiyListParser extends Parser<OfficialDiyListData> {

    @Override
    public OfficialDiyListData parseInner(JSONObject data)
            throws ParserException {
        try {
            OfficialDiyListData informationListData = new OfficialDiyListData();
            JSONArray jArray = data.optJSONArray("albumList");

            ListParser<OfficialDiyListItemData> listParser = new ListParser<OfficialDiyListItemData>();

            // Items are parsed first; if the array parse throws, the total is never read and the
            // call ends in ParserException.
            informationListData.setItems(listParser.parseJsonObjectArray(jArray,
                    new OfficialDiyListItemParser()));
            // The total is kept as the raw string, so callers convert it themselves; a missing key
            // gives "".
            informationListData.mTotalCount = data.optString("total");

            return informationListData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
