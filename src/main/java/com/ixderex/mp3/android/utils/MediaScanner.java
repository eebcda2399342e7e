/*
 * Forwards the platform's media scan of a single file to an optional listener: scanFile starts the
 * scan through MediaScannerConnection and returns at once, and the completion callback later
 * passes the path and content uri on.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a file to the platform's media scanner and tells the listener when it is done.
 */
public class MediaScanner {

    public interface MediaScannerListener {
        public void onScanCompleted(String path, Uri uri);
    }

    private final Context context;
    private MediaScannerListener listener;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        this.listener = listener;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType },
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The listener is read when the scan ends, so one set or cleared after
                        // scanFile still decides; with none set, the result is dropped.
                        if (listener != null) {
                            listener.onScanCompleted(path, uri);
                        }
                    }
                });
    }
}
