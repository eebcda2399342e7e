/*
 * Works out a channel string for the app and stores it in from.cfg in the app's files directory,
 * together with the version code it was recorded for. The constructor runs checkFrom, which parses
 * that file. If the file holds a channel, that channel is kept and its version code is raised to
 * the current one. Otherwise the channel is read from the "channel" asset and the file is written.
 * Any failure leaves fromInfo null, and getFrom then falls back to the asset and, if that also
 * fails, to a built-in default.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductFromHelper {
    public static final String DEST_NAME = "from.cfg";
    public static final String SOURCE_NAME = "channel";

    private Context context = null;
    private static ProductFromHelper instance = null;
    private FromInfo fromInfo = null;
    private String assetChannel = null;
    /**
     * Still false when the constructor checks it, so checkFrom runs once per instance, and
     * getInstance keeps that to one instance.
     */
    private boolean checked = false;

    final class FromInfo {
        public String from;
        public int versionCode;

        public FromInfo(String from, int versionCode) {
            this.from = from;
            this.versionCode = versionCode;
        }
    }

    public static synchronized ProductFromHelper getInstance(Context context) throws IllegalArgumentException {
        if (instance == null) {
            instance = new ProductFromHelper(context);
        }
        return instance;
    }

    public String getFrom() {
        // Used only when fromInfo is null and reading the asset throws IOException.
        String from = "1413b";//default from

        if (fromInfo != null) {
            from = fromInfo.from;
        } else {
            try {
                // An IOException is swallowed, leaving the default; a successful read is cached in
                // assetChannel for later calls.
                from = readChannelFromAssets();
            } catch (IOException e) {
            }
        }

        return from;
    }

    private ProductFromHelper(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;

        if (!checked) {
            checkFrom();
        }
    }

    public void checkFrom() {
        try {
            FromInfo localFromInfo = null;
            File dir = context.getFilesDir();
            if (dir.exists()) {
                File file = new File(dir, DEST_NAME);
                if (file.exists()) {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    // The whole file is read into memory, and new String(data) decodes it with the
                    // platform default charset.
                    byte[] data = new byte[(int)raf.length()];
                    raf.readFully(data);

                    String from = null;
                    String versionCode = null;
                    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = pullFactory.newPullParser();
                    pullParser.setInput(new StringReader(new String(data)));
                    // These flags mark that the next TEXT event belongs to that tag; only the
                    // first text chunk after each tag is taken, and a repeated tag overwrites the
                    // earlier value.
                    boolean inFrom = false;
                    boolean inVersionCode = false;
                    int type = pullParser.next();
                    while(type != XmlPullParser.END_DOCUMENT) {
                        if(XmlPullParser.START_TAG == type) {
                            String tag = pullParser.getName();
                            if("from".equals(tag)) {
                                inFrom = true;
                            } else if("versionCode".equals(tag)) {
                                inVersionCode = true;
                            }
                        } else if(XmlPullParser.TEXT == type) {
                            if(inFrom) {
                                from = pullParser.getText();
                                inFrom = false;
                            } else if(inVersionCode) {
                                versionCode = pullParser.getText();
                                inVersionCode = false;
                            }
                        }
                        type = pullParser.next();
                    }

                    // Both values are required; a missing one leads to the asset branch below,
                    // while a non-numeric versionCode makes parseInt throw into the catch.
                    if (from != null && versionCode != null) {
                        localFromInfo = new FromInfo(from, Integer.parseInt(versionCode));
                    }

                }
            }

            if (localFromInfo != null) {
                int versionCode = WindowControl.getVersionCode(context);
                // Only a newer app version rewrites the file, keeping the stored channel, e.g.
                // stored 40 and current 42 writes 42; an equal or lower version uses the stored
                // entry unchanged.
                if(versionCode > localFromInfo.versionCode) {
                    FromInfo newFromInfo = new FromInfo(localFromInfo.from, versionCode);
                    writeFromInfo(newFromInfo);
                    fromInfo = newFromInfo;
                } else {
                    //local is latest
                    fromInfo = localFromInfo;
                }
            } else {
                // With no usable file, the asset channel becomes the stored one for the current
                // version.
                fromInfo = new FromInfo(readChannelFromAssets(), WindowControl.getVersionCode(context));
                writeFromInfo(fromInfo);
            }
        } catch (Exception ignored) {
            // Exceptions from reading, parsing or writing all end here, so a failed write also
            // leaves fromInfo null and getFrom falls back to the asset.
            fromInfo = null;
        }

        checked = true;
    }

    private String readChannelFromAssets() throws IOException {
        if (assetChannel == null) {
            InputStream in = null;

            try {
                in = context.getAssets().open(SOURCE_NAME);
                byte[] data = new byte[in.available()];
                in.read(data);
                assetChannel = new String(data);
                // Strips all whitespace anywhere in the text, so a trailing newline or inner
                // spaces do not end up in the channel, e.g. "ab c\n" becomes "abc".
                assetChannel = assetChannel.replaceAll("[\\s\n\r]", "");
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        return assetChannel;
    }

    private void writeFromInfo(FromInfo fromInfo) throws IOException {
        if (fromInfo != null) {
            // The XML is built by concatenation without escaping, so checkFrom can read the
            // channel back only if it holds no XML special characters.
            String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?><channel><from>" + fromInfo.from + "</from><versionCode>" + fromInfo.versionCode + "</versionCode></channel>";
            File dir = context.getFilesDir();
            if (dir.exists()) {
                File file = new File(dir, DEST_NAME);
                if (file.exists()) {
                    file.delete();
                }

                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(content);
                fileWriter.close();
            }
        }
    }
}
