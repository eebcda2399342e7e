/*
 * Downloads one song with DownloadManager into a temporary folder, then plays that file with
 * LocalPlayer on Robolectric's MediaPlayer and main looper. setUp starts the music API server and
 * registers mounted external storage with 100000 free blocks. Playback time in the test is looper
 * time, so position and completion follow idleFor, not the wall clock.
 */
package com.ixderex.mp3.android.player;

import static com.ixderex.mp3.android.player.StreamPlayerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.download.DownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import standin.MusicApiServer;

/**
 * Local playback of a song that DownloadManager saved to storage.
 */
@RunWith(BlogTestRunner.class)
public class LocalPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        MusicApiServer.start();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void aDownloadedSongPlaysFromStorage() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance(context);
        downloads.setSavePath(folder.getRoot().getPath());
        downloads.addDownload(3011);
        final File song = new File(folder.getRoot(), "Mei Sun-Quiet Rooms-Quiet Room.mp3");
        // Full size for 199 s at 128 kbit/s is 199 * 128 * 1000 / 8 = 3184000 bytes. Waiting for
        // that length means the whole file has arrived, not just its start.
        waitUntil(() -> song.length() == 199 * 128 * 1000 / 8);
        // The host's part: the device's player knows the file as a song of 199 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(199000, 0));
        // This is an array so the lambda can set it, because lambdas capture only effectively
        // final locals.
        final boolean[] completed = new boolean[1];

        LocalPlayer player = new LocalPlayer(context);
        player.setOnCompletionListener(() -> completed[0] = true);
        player.setDataSource(song.getPath());
        assertTrue(player.isInitialized());
        assertEquals(199000, player.duration());
        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        // seek returns the position it reached, here the one asked for.
        assertEquals(150000, player.seek(150000));
        // Ten seconds of looper time from 150000 ms give position 160000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(160000, player.position());
        // From 160 s, another 40 s passes the 199 s end, so the completion listener has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(completed[0]);
        player.stop();
        assertFalse(player.isPlaying());
        player.release();
    }
}
