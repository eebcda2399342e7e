package com.ixderex.mp3.android.utils.oauth;

import android.content.Context;

/**
 * The music open API's credentials for the music layer's requests. The app has not handed a key
 * in yet, so the key is empty.
 */
public class OAuthHelper {

    private static String appKey = "";

    public static String getAppKey(Context context) {
        return appKey;
    }
}
