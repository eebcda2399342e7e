/*
 * Turns an album list response into AlbumListData: the "nums" value is kept as text, and each
 * element of the "albumList" array is parsed by AlbumListItemDataParser through ListParser.
 * Exceptions are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListParser extends Parser<AlbumListData> {

    @Override
    public AlbumListData parseInner(JSONObject object)
            throws ParserException {
        AlbumListData data = null;
        try {
            data = new AlbumListData();
            data.mNum = object.optString("nums");
            // optJSONArray returns null when "albumList" is absent or is not an array, and that
            // null is handed to ListParser unchanged.
            JSONArray jsonArray = object.optJSONArray("albumList");
            data.setItems(new ListParser<AlbumListItemData>()
                    .parseJsonObjectArray(jsonArray, new AlbumListItemDataParser()));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
