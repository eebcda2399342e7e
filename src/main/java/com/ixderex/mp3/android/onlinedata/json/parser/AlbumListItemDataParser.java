/*
 * Maps one album entry into AlbumListItemData, reading the album fields from the top level of the
 * given object rather than from a nested wrapper, along with optional error fields and an optional
 * "songlist" array parsed by AlbumListItemSongDataParser. AlbumListParser uses it for each element
 * of its "albumList" array. Failures inside are printed and rethrown as ParserException carrying
 * only the original message.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListItemDataParser extends Parser<AlbumListItemData> {

    @Override
    public AlbumListItemData parseInner(JSONObject object)
            throws ParserException {
        AlbumListItemData data = null;
        try {
            data = new AlbumListItemData();
            if (object.has("error_code")) {
                data.setErrorCode(object.optInt("error_code"));
            }
            if (object.has("error_msg")) {
                data.setErrorDescription(object.optString("error_msg"));
            }

            // optString yields an empty string for a missing key and the text form of a non-string
            // value, so a numeric songs_total of 12 is stored as "12".
            data.mAlbumId = object.optString("album_id");
            data.mTitle = object.optString("title");
            data.mAuthor = object.optString("author");
            data.mSongsTotal = object.optString("songs_total");
            data.mPublishTime = object.optString("publishtime");
            data.mPicSmall = object.optString("pic_small");
            data.mPicBig = object.optString("pic_big");
            data.mArtistTingUid = object.optString("artist_ting_uid");
            data.mInfo = object.optString("info");
            data.mPublishCompany = object.optString("publishcompany");
            
            //analysis songlist
            if (object.has("songlist")) {
                // has only proves that the key exists; if its value is not an array, arr is null
                // and is passed to ListParser as is.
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
