/*
 * Reads one element of the "result" array into HDSongItemData, mapping "title" to song_title and
 * "author" to artist, while the id and album keys keep their names. Missing keys become empty
 * strings through optString; any exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HDSongListItemPaser extends Parser<HDSongItemData> {

    @Override
    public HDSongItemData parseInner(JSONObject object)
            throws ParserException {
        HDSongItemData data = null;
        try {
            data = new HDSongItemData();
            data.song_id = object.optString("song_id");
            data.song_title = object.optString("title");
            data.artist_id = object.optString("artist_id");
            data.artist = object.optString("author");
            data.album_id = object.optString("album_id");
            data.album_title = object.optString("album_title");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
