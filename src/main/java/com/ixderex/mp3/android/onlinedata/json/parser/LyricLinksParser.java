/*
 * Converts a lyric search response into LyricLinksData: the query text, paging totals from an
 * optional "pages" object, and the "lrcys_list" array parsed element by element with
 * LyricLinkParser. Exceptions are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricLinksParser extends Parser<LyricLinksData> {

    @Override
    public LyricLinksData parseInner(JSONObject object)
            throws ParserException {
        LyricLinksData data = null;
        try {
            data = new LyricLinksData();
            data.mQuery = object.optString("query");
            JSONObject obj = object.optJSONObject("pages");
            // Without a "pages" object, mTotal and mRnNum are never assigned here and keep their
            // initial values instead of becoming empty strings.
            if (obj != null) {
                data.mTotal = obj.optString("total");
                data.mRnNum = obj.optString("rn_num");
            }
            // A missing or non-array list gives null, which is passed to ListParser unchanged.
            JSONArray jsonArray = object.optJSONArray("lrcys_list");
            data.setItems(new ListParser<LyricLink>()
                    .parseJsonObjectArray(jsonArray, new LyricLinkParser()));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
