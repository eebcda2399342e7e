/*
 * Builds a SearchResultData from a search reply. It reads the query and related words, an optional
 * song list parsed by SearchResultSongParser, and the total from a nested "pages" object. Unless
 * songOnly is true, it also reads the artist and album blocks through their own parsers. A missing
 * section leaves its field as constructed.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultDataParser extends Parser<SearchResultData> {
    /**
     * Set once at construction; true skips the artist and album blocks even when the reply carries
     * them.
     */
    private boolean songOnly;
    public SearchResultDataParser(boolean songOnly){
        this.songOnly = songOnly;
    }
    @Override
    public SearchResultData parseInner(JSONObject data) throws ParserException {
        try {
            SearchResultData searchData = new SearchResultData();
            searchData.mQuery = data.optString("query");
            searchData.mRsWords = data.optString("rs_words");

            if (data.has("song_list")) {
                JSONArray item = data.optJSONArray("song_list");
                ListParser<SearchResultSong> songParser = new ListParser<SearchResultSong>();
                searchData.mItems = songParser.parseJsonObjectArray(item,
                        new SearchResultSongParser());
            }

            JSONObject pageObj = data.optJSONObject("pages");
            if (pageObj != null) {
                searchData.mTotalCount = pageObj.optString("total");
            }

            if (!songOnly) {
                if (data.has("artist")) {
                    SearchResultArtistParser artistParser = new SearchResultArtistParser();
                    // The nested object is serialized to text and re-parsed through parse; if
                    // "artist" holds a non-object, optJSONObject gives null and this call throws,
                    // failing the whole search parse.
                    searchData.mArtistInfo = artistParser.parse(data.optJSONObject("artist")
                            .toString());
                }

                if (data.has("album")) {
                    SearchResultAlbumParser albumParser = new SearchResultAlbumParser();
                    searchData.mAlbumInfo = albumParser.parse(data.optJSONObject("album").toString());
                }
            }

            return searchData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
