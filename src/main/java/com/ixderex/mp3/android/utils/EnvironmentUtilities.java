package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The music folders on external storage: ting/ for music, with cache/, cache/online/, download/,
 * lyric/ (*.lrc) and image/ (*.jpg) below it. The paths are built, not created.
 */
public class EnvironmentUtilities {

    public static final String SYSTEM_SEPARATOR = File.separator;

    public static String getTingMusicPath() {
        // Rebuilt from the current external storage root on every call. For example, a root of
        // "/sdcard" gives "/sdcard/ting". Nothing here checks that storage is mounted.
        return Environment.getExternalStorageDirectory().getPath() + SYSTEM_SEPARATOR + "ting";
    }

    public static String getTingMusicCachePath() {
        return getTingMusicPath() + SYSTEM_SEPARATOR + "cache";
    }

    public static String getTingMusicOnlineCachePath() {
        return getTingMusicCachePath() + SYSTEM_SEPARATOR + "online";
    }

    public static String getTingDownloadPath() {
        return getTingMusicPath() + SYSTEM_SEPARATOR + "download";
    }

    public static String getTingLyricPath() {
        return getTingMusicPath() + SYSTEM_SEPARATOR + "lyric";
    }

    public static String getImageMusicPath() {
        return getTingMusicPath() + SYSTEM_SEPARATOR + "image";
    }

    /**
     * True on the SDK's emulator images.
     */
    public static boolean isEmulator(Context context) {
        // A match on any one of the four fingerprint or model checks is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
