/*
 * Parses song-detail replies with SongDetailParser2 and checks the SongDetailInfo it returns;
 * parse's result needs a cast to that type. The first reply carries two file entries, one with
 * every field and one with only bitrate and link, plus a songinfo object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.utils.exception.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The song details a download asks for: the file links and the song's names.
 */
@RunWith(BlogTestRunner.class)
public class SongDetailParser2Test {

    @Test
    public void readsFileLinksAndSongInfo() throws Exception {
        SongDetailLoader.SongDetailInfo info = (SongDetailLoader.SongDetailInfo) new SongDetailParser2().parse(
                "{\"songurl\":{\"url\":[{\"file_bitrate\":\"64\",\"file_link\":\"http://f.example/64.mp3\","
                + "\"file_extension\":\"mp3\",\"file_size\":\"1000\",\"is_udition_url\":\"1\"},"
                + "{\"file_bitrate\":\"128\",\"file_link\":\"http://f.example/128.mp3\"}]},"
                + "\"songinfo\":{\"song_id\":\"42\",\"title\":\"Song\",\"author\":\"Ann\",\"album_title\":\"Blue\",\"copy_type\":\"1\"}}");

        // Both url entries are kept in reply order, including the second one with fields missing.
        assertEquals(2, info.getUrls().size());
        SongDetailLoader.SongFileInfo file = info.getUrls().get(0);
        assertEquals("http://f.example/64.mp3", file.link);
        assertEquals("1000", file.size);
        assertEquals("1", file.isUditionUrl);
        assertEquals("42", info.songId);
        assertEquals("Blue", info.albumTitle);
        assertEquals("1", info.copyType);
    }

    @Test
    public void songInfoMayBeMissingButTheUrlListMayNot() throws Exception {
        // Unlike SongDetailParser in JsonParsersTest, this parser accepts a reply without songinfo
        // and leaves songId null. An empty url array gives an empty list.
        SongDetailLoader.SongDetailInfo info = (SongDetailLoader.SongDetailInfo) new SongDetailParser2()
                .parse("{\"songurl\":{\"url\":[]}}");
        assertEquals(0, info.getUrls().size());
        assertNull(info.songId);

        try {
            // However, a songurl object without its url array is refused.
            new SongDetailParser2().parse("{\"songurl\":{}}");
            fail("songurl without its url array is refused");
        } catch (ParserException expected) {
        }
    }
}
