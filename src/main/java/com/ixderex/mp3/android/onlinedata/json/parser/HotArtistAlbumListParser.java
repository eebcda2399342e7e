/*
 * Builds HotArtistAlbumListData from an artist album response: "albumnums" is kept as the count
 * text, and each element of the lowercase "albumlist" array goes through
 * HotArtistAlbumItemDataParser. Errors are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistAlbumListParser extends
        Parser<HotArtistAlbumListData> {

    @Override
    public HotArtistAlbumListData parseInner(JSONObject object)
            throws ParserException {
        HotArtistAlbumListData data = null;
        try {
            data = new HotArtistAlbumListData();
            data.mNum = object.optString("albumnums");
            // The key here is "albumlist", unlike "albumList" in AlbumListParser; JSON keys are
            // case sensitive, so the two are not interchangeable.
            JSONArray jsonArray = object.optJSONArray("albumlist");
            data.setItems(new ListParser<HotArtistAlbumItemData>()
                    .parseJsonObjectArray(jsonArray, new HotArtistAlbumItemDataParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
