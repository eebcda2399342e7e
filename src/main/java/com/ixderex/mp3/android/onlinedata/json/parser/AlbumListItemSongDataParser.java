/*
 * Copies the fields of one song entry of an album's "songlist" into AlbumListItemSongData, reading
 * each value with optString so a missing key becomes an empty string rather than an error. The
 * album parsers call it once per array element through ListParser, and any exception is printed
 * and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class AlbumListItemSongDataParser extends Parser<AlbumListItemSongData> {

    @Override
    public AlbumListItemSongData parseInner(JSONObject object)
            throws ParserException {
        // The catch block always throws, so this null initial value is never returned.
        AlbumListItemSongData data = null;
        try {
            data = new AlbumListItemSongData();
            data.mSongId = object.optString("song_id");
            data.mTitle = object.optString("title");
            data.mTingUid = object.optString("ting_uid");
            data.mAuthor = object.optString("author");
            data.mAlbumId = object.optString("album_id");
            data.mAlbumTitle = object.optString("album_title");
            data.mPicBig = object.optString("pic_big");
            data.mPicSmall = object.optString("pic_small");
            data.mSongCopyType = object.optString("copy_type");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
