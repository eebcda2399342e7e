/*
 * Sends usage logs through OnlineDataLog and reads what StatsServer received, grouped by log name.
 * setUp clears the static instance fields of OnlineDataLog and LogUtils by reflection, then
 * creates a log bound to this test's application. Sends are asynchronous, so each test notes the
 * log count first, waits with waitUntil, and reads the entries from that index on. The tests cover
 * one search giving one entry, a failed lyric fetch, channel keys that must survive a Base64 '+',
 * and an install log held while offline and sent on the next start.
 */
package com.ixderex.mp3.android.onlinedata;

import static com.ixderex.mp3.android.player.StreamPlayerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.config.Constant;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.MusicApiServer;
import standin.StatsServer;

/**
 * Usage logs through OnlineDataLog as the app sends them, to the stats stand-in.
 */
@RunWith(BlogTestRunner.class)
public class OnlineDataLogTest {

    /**
     * This test's application context, passed to createInstance and to the send calls.
     */
    private Context context;
    /**
     * Created anew in setUp after the singletons are cleared, so every test uses a log built for
     * this application.
     */
    private OnlineDataLog log;

    @Before
    public void setUp() throws Exception {
        StatsServer.start();
        context = RuntimeEnvironment.getApplication();
        // A new process for this test's application: the log singletons of earlier tests go.
        for (Class<?> type : new Class<?>[] { OnlineDataLog.class, LogUtils.class }) {
            // The field is static, so set takes a null receiver, and setAccessible lets it be
            // written.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        log = OnlineDataLog.createInstance(context);
    }

    @Test
    public void aSearchIsLoggedOnce() throws Exception {
        // Counting first makes the checks independent of entries left by earlier tests.
        int before = StatsServer.logs("search").size();
        log.sendSearchLog(context, false);
        waitUntil(() -> StatsServer.logs("search").size() > before);
        // time for a second copy of the same log to arrive, were one sent
        Thread.sleep(300);

        List<Map<String, String>> searches = StatsServer.logs("search");
        assertEquals(before + 1, searches.size());
        // sendSearchLog with false is recorded with hasresult set to 0.
        assertEquals("0", searches.get(before).get("hasresult"));
    }

    @Test
    public void aFailedLyricFetchIsLoggedAsAFailure() throws Exception {
        int before = StatsServer.logs("lrc").size();
        BaiduMp3MusicFile song = new BaiduMp3MusicFile();
        song.mSongId = 3001;
        song.mTrackName = "Spring Letter";
        // The handle returned here ties the connect, end and send calls to this one lyric action.
        // They are made in begin action, begin connect, end connect, end action, then send order.
        long lyric = log.beginLyricAction(song);
        log.beginLyricConnect(lyric);
        log.endLyricConnect(lyric, false);
        log.endLyricAction(lyric, false);
        log.sendLyricLog(lyric);

        waitUntil(() -> StatsServer.logs("lrc").size() > before);
        // With false passed to both end calls, the sent entry has s set to 0.
        assertEquals("0", StatsServer.logs("lrc").get(before).get("s"));
    }

    @Test
    public void theEncryptedChannelKeyArrivesWhole() throws Exception {
        MusicApiServer.start();
        // The access token is requested before any log is sent in this test.
        OAuthHelper.requestAccessToken(context, Constant.MUSIC_APP_KEY, Constant.MUSIC_SECRET_KEY, Constant.MSUIC_SCOPE);
        // each log's key is encrypted with a new IV: send logs until a key whose Base64 holds a "+" has come
        int first = StatsServer.logs("search").size();
        for (int sent = 0; sent < 30 && !keys(first).contains("+"); sent++) {
            int before = StatsServer.logs("search").size();
            log.sendSearchLog(context, true);
            // Waiting after each send keeps the loop at one log in flight, so the next check sees
            // every key sent so far.
            waitUntil(() -> StatsServer.logs("search").size() > before);
        }
        // If no '+' came within 30 sends, the collected keys are shown in the failure message.
        assertTrue(keys(first), keys(first).contains("+"));
        for (String key : keys(first).split(" ")) {
            // Each received key must decrypt with AESCipher and the log key to exactly
            // MUSIC_APP_KEY. A key with a '+' turned into a space would fail this.
            assertEquals(Constant.MUSIC_APP_KEY, AESCipher.decodeString("YOUR_LOG_KEY", key));
        }
    }

    /** The encrypted channel keys that came with the search logs from the first on, a space between. */
    private static String keys(int first) {
        // Base64 has no spaces, so a single space separates the keys unambiguously for the split
        // in the test.
        StringBuilder keys = new StringBuilder();
        List<Map<String, String>> searches = StatsServer.logs("search");
        for (Map<String, String> search : searches.subList(first, searches.size())) {
            keys.append(search.get("mcs")).append(' ');
        }
        // The trim drops the trailing separator. With no entries, the result is an empty string.
        return keys.toString().trim();
    }

    @Test
    public void aLogStoredOfflineIsSentOnTheNextStart() throws Exception {
        int before = StatsServer.logs("install").size();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the first-launch log cannot go out at once.
        shadowOf(network).setDefaultNetworkActive(false);
        log.sendFirstLaunch();
        shadowOf(network).setDefaultNetworkActive(true);
        // Sending the start log once the network is back also sends the install log held from
        // before.
        log.sendStartLog();

        waitUntil(() -> StatsServer.logs("install").size() > before);
        // The delivered install entry carries mod set to android.
        assertEquals("android", StatsServer.logs("install").get(before).get("mod"));
    }
}
