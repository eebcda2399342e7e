/*
 * Copies one top-list bill object into a TopListItemData: its id, name, and the "in_cata" and
 * "is_artist" values, all as raw strings.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class TopListBillItemParser extends Parser<TopListItemData> {

    @Override
    public TopListItemData parseInner(JSONObject data) throws ParserException {
        try {
            TopListItemData item = new TopListItemData();
            item.mBillId = data.optString("bill_id");
            item.mName = data.optString("name");
            item.mInCata = data.optString("in_cata");
            // "is_artist" is stored as the text sent, not as a boolean, so callers compare
            // strings; a missing key gives "".
            item.mIsArtist = data.optString("is_artist");
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }

    }

}
