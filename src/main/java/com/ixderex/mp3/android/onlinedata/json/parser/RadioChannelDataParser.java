/*
 * Copies the five string fields of one radio channel object; RadioCatalogItemParser uses it for
 * each element of a catalog's "channellist", and it reads no nested data.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * Radio Channel Parser
 */
public class RadioChannelDataParser extends Parser<RadioChannelData> {

    @Override
    public RadioChannelData parseInner(JSONObject data) throws ParserException {
        try {
            RadioChannelData radioChannelData = new RadioChannelData();
            radioChannelData.mName = data.optString("name");
            // A missing key never throws here: optString returns "" and the field is still set.
            radioChannelData.mChannelId = data.optString("channelid");
            radioChannelData.mThumb = data.optString("thumb");
            radioChannelData.mArtistId = data.optString("artistid");
            radioChannelData.mAvatar = data.optString("avatar");
            return radioChannelData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
