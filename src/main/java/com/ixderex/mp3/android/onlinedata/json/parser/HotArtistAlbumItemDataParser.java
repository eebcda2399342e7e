/*
 * Copies one album entry of an artist's "albumlist" into HotArtistAlbumItemData, eight string
 * fields in all, each through optString so an absent key yields an empty string.
 * HotArtistAlbumListParser applies it to each array element through ListParser; any exception is
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistAlbumItemDataParser extends Parser<HotArtistAlbumItemData> {

    @Override
    public HotArtistAlbumItemData parseInner(JSONObject object)
            throws ParserException {
        HotArtistAlbumItemData data = null;
        try {
            data = new HotArtistAlbumItemData();
            data.mAlbumId = object.optString("album_id");
            data.mTitle = object.optString("title");
            data.mAuthor = object.optString("author");
            // songs_total is stored as text; for example, 10 becomes "10".
            data.mSongsTotal = object.optString("songs_total");
            data.mPublishTime = object.optString("publishtime");
            data.mPicSmall = object.optString("pic_small");
            data.mPicBig = object.optString("pic_big");
            data.mArtistTingUid = object.optString("artist_ting_uid");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
