package com.ixderex.mp3.android.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.blog.BlogTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the download list rests on: which finished downloads notify, and which files the
 * trim step removes.
 */
@RunWith(BlogTestRunner.class)
public class DownloadRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static DownloadInfo info(int status, int visibility) {
        return new DownloadInfo(1, "", "", "t", "a", "b", "", "", "/save", "f", "s", "mp3", 0, 0,
                visibility, 0, status, 0, 0, false, 42);
    }

    @Test
    public void onlyFinishedVisibleDownloadsNotify() {
        assertTrue(info(200, 1).hasCompletionNotification());
        assertTrue(info(495, 1).hasCompletionNotification());
        assertFalse(info(192, 1).hasCompletionNotification());
        assertFalse(info(200, 0).hasCompletionNotification());
    }

    @Test
    public void onlyTempFilesAreDeleted() throws Exception {
        File temp = folder.newFile("song.temp");
        File song = folder.newFile("song.mp3");
        File dir = folder.newFolder("dir.temp");

        DownloadController.deleteTempFiles(new ArrayList<String>(Arrays.asList(
                temp.getPath(), song.getPath(), dir.getPath(), "", null, folder.getRoot() + "/gone.temp")));

        assertFalse(temp.exists());
        assertTrue(song.exists());
        assertTrue(dir.exists());
    }
}
