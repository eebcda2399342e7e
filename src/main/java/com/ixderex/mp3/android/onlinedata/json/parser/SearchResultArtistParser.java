/*
 * Copies the artist block of a search reply into a SearchResultArtist as plain strings;
 * SearchResultDataParser calls it through parse when "artist" is present and songOnly is false.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultArtist;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultArtistParser extends Parser<SearchResultArtist> {

    @Override
    public SearchResultArtist parseInner(JSONObject data) throws ParserException {
        try {
            SearchResultArtist artist = new SearchResultArtist();
            // The artist id and "ting_uid" come from different keys and are both kept; either is
            // "" if the reply omits it.
            artist.mArtistId = data.optString("artist_id");
            artist.mTingUid = data.optString("ting_uid");
            artist.mName = data.optString("name");
            artist.mArea = data.optString("area");
            artist.mAlbumsTotal = data.optString("albums_total");
            artist.mSongsTotal = data.optString("songs_total");
            artist.mConpany = data.optString("company");
            artist.mAvatarMiddle = data.optString("avatar_middle");
            artist.mAvatarSmall = data.optString("avatar_small");

            return artist;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
