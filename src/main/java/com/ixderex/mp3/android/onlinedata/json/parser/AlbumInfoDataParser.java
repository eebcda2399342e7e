/*
 * Builds one AlbumListItemData from a response that can hold an error code and message, album
 * details nested under an "albumInfo" object, and a "songlist" array. Each song entry goes to
 * AlbumListItemSongDataParser through ListParser, and the resulting list is stored as the album's
 * items. Any exception raised while the object is filled is printed and rethrown as a
 * ParserException, so callers get either a populated object or that exception.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumInfoDataParser extends Parser<AlbumListItemData> {

    @Override
    public AlbumListItemData parseInner(JSONObject object)
            throws ParserException {
        AlbumListItemData data = null;
        try {
            data = new AlbumListItemData();
            // The error fields are set only when their keys are present; optInt gives 0 when the
            // value cannot be read as a number, for example "error_code":"abc".
            if (object.has("error_code")) {
                data.setErrorCode(object.optInt("error_code"));
            }
            
            if (object.has("error_msg")) {
                data.setErrorDescription(object.optString("error_msg"));
            }
            JSONObject obj = object.optJSONObject("albumInfo");
            // optJSONObject returns null when "albumInfo" is missing or is not an object; the
            // album fields then keep whatever the new object starts with, while the error fields
            // and the songs are still read.
            if (obj != null) {
                data.mAlbumId = obj.optString("album_id");
                data.mTitle = obj.optString("title");
                data.mAuthor = obj.optString("author");
                data.mSongsTotal = obj.optString("songs_total");
                data.mPublishTime = obj.optString("publishtime");
                data.mPicSmall = obj.optString("pic_small");
                data.mPicBig = obj.optString("pic_big");
                data.mArtistTingUid = obj.optString("artist_ting_uid");
                data.mInfo = obj.optString("info");
                data.mPublishCompany = obj.optString("publishcompany");
            }
            if (object.has("songlist")) {
                JSONArray arr = object.optJSONArray("songlist");
                data.setItems(new ListParser<AlbumListItemSongData>()
                        .parseJsonObjectArray(arr, new AlbumListItemSongDataParser()));
                
            } 
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
