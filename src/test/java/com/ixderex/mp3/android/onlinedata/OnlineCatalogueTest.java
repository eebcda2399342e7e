package com.ixderex.mp3.android.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MusicApiServer;

/**
 * The online catalogue jobs as a caller runs them, through OnlineManagerEngine and its managers,
 * against the music open API stand-in and its catalogue (stubs/data/music-catalogue.json).
 */
@RunWith(BlogTestRunner.class)
public class OnlineCatalogueTest {

    private Context context;
    private OnlineManagerEngine engine;

    @Before
    public void startStandIn() throws Exception {
        MusicApiServer.start();
        context = RuntimeEnvironment.getApplication();
        engine = OnlineManagerEngine.getInstance(context);
    }

    @Test
    public void searchFindsSongsPageByPage() throws Exception {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(context);

        SearchResultData first = search.searchSongSync(" love ", 1, 4);
        assertEquals("6", first.mTotalCount);
        assertEquals(Arrays.asList("Love Song", "Love Is Blue", "Lovely Day", "Love at Sea"), field(first.mItems, "mTitle"));
        assertEquals("Love Is Blue", first.mAlbumInfo.mTitle);
        assertEquals(Arrays.asList("Lovers' Road", "Rainy Love"), field(search.searchSongSync("love", 2, 4).mItems, "mTitle"));
    }

    @Test
    public void emptySearchIsRefusedWithoutARequest() {
        int asked = MusicApiServer.requests("search/common");

        assertNull(engine.getOnlineSearchDataManager(context).searchSongSync("   ", 1, 10));
        assertEquals(asked, MusicApiServer.requests("search/common"));
    }

    @Test
    public void suggestionsHoldTheQuery() {
        assertEquals(Arrays.asList("Midnight Train", "Rainy Love"),
                engine.getOnlineSearchDataManager(context).getSearchSuggestionSync("rain"));
    }

    @Test
    public void lyricLinkOfASongByItsSinger() throws Exception {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(context);
        assertEquals("http://music.example/data/lrc/3002.lrc", search.searchLyricSync("Love Song", "Ann Lee"));

        final String[] link = new String[1];
        search.searchLyricAsync("Harbour Lights", "Bo Chen", new SearchListener() {
            @Override
            public void onSearchLyricComplete(String result) {
                link[0] = result;
            }
        });
        for (int i = 0; i < 500 && link[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://music.example/data/lrc/3006.lrc", link[0]);
    }

    @Test
    public void singerAndAlbumPictures() {
        OnlineSearchDataManager search = engine.getOnlineSearchDataManager(context);

        assertEquals("http://music.example/pic/artist/1001/stage.jpg", search.searchSingerPhotoSync("Ann Lee"));
        assertEquals("http://music.example/pic/album/2002_500.jpg", search.searchAlbumPictureSync("Love Is Blue", "Ann Lee"));
    }

    @Test
    public void radioCatalogueAndItsChannels() throws Exception {
        OnlineRadioDataManager radio = engine.getOnlineRadioDataManager(context);
        RadioListData catalogue = radio.getRadioListSync();
        assertEquals(Arrays.asList("Public channels", "Artist channels"), field(catalogue.mItems, "mTitle"));

        String loveSongs = catalogue.mItems.get(0).mItems.get(0).mChannelId;
        assertEquals(Arrays.asList("3010", "3012"),
                field(radio.getPublicChannelListSync(Long.parseLong(loveSongs), 4, 2).mItems, "mSongId"));
        String annLee = catalogue.mItems.get(1).mItems.get(0).mArtistId;
        assertEquals("5", radio.getArtistChannelListSync(Long.parseLong(annLee), 2, 1).mCount);
    }

    @Test
    public void hotSingersTheirAlbumsSongsAndDetails() throws Exception {
        OnlineSingerDataManager singers = engine.getOnlineSingerDataManager(context);
        HotArtistListData hot = singers.getHotSingerListSync(context, 1, 2);
        assertEquals("4", hot.mNum);
        assertEquals(Arrays.asList("Bo Chen", "Ann Lee"), field(hot.mItems, "mName"));

        int annLee = Integer.parseInt(hot.mItems.get(1).mTingUid);
        assertEquals(Arrays.asList("Love Is Blue", "Spring Letters"),
                field(singers.getSingerAlbumListSync(context, annLee, 1, 10).mItems, "mTitle"));
        assertEquals(Arrays.asList("Love Is Blue", "Lovely Day"),
                field(singers.getSingerSongListSync(context, annLee, 2, 3).mItems, "mTitle"));
        assertEquals("Pisces", singers.getSingerDetailsSync(context, annLee).mSingerStar);
    }

    @Test
    public void recommendedAlbumsAndAnAlbumsSongs() throws Exception {
        OnlineAlbumDataManager albums = engine.getOnlineAlbumDataManager(context);
        AlbumListData recommended = albums.getAlbumListSync(1, 10);
        assertEquals(Arrays.asList("Midnight Train", "Harbour Lights", "Spring Letters"), field(recommended.mItems, "mTitle"));

        AlbumListItemData album = albums.getAlbumSongListSync(recommended.mItems.get(1).mAlbumId);
        assertEquals("Bo Chen", album.mAuthor);
        assertEquals(Arrays.asList("Harbour Lights", "Love at Sea", "Northern Wind"), field(album.mItems, "mTitle"));
    }

    @Test
    public void newSongsAndNewAlbums() throws Exception {
        OnlineCustomDataManager custom = engine.getOnlineCustomDataManager(context);

        assertEquals(Arrays.asList("3009", "3010", "3004"), field(custom.getNewSongListSync(3).mItems, "mSongId"));
        assertEquals(Arrays.asList("Midnight Train", "Love Is Blue"), field(custom.getNewAlbumListSync(2).mItems, "mTitle"));
    }

    @Test
    public void officialListsAndAListsSongs() throws Exception {
        OnlineCustomDataManager custom = engine.getOnlineCustomDataManager(context);
        OfficialDiyListData secondPage = custom.getRecommendAlbumListSync(2, 2);
        assertEquals("3", secondPage.mTotalCount);
        assertEquals(Arrays.asList("First Love"), field(secondPage.mItems, "mAlbumName"));

        assertEquals(Arrays.asList("Love Song", "Lovely Day"),
                field(custom.getRecommendAlbumSongListSync(secondPage.mItems.get(0).mCode).mItems, "mTitle"));
    }

    @Test
    public void highQualitySongs() throws Exception {
        assertEquals(Arrays.asList("3001", "3004", "3006", "3009"),
                field(engine.getOnlineHighQualityManager(context).getHDSongListSync().mItems, "song_id"));
    }

    @Test
    public void songDetailsCarryTheirFileLinks() throws Exception {
        SongDetail detail = engine.getOnlineSongDetailsDataManager(context).getSongDetailSync(3006);

        assertEquals("Harbour Lights", detail.mTitle);
        assertEquals(Arrays.asList("64", "128"), field(detail.mItems, "mFileBitrate"));
        assertEquals("http://music.example/data/music/3006_128.mp3", detail.mItems.get(1).mFileLink);
    }

    @Test
    public void chartAndChartDescriptions() throws Exception {
        OnlineTopListDataManager charts = engine.getOnlineTopListDataManager(context);
        TopListSongsData hot = charts.getTopListSync(context, OnlineTopListDataManager.EXTRA_TYPE_HOT_SONGS, 1, 3);
        assertEquals("2", hot.mType);
        assertEquals(Arrays.asList("Harbour Lights", "Love Song", "Midnight Train"), field(hot.mItems, "mName"));

        assertEquals(Arrays.asList("1", "2", "8"), field(charts.getTopListDescSync(context).mItems, "type"));
    }

    @Test
    public void aSecondAskIsServedFromTheCache() {
        OnlineSingerDataManager singers = engine.getOnlineSingerDataManager(context);
        int asked = MusicApiServer.requests("artist/artistlist");

        HotArtistListData first = singers.getHotSingerListSync(context, 2, 3);
        assertSame(first, singers.getHotSingerListSync(context, 2, 3));
        assertEquals(asked + 1, MusicApiServer.requests("artist/artistlist"));
    }

    /** The {@code name} field of each item. */
    private static List<Object> field(List<?> items, String name) throws Exception {
        List<Object> values = new ArrayList<Object>();
        for (Object item : items) {
            values.add(item.getClass().getField(name).get(item));
        }
        return values;
    }

    private static class SearchListener implements OnlineSearchDataManager.OnlineSearchDataResultListener {
        public void onSearchSongComplete(SearchResultData result) {
        }

        public void onGetSearchSuggestionComplete(ArrayList<String> result) {
        }

        public void onSearchLyricComplete(String result) {
        }

        public void onSearchSingerPhotoComplete(String result) {
        }

        public void onSearchAlbumPictureComplete(String result) {
        }
    }
}
