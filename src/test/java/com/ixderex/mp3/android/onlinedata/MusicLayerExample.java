package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.MusicApiServer;

/**
 * The README's example of the music layer as a caller uses it: a search, a chart and a song's
 * details, against the music open API stand-in. Its name matches no test pattern, so the normal
 * test run leaves it out; run it with: mvn -q test -Dtest=MusicLayerExample
 */
@RunWith(BlogTestRunner.class)
public class MusicLayerExample {

    @Test
    public void searchChartAndSongDetails() throws Exception {
        MusicApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        OnlineManagerEngine engine = OnlineManagerEngine.getInstance(context);

        SearchResultData found = engine.getOnlineSearchDataManager(context).searchSongSync("love", 1, 3);
        System.out.println(found.mTotalCount + " songs for \"love\", page 1:");
        for (SearchResultSong song : found.mItems) {
            System.out.println("  " + song.mSongId + " " + song.mTitle + " - " + song.mAuthor);
        }

        TopListSongsData chart = engine.getOnlineTopListDataManager(context)
                .getTopListSync(context, OnlineTopListDataManager.EXTRA_TYPE_HOT_SONGS, 1, 5);
        System.out.println("Hot songs:");
        for (TopListItemData item : chart.mItems) {
            System.out.println("  " + item.mName);
        }

        SongDetail song = engine.getOnlineSongDetailsDataManager(context)
                .getSongDetailSync(Long.parseLong(found.mItems.get(0).mSongId));
        System.out.println(song.mTitle + " - " + song.mAuthor + " (" + song.mAlbumTitle + "):");
        for (SongUrlDetail file : song.mItems) {
            System.out.println("  " + file.mFileBitrate + " kbps, " + file.mFileSize + " bytes: " + file.mFileLink);
        }
    }
}
