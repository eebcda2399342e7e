/*
 * Turns one album JSON object into an OfficialDiyListItemData. Five header strings are copied by
 * key, then the "list" array goes to ListParser, which uses a DiyalbumListItemSongDataParser for
 * each entry. The header keys match OfficialDiyListItemParser; only the song list is added.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialDiyAlbumParser extends Parser<OfficialDiyListItemData> {

    @Override
    public OfficialDiyListItemData parseInner(JSONObject data)
            throws ParserException {
        try {
            OfficialDiyListItemData informationItemData = new OfficialDiyListItemData();
            // optString gives an empty string for a missing key, so absent header fields arrive as
            // "" rather than null.
            informationItemData.mCreateTime = data.optString("createTime");
            informationItemData.mAlbumName = data.optString("name");
            informationItemData.mAlbumPic = data.optString("pic");
            informationItemData.mCode = data.optString("code");
            informationItemData.mDesc = data.optString("desc");

            JSONArray jArray = data.optJSONArray("list");

            informationItemData.setItems(new ListParser<>().parseJsonObjectArray(jArray,
                    new DiyalbumListItemSongDataParser()));

            return informationItemData;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from the nested list parse, ends the whole call; only the
            // caught exception's message is passed to ParserException.
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
