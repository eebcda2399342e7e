/*
 * Copies the album block of a search reply into a SearchResultAlbum, all eight values as strings;
 * SearchResultDataParser invokes it through parse when a search is not limited to songs.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultAlbum;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultAlbumParser extends Parser<SearchResultAlbum> {

    @Override
    public SearchResultAlbum parseInner(JSONObject data) throws ParserException {
        try {
            SearchResultAlbum album = new SearchResultAlbum();
            album.mAlbumId = data.optString("album_id");
            album.mArtistId = data.optString("artist_id");
            album.mAuthor = data.optString("author");
            album.mTitle = data.optString("title");
            // Counts and the publish time remain unparsed strings, e.g. "12" for twelve songs, and
            // a missing key gives "".
            album.mSongsTotal = data.optString("songs_total");
            album.mPulishTime = data.optString("publishtime");
            album.mPicSmall = data.optString("pic_small");
            album.mPicBig = data.optString("pic_big");

            return album;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
