/*
 * Parses an artist radio channel reply. The top-level "error_code" is always read. Channel name,
 * artist id, avatar, count and song list come only from a nested "result" object. Songs go through
 * ListParser with RadioChannelSongDataParser, the same per-song parser RadioPublicChannelParser
 * uses.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioArtistChannelParser extends Parser<RadioArtistChannelData> {

    @Override
    public RadioArtistChannelData parseInner(JSONObject data)
            throws ParserException {
        try {
            RadioArtistChannelData radioArtistChannelData = new RadioArtistChannelData();
            // The error code is read before the null check, so an error reply with no "result"
            // still returns an object carrying just this code.
            radioArtistChannelData.mErrorCode = data.optString("error_code");

            JSONObject resultObject = data.optJSONObject("result");
            // Without "result", the remaining fields and items keep whatever the
            // RadioArtistChannelData constructor gave them.
            if (resultObject != null) {
                radioArtistChannelData.mChannelName = resultObject
                        .optString("channel");
                radioArtistChannelData.mArtistId = resultObject
                        .optString("artistid");
                radioArtistChannelData.mAvatar = resultObject.optString("avatar");
                radioArtistChannelData.mCount = resultObject.optString("count");

                JSONArray songArray = resultObject.optJSONArray("songlist");
                ListParser<RadioChannelSongData> songListParser = new ListParser<RadioChannelSongData>();
                radioArtistChannelData.setItems(songListParser
                        .parseJsonObjectArray(songArray,
                                new RadioChannelSongDataParser()));
            }
            return radioArtistChannelData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
