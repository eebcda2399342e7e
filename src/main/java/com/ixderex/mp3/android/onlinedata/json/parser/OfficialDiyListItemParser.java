/*
 * Reads the five header fields of one album entry into an OfficialDiyListItemData and leaves its
 * song items unset; OfficialDiyListParser applies it to every element of "albumList".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class OfficialDiyListItemParser extends
        Parser<OfficialDiyListItemData> {

    @Override
    public OfficialDiyListItemData parseInner(JSONObject data)
            throws ParserException {
        try {
            OfficialDiyListItemData informationItemData = new OfficialDiyListItemData();
            // Each field is copied as a string via optString, so a missing key gives "" and no
            // value, such as the create time, is converted here.
            informationItemData.mCreateTime = data.optString("createTime");
            informationItemData.mAlbumName = data.optString("name");
            informationItemData.mAlbumPic = data.optString("pic");
            informationItemData.mCode = data.optString("code");
            informationItemData.mDesc = data.optString("desc");

            return informationItemData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
