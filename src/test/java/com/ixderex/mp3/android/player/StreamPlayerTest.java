/*
 * Drives StreamPlayer end to end for one song id, then checks the file it saves and the play log
 * the stats server receives. A second test checks that MusicDownloadTask reports a file the server
 * lacks as a failure. setUp starts both servers and gives every MediaPlayer source a 215 s
 * duration, so playback needs no real audio. Asynchronous steps are awaited with waitUntil, which
 * also runs main-looper messages; LocalPlayerTest reuses it.
 */
package com.ixderex.mp3.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.utils.Task;
import com.ixderex.mp3.android.utils.TaskListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MusicApiServer;
import standin.StatsServer;

/**
 * Stream playback as a caller runs it: StreamPlayer fetches the song's file link from the music
 * open API stand-in, streams the file into its cache, plays it on the device's MediaPlayer, saves
 * it when the stream ends and sends the play's log to the stats stand-in when it stops.
 */
@RunWith(BlogTestRunner.class)
public class StreamPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        MusicApiServer.start();
        StatsServer.start();
        context = RuntimeEnvironment.getApplication();
        // The host's part: the device's player takes whatever it is given as a song of 215 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
    }

    @Test
    public void aSongIsStreamedPlayedAndSaved() throws Exception {
        final StreamPlayer player = new StreamPlayer(context);
        // Set in onBufferingEnd. The saved file's size is checked only after this flag is true.
        final boolean[] buffered = new boolean[1];
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(int percent) {
            }

            public void onBufferingEnd() {
                buffered[0] = true;
            }
        });
        // Both are set before startStreamPlayer, so the finished stream is written into the
        // temporary folder.
        player.setAutoSave(true);
        player.setSavePath(folder.getRoot().getPath());

        player.startStreamPlayer(3001);
        waitUntil(player::isPlaying);
        // Pause and resume are checked before the test waits for buffering to end.
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        waitUntil(() -> buffered[0]);
        // The singer and title from the play log, Ann Lee and Spring Letter, appear in the saved
        // name with underscores for spaces. 3440000 bytes is 215 s at 128 kbit/s: 215 * 128000 /
        // 8.
        assertEquals(3440000, new File(folder.getRoot(), "Ann_Lee-Spring_Letters-Spring_Letter.mp3").length());
        assertEquals(100000, player.seek(100000));
        player.stopStreamPlayer();
        assertFalse(player.isPlaying());
        player.release();

        // The play log arrives only after the player stops, so the test polls for it. tt is the
        // duration in whole seconds: 215000 ms gives "215".
        waitUntil(() -> !StatsServer.logs("play").isEmpty());
        Map<String, String> play = StatsServer.logs("play").get(0);
        assertEquals("3001", play.get("suid"));
        assertEquals("Spring Letter", play.get("title"));
        assertEquals("Ann Lee", play.get("singer"));
        assertEquals("215", play.get("tt"));
    }

    @Test
    public void aSongFileTheServerDoesNotHaveIsReportedAsAFailedDownload() throws Exception {
        final List<String> events = new ArrayList<String>();
        // The server has no file for 9999, so the task must end in taskFailed and never in
        // taskCompleted.
        new MusicDownloadTask(context, "http://" + MusicApiServer.FILE_HOST + "/data/music/9999_128.mp3",
                new File(folder.getRoot(), "cache").getPath(), new TaskListener() {
                    public void taskStarted(Task sender) {
                    }

                    public void taskProgress(Task sender, long progress, long max) {
                    }

                    public void taskCompleted(Task sender, Object result) {
                        events.add("completed");
                    }

                    public void taskFailed(Task sender, Throwable t) {
                        events.add("failed");
                    }

                    public void taskCancelled(Task sender, Object result) {
                    }
                }).run();

        // Passing events.toString() as the message shows which callbacks did fire when the check
        // fails.
        assertTrue(events.toString(), events.contains("failed"));
        assertFalse(events.toString(), events.contains("completed"));
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the 10 s limit. Idling the main looper each round lets
        // posted player and listener callbacks run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
