package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one page of a chart: the "song_list" array, each element parsed by TopListBillItemParser.
 * The chart type set before parsing is kept in the result.
 */
public class TopListSongParser extends Parser<TopListSongsData> {

    /**
     * Copied into every result, so it must be set before parseInner runs or mType stays null. One
     * instance holds one chart type at a time.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public TopListSongsData parseInner(JSONObject object)
            throws ParserException {
        TopListSongsData data = null;
        try {
            data = new TopListSongsData();
            data.mType = type;
            // optJSONArray gives null instead of throwing when "song_list" is absent or is not an
            // array.
            JSONArray jsonArray = object.optJSONArray("song_list");
            data.setItems(new ListParser<TopListItemData>()
                    .parseJsonObjectArray(jsonArray, new TopListBillItemParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
