/*
 * Builds a SongDetail from a song reply: the optional "songurl" object supplies SongUrlDetail
 * entries via SongUrlParser, and the required "songinfo" object supplies the remaining fields.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SongDetailParser extends Parser<SongDetail> {

    @Override
    public SongDetail parseInner(JSONObject data) throws ParserException {
        SongDetail detail;
        try {
            detail = new SongDetail();
            // Both has and isNull are checked, so a missing key or an explicit null skips the URL
            // list and leaves items unset.
            if (data.has("songurl")) {
                if(!data.isNull("songurl")){
                    // A non-object "songurl" makes this null, so the next call throws and the
                    // parse fails.
                    JSONObject songurl = data.optJSONObject("songurl");
                    JSONArray listArray = songurl.optJSONArray("url");
                    ListParser<SongUrlDetail> songListParser = new ListParser<SongUrlDetail>();
                    ArrayList<SongUrlDetail> songsItems = songListParser.parseJsonObjectArray(listArray,
                            new SongUrlParser());
                    detail.setItems(songsItems);
                }
            }

            // Unlike the opt methods, getJSONObject throws when "songinfo" is missing, so such a
            // reply fails even if its URLs were already parsed.
            JSONObject songInfo = data.getJSONObject("songinfo");
            detail.mSongId = songInfo.optString("song_id");
            detail.mPicBig = songInfo.optString("pic_big");
            detail.mPicSmall = songInfo.optString("pic_small");
            detail.mLrcLink = songInfo.optString("lrclink");
            detail.mTitle = songInfo.optString("title");
            detail.mAuthor = songInfo.optString("author");
            detail.mAlbumTitle = songInfo.optString("album_title");
            return detail;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
