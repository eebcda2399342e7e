/*
 * Copies one song of an artist's "songlist" into HotArtistSongItemData, nine string fields read
 * with optString so absent keys become empty strings. HotArtistSongListParser calls it for each
 * array element through ListParser; any exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistSongItemDataParser extends Parser<HotArtistSongItemData> {

    @Override
    public HotArtistSongItemData parseInner(JSONObject object)
            throws ParserException {
        // Because the catch block always throws, a call either returns a filled object or raises
        // ParserException, and never returns null.
        HotArtistSongItemData data = null;
        try {
            data = new HotArtistSongItemData();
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
