/*
 * Builds HotArtistSongListData by keeping "songnums" as text and parsing each element of
 * "songlist" with HotArtistSongItemDataParser through ListParser. Exceptions are printed and
 * rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistSongListParser extends Parser<HotArtistSongListData> {

    @Override
    public HotArtistSongListData parseInner(JSONObject object)
            throws ParserException {
        HotArtistSongListData data = null;
        try {
            data = new HotArtistSongListData();
            // Stored as a string: a numeric 25 becomes "25" and a missing key gives an empty
            // string, so a caller that needs a count must convert it.
            data.mSongNums = object.optString("songnums");
            JSONArray jsonArray = object.optJSONArray("songlist");
            data.setItems(new ListParser<HotArtistSongItemData>()
                    .parseJsonObjectArray(jsonArray, new HotArtistSongItemDataParser()));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
