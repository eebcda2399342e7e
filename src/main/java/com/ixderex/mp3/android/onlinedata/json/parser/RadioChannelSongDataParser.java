/*
 * Maps one song object from a radio channel's song list to a RadioChannelSongData.
 * RadioArtistChannelParser and RadioPublicChannelParser both hand each "songlist" element here, so
 * a key change affects both.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * channel song parser.
 */
public class RadioChannelSongDataParser extends Parser<RadioChannelSongData> {

    @Override
    public RadioChannelSongData parseInner(JSONObject data) throws ParserException {
        try {
            RadioChannelSongData radioChannelSongData = new RadioChannelSongData();
            radioChannelSongData.mSongId = data.optString("songid");
            radioChannelSongData.mSongTitle = data.optString("title");
            radioChannelSongData.mArtist = data.optString("artist");
            radioChannelSongData.mThumb = data.optString("thumb");
            // The copy type is stored exactly as sent under "copy_type", unchecked, and is empty
            // when the key is missing.
            radioChannelSongData.mSongCopyType = data.optString("copy_type");
            return radioChannelSongData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
