/*
 * Copies one new-album entry into NewAlbumItemData, nine string fields that include both artist_id
 * and artist_ting_uid, each read through optString so absent keys become empty strings.
 * NewAlbumListParser applies it to every element of the unwrapped "list" array; any exception is
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class NewAlbumItemDataParser extends Parser<NewAlbumItemData> {

    @Override
    public NewAlbumItemData parseInner(JSONObject object)
            throws ParserException {
        NewAlbumItemData data = null;
        try {
            data = new NewAlbumItemData();
            data.mAlbumId = object.optString("album_id");
            data.mArtistId = object.optString("artist_id");
            data.mAuthor = object.optString("author");
            data.mTitle = object.optString("title");
            data.mSongsTotal = object.optString("songs_total");
            // publishtime is copied as raw text, with no date parsing.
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
