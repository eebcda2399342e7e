/*
 * Feeds hand-written JSON replies to the catalogue parsers and checks the fields each one fills:
 * album pages with nested song lists, hot-artist pages, search results, new-album lists, search
 * suggestions and song details. Each test builds a new parser and parses one string, so no state
 * carries from test to test. Besides the ordinary path, the tests pin the edge cases: absent
 * arrays, absent fields, HTML highlight tags in search hits, the flag that skips artist and album
 * info, and replies that must raise ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.utils.exception.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The catalogue replies read into their types (org.json is Android's, so under Robolectric).
 */
@RunWith(BlogTestRunner.class)
public class JsonParsersTest {

    @Test
    public void albumPageReadsAlbumsAndTheirSongs() throws Exception {
        // Two albums: the first has an author and a one-song songlist, the second only an id and a
        // title, so both the filled path and the missing-field path run.
        AlbumListData page = new AlbumListParser().parse("{\"nums\":\"2\",\"albumList\":["
                + "{\"album_id\":\"7\",\"title\":\"Blue\",\"author\":\"Ann\",\"songlist\":[{\"song_id\":\"70\",\"title\":\"One\",\"copy_type\":\"1\"}]},"
                + "{\"album_id\":\"8\",\"title\":\"Red\"}]}");

        // Counts come back as text: "nums" is kept as the string "2", not as a number.
        assertEquals("2", page.mNum);
        assertEquals(2, page.mItems.size());
        AlbumListItemData blue = page.mItems.get(0);
        assertEquals("Blue", blue.mTitle);
        assertEquals("Ann", blue.mAuthor);
        assertEquals("70", blue.mItems.get(0).mSongId);
        assertEquals("1", blue.mItems.get(0).mSongCopyType);
        // an album without "songlist" keeps no song list, and its missing fields read ""
        assertNull(page.mItems.get(1).mItems);
        assertEquals("", page.mItems.get(1).mAuthor);
    }

    @Test
    public void missingArrayGivesAnEmptyList() throws Exception {
        // A reply with only "nums" still gives a non-null, empty item list. This differs from an
        // album without "songlist" above, whose list stays null.
        HotArtistListData page = new HotArtistListParser().parse("{\"nums\":\"0\"}");

        assertEquals("0", page.mNum);
        assertTrue(page.mItems.isEmpty());
    }

    @Test
    public void searchStripsHighlightsAndReadsArtistAndAlbumOnlyWhenAsked() throws Exception {
        // The same reply serves both parser modes. The <em> tags that mark the hits must not reach
        // the song titles or authors.
        String reply = "{\"query\":\"love\",\"pages\":{\"total\":\"31\"},"
                + "\"song_list\":[{\"song_id\":\"5\",\"title\":\"<em>Love</em> Song\",\"author\":\"<em>Bo</em>\"}],"
                + "\"artist\":{\"artist_id\":\"9\",\"name\":\"Bo\",\"company\":\"Acme\"},"
                + "\"album\":{\"album_id\":\"3\",\"title\":\"Love\",\"publishtime\":\"2001\"}}";

        // With false, the parser also reads the top-level artist and album objects into
        // mArtistInfo and mAlbumInfo.
        SearchResultData first = new SearchResultDataParser(false).parse(reply);
        assertEquals("love", first.mQuery);
        assertEquals("31", first.mTotalCount);
        assertEquals("Love Song", first.mItems.get(0).mTitle);
        assertEquals("Bo", first.mItems.get(0).mAuthor);
        assertEquals("Acme", first.mArtistInfo.mConpany);
        assertEquals("2001", first.mAlbumInfo.mPulishTime);

        // With true, the songs are read the same way, but the artist and album objects are skipped
        // and stay null.
        SearchResultData later = new SearchResultDataParser(true).parse(reply);
        assertEquals(1, later.mItems.size());
        assertNull(later.mArtistInfo);
        assertNull(later.mAlbumInfo);
    }

    @Test
    public void newAlbumsAreFoundInsideTheirWrappers() throws Exception {
        // The albums sit four objects deep (plaze_album_list, then RM, then album_list, then
        // list), and the parser has to walk that path to reach them.
        NewAlbumListData wrapped = new NewAlbumListParser().parse("{\"plaze_album_list\":{\"RM\":{\"album_list\":"
                + "{\"list\":[{\"album_id\":\"1\",\"artist_id\":\"2\",\"title\":\"New\"}]}}}}");

        assertEquals(1, wrapped.mItems.size());
        assertEquals("2", wrapped.mItems.get(0).mArtistId);
        assertEquals("New", wrapped.mItems.get(0).mTitle);
    }

    @Test
    public void suggestionsSkipEmptyEntriesAndNeedTheirArray() throws Exception {
        // Empty strings and JSON null are dropped, so four entries give two, and the second one
        // kept is "lovely".
        SearchSuggestionData data = new SearchSuggestionDataParser()
                .parse("{\"suggestion_list\":[\"love\",\"\",null,\"lovely\"]}");
        assertEquals(2, data.mItems.size());
        assertEquals("lovely", data.mItems.get(1));

        // Unlike the hot-artist list, where a missing array gives an empty result, a missing
        // suggestion_list is an error.
        try {
            new SearchSuggestionDataParser().parse("{}");
            fail("a reply without suggestion_list is refused");
        } catch (ParserException expected) {
        }
    }

    /**
     * songurl alone is not enough here: without songinfo the parse fails. SongDetailParser2Test
     * shows the other parser accepting this.
     */
    @Test(expected = ParserException.class)
    public void songDetailNeedsSongInfo() throws Exception {
        new SongDetailParser().parse("{\"songurl\":{\"url\":[{\"file_bitrate\":\"128\"}]}}");
    }
}
