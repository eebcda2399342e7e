/*
 * Parses a public radio channel reply. "error_code" comes from the top level; channel name, id and
 * "songlist" come from a nested "channelinfo" object. Each song is parsed by
 * RadioChannelSongDataParser through ListParser.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioPublicChannelParser extends Parser<RadioPublicChannelData> {

    @Override
    public RadioPublicChannelData parseInner(JSONObject data) throws ParserException {
        try {
            RadioPublicChannelData radioPublicChannelData = new RadioPublicChannelData();
            radioPublicChannelData.mErrorCode = data.optString("error_code");

            // optJSONObject returns null when "channelinfo" is missing or not an object, and then
            // only the error code is filled in, so an error reply parses without throwing.
            JSONObject channelInfo = data.optJSONObject("channelinfo");
            if (channelInfo != null) {
                radioPublicChannelData.mChannelName = channelInfo.optString("channel");
                radioPublicChannelData.mChannelId = channelInfo.optString("channelid");

                JSONArray songArray = channelInfo.optJSONArray("songlist");
                ListParser<RadioChannelSongData> songListParser = new ListParser<RadioChannelSongData>();
                // The song list reuses the per-song parser of artist channels, so both channel
                // types yield the same song data shape.
                radioPublicChannelData.setItems(songListParser.parseJsonObjectArray(songArray,
                        new RadioChannelSongDataParser()));
            }
            return radioPublicChannelData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
