package com.ixderex.mp3.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.hi.blog.BlogTestRunner;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MusicApiServer;

/**
 * Downloads through DownloadManager as a caller runs them, against the music open API stand-in:
 * the song's details and file come from it, the rows go to the download table. The device has
 * mounted storage with room to spare and a mobile network.
 */
@RunWith(BlogTestRunner.class)
public class DownloadManagerTest implements DownloadManager.DownloadProgressListener {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private DownloadManager manager;
    private final List<String> statuses = new ArrayList<String>();
    private final List<String> progress = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        MusicApiServer.start();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        manager = DownloadManager.getInstance(context);
        manager.setSavePath(folder.getRoot().getPath());
        manager.addDownloadListener(this);
    }

    @After
    public void tearDown() {
        manager.deleteDownloadListener(this);
    }

    @Test
    public void aSongIsDownloadedToTheEnd() throws Exception {
        manager.addDownload(3001);
        waitFor("3001:200");

        File song = new File(folder.getRoot(), "Ann Lee-Spring Letters-Spring Letter.mp3");
        assertEquals(Arrays.asList(song.getName()), Arrays.asList(folder.getRoot().list()));
        assertEquals(215 * 128 * 1000 / 8, song.length());
        assertEquals(Arrays.asList("200 " + song.getPath() + " 3440000/3440000"), rows(3001));
        assertTrue(progress.toString(), progress.toString().contains("3001:"));
    }

    @Test
    public void aSongIsDownloadedIntoSaveFoldersThatDoNotExistYet() throws Exception {
        File nested = new File(folder.getRoot(), "a" + File.separator + "b");
        manager.setSavePath(nested.getPath());
        manager.addDownload(3004);
        waitFor("3004:200");

        assertEquals(226 * 128 * 1000 / 8, new File(nested, "Ann Lee-Love Is Blue-Love Is Blue.mp3").length());
    }

    @Test
    public void aSongAlreadyDownloadedAnswersItsStatus() throws Exception {
        manager.addDownload(3002);
        waitFor("3002:200");
        manager.addDownload(3002);
        waitFor("3002:201");

        assertEquals(1, rows(3002).size());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        manager.addDownload(3006);
        File temp = waitForTempFile();
        manager.pauseDownload(3006);
        for (int i = 0; i < 500 && !rows(3006).get(0).startsWith("193 "); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long kept = temp.length();
        assertTrue(rows(3006).get(0), rows(3006).get(0).startsWith("193 "));
        assertTrue(kept > 0 && kept < 254 * 128 * 1000 / 8);
        assertTrue(progress.toString(), progress.contains("3006:193"));

        manager.resumeDownload(3006);
        waitFor("3006:200");
        assertFalse(temp.exists());
        assertEquals(254 * 128 * 1000 / 8, new File(folder.getRoot(), "Bo Chen-Harbour Lights-Harbour Lights.mp3").length());
    }

    @Test
    public void aDeletedDownloadLeavesNoRowAndNoFile() throws Exception {
        manager.addDownload(3009);
        waitForTempFile();
        manager.deleteDownload(3009);
        waitFor("3009:490");

        assertEquals(0, rows(3009).size());
        assertArrayEquals(new String[0], folder.getRoot().list());
    }

    @Test
    public void refusalsAnswerTheirCodes() throws Exception {
        manager.addDownload(0);
        manager.addDownload(9999);
        waitFor("9999:600");
        manager.addDownload(3012);
        waitFor("3012:601");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        manager.addDownload(3003);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        manager.addDownload(3005);

        assertEquals(Arrays.asList("0:600", "9999:600", "3012:601", "3003:499", "3005:402"), statuses);
        assertArrayEquals(new String[0], folder.getRoot().list());
    }

    @Test
    public void downloadsAskedTogetherReportTheirOwnSongs() throws Exception {
        manager.addDownload(3012);
        manager.addDownload(3005);
        waitFor("3005:200");

        assertTrue(statuses.toString(), statuses.contains("3012:601"));
        assertFalse(statuses.toString(), statuses.contains("3005:601"));
    }

    public void onDownloadProgressChanged(DownloadInfo info) {
        progress.add(info.mSongId + ":" + info.mStatus);
    }

    public void onDownloadStatusChanged(int songId, String url, int status) {
        statuses.add(songId + ":" + status);
    }

    private void waitFor(String status) throws InterruptedException {
        for (int i = 0; i < 1000 && !statuses.contains(status); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(statuses.toString(), statuses.contains(status));
    }

    /** The download's temp file once it holds some bytes. */
    private File waitForTempFile() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = folder.getRoot().listFiles();
            if (files.length == 1 && files[0].getName().endsWith(".temp") && files[0].length() > 0) {
                return files[0];
            }
            Thread.sleep(10);
        }
        throw new AssertionError(Arrays.asList(folder.getRoot().list()));
    }

    /** Status, file and bytes of the song's rows. */
    private List<String> rows(int songId) {
        Cursor c = DownloadDatabaseHelper.getInstance(context, "TingMp3DB.db", 1).query(TingMp3DB.DownloadItemColumns.getContentUri(),
                new String[] { "status", "_data", "current_bytes", "total_bytes" }, "song_id = " + songId, null, null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getLong(2) + "/" + c.getLong(3));
        }
        c.close();
        return rows;
    }
}
