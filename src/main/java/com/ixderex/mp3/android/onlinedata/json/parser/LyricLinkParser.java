/*
 * Reads one lyric search hit into LyricLink: the song and singer names and the lyric file link
 * from "lrclink", all through optString so missing keys give empty strings. LyricLinksParser calls
 * it for each element of "lrcys_list"; any exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class LyricLinkParser extends Parser<LyricLink> {

    @Override
    public LyricLink parseInner(JSONObject object)
            throws ParserException {
        LyricLink data = null;
        try {
            data = new LyricLink();
            data.mSong = object.optString("song");
            data.mSinger = object.optString("singer");
            data.mLyricLink = object.optString("lrclink");
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
        return data;
    }

}
