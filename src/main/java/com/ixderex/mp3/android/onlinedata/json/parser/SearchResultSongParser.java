/*
 * Maps one search hit to a SearchResultSong. Title, author and album title pass through
 * stripHighlightTags to remove search markup; ids, lyric link and copy type are copied as they
 * are.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultSongParser extends Parser<SearchResultSong> {

    @Override
    public SearchResultSong parseInner(JSONObject data) throws ParserException {
        try {
            SearchResultSong result = new SearchResultSong();
            result.mSongId = data.optString("song_id");
            result.mTitle = stripHighlightTags(data.optString("title"));
            result.mAuthor = stripHighlightTags(data.optString("author"));
            result.mAlbumId = data.optString("album_id");
            result.mAlbumTitle = stripHighlightTags(data.optString("album_title"));
            result.mLrcLink = data.optString("lrclink");
            result.mSongCopyType = data.optString("copy_type");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

    // Removes <em> highlight markup; empty input yields null.
    private static String stripHighlightTags(String str) {
        // Example: "Hello <em>World</em>" becomes "Hello World", and "<.em>" also drops a tag with
        // any one character between "<" and "em>". Since optString gives "" for a missing key,
        // these three fields end up null where the other fields end up "".
        return StringUtils.isEmpty(str) ? null : str.replaceAll("(<.em>)|(<em>)|(</em>)", "");

    }

}
