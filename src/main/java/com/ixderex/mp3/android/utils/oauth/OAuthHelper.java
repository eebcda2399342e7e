package com.ixderex.mp3.android.utils.oauth;

import android.content.Context;

/**
 * The music open API's credentials for the music layer's requests. The app hands in no key yet,
 * so the key is empty.
 */
public class OAuthHelper {

    public static String getAppKey(Context context) {
        return "";
    }
}
