package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

/**
 * Lazily created singleton for lyrics, handed out by the engine. Lyric links are looked up
 * through OnlineSearchDataManager; nothing else is asked of it yet.
 */
public class LyricManager {

    private static LyricManager instance = null;

    private LyricManager() {
    }

    static synchronized LyricManager getInstance(Context context) {
        if (instance == null) {
            instance = new LyricManager();
        }
        return instance;
    }
}
