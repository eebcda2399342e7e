/*
 * Finds the "list" array of new albums, which may sit at the top level or under up to three
 * wrapper objects, and parses each element with NewAlbumItemDataParser into NewAlbumListData. Any
 * exception, including the JSONException getJSONObject throws when a wrapper is not an object, is
 * printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAlbumListParser extends Parser<NewAlbumListData> {

    @Override
    public NewAlbumListData parseInner(JSONObject object)
            throws ParserException {
        NewAlbumListData data = null;
        try {
            data = new NewAlbumListData();
            JSONArray jsonArray;
            // the list may be wrapped in several optional layers
            JSONObject body = object;
            // Each wrapper is checked against the current body in turn, so order matters:
            // {"plaze_album_list":{"RM":{"album_list":{"list":[...]}}}} descends three levels,
            // while {"album_list":{"RM":{...}}} skips the RM step and looks for "list" directly
            // inside album_list.
            if (body.has("plaze_album_list"))
                body = body.getJSONObject("plaze_album_list");
            if (body.has("RM"))
                body = body.getJSONObject("RM");
            if (body.has("album_list"))
                body = body.getJSONObject("album_list");
            jsonArray = body.optJSONArray("list");
            data.setItems(new ListParser<NewAlbumItemData>()
                    .parseJsonObjectArray(jsonArray, new NewAlbumItemDataParser()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
