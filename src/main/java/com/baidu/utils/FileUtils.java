package com.baidu.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the application's private files folder.
 */
public class FileUtils {

	/**
	 * Writes the stream to the named file, replacing it, and closes the stream.
	 */
	public static void writeToFile(Context context, InputStream in, String name) throws IOException {
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
