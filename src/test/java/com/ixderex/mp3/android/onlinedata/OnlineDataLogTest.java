package com.ixderex.mp3.android.onlinedata;

import static com.ixderex.mp3.android.player.StreamPlayerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.utils.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.StatsServer;

/**
 * Usage logs through OnlineDataLog as the app sends them, to the stats stand-in.
 */
@RunWith(BlogTestRunner.class)
public class OnlineDataLogTest {

    private Context context;
    private OnlineDataLog log;

    @Before
    public void setUp() throws Exception {
        StatsServer.start();
        context = RuntimeEnvironment.getApplication();
        // A new process for this test's application: the log singletons of earlier tests go.
        for (Class<?> type : new Class<?>[] { OnlineDataLog.class, LogUtils.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        log = OnlineDataLog.createInstance(context);
    }

    @Test
    public void aSearchIsLoggedOnce() throws Exception {
        int before = StatsServer.logs("search").size();
        log.sendSearchLog(context, false);
        waitUntil(() -> StatsServer.logs("search").size() > before);
        // time for a second copy of the same log to arrive, were one sent
        Thread.sleep(300);

        List<Map<String, String>> searches = StatsServer.logs("search");
        assertEquals(before + 1, searches.size());
        assertEquals("0", searches.get(before).get("hasresult"));
    }

    @Test
    public void aLogStoredOfflineIsSentOnTheNextStart() throws Exception {
        int before = StatsServer.logs("install").size();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setDefaultNetworkActive(false);
        log.sendFirstLaunch();
        shadowOf(network).setDefaultNetworkActive(true);
        log.sendStartLog();

        waitUntil(() -> StatsServer.logs("install").size() > before);
        assertEquals("android", StatsServer.logs("install").get(before).get("mod"));
    }
}
