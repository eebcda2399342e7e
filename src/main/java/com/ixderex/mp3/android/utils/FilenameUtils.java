package com.ixderex.mp3.android.utils;

/**
 * File name helpers of the music layer.
 */
public class FilenameUtils {

    /**
     * The text after the last "." of the file name, "" when it has none; for example "a/b.temp"
     * gives "temp" and "a.b/c" gives "".
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // Either kind of slash counts, so a dot inside a folder name is never taken as the
        // extension.
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        // A trailing dot, as in "a.", gives "".
        return dot > separator ? filename.substring(dot + 1) : "";
    }
}
