/*
 * Wraps the "result" array of a response into HDSongListData, handing each element to
 * HDSongListItemPaser through ListParser. Nothing else in the object is read, and failures are
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class HDSongListParser extends Parser<HDSongListData> {

    @Override
    public HDSongListData parseInner(JSONObject object)
            throws ParserException {
        HDSongListData listData = null;
        try {
            listData = new HDSongListData();
            // A missing or non-array "result" gives null here, which is passed on to ListParser as
            // is.
            JSONArray jsonArray = object.optJSONArray("result");
            listData.setItems(new ListParser<HDSongItemData>()
                    .parseJsonObjectArray(jsonArray, new HDSongListItemPaser()));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        
        return listData;
    }

}
