/*
 * Builds NewSongListData from the "song_list" array, parsing each element with
 * NewSongItemDataParser through ListParser; no other field of the response is read. Exceptions are
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSongListParser extends Parser<NewSongListData> {

    @Override
    public NewSongListData parseInner(JSONObject object)
            throws ParserException {
        NewSongListData data = null;
        try {
            data = new NewSongListData();
            // A missing or non-array "song_list" yields null, which is passed to ListParser
            // unchanged.
            JSONArray jsonArray = object.optJSONArray("song_list");
            data.setItems(new ListParser<NewSongItemData>()
                    .parseJsonObjectArray(jsonArray, new NewSongItemDataParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
