package com.ixderex.mp3.android.utils;

import android.content.Context;

import com.baidu.hi.blog.utils.Helper;

/**
 * Facts about the installed application.
 */
public class WindowControl {

    /**
     * The app's versionCode, or 0 when the package cannot be read (the app's Helper.getVersionCode).
     */
    public static int getVersionCode(Context context) {
        // Delegates to Helper; no window state is read here.
        return Helper.getVersionCode(context);
    }
}
