/*
 * Maps one artist entry into HotArtistItemData: identifiers, name, song and album totals, and four
 * avatar image sizes, nine string fields read with optString. HotArtistListParser calls it for
 * each element of the "artist" array; any exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistItemDataParser extends Parser<HotArtistItemData> {

    @Override
    public HotArtistItemData parseInner(JSONObject object)
            throws ParserException {
        HotArtistItemData data = null;
        try {
            data = new HotArtistItemData();
            data.mTingUid = object.optString("ting_uid");
            data.mName = object.optString("name");
            data.mSongsTotal = object.optString("songs_total");
            // The JSON key is the plural "albums_total" while the songs key is "songs_total"; both
            // are copied as text.
            data.mAlbumTotal = object.optString("albums_total");
            data.mAvatarBig = object.optString("avatar_big");
            data.mAvatarMiddle = object.optString("avatar_middle");
            data.mAvatarSmall = object.optString("avatar_small");
            data.mAvatarMini = object.optString("avatar_mini");
            data.mArtistId = object.optString("artist_id");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
