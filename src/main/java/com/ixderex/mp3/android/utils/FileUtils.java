package com.ixderex.mp3.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers of the music layer.
 */
public class FileUtils {

    /**
     * Copies from into to, replacing what to held.
     */
    public static void copyfile(File from, File to) throws IOException {
        FileChannel in = new FileInputStream(from).getChannel();
        try {
            // Opened after the input, so a missing source fails before the destination is created
            // or truncated.
            FileChannel out = new FileOutputStream(to).getChannel();
            try {
                in.transferTo(0, in.size(), out);
            } finally {
                out.close();
            }
        } finally {
            // Runs even when opening the output fails, so the input channel is always closed.
            in.close();
        }
    }
}
