/*
 * Keeps string settings as "name:value" lines in one file under the app's files directory, held by
 * a single shared instance. writeConfig appends one line, while both writeBatchConfig forms
 * rewrite the whole file with only the pairs they are given. readConfig parses the file into
 * configMap on first use and reuses that map until a write sets it back to null, so the first read
 * after any write parses the file again.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 提供文件配置存储的功能，<br>
 * 自动将配置信息以 "名称:值" 的行格式存储于应用 files 目录下的配置文件中。
 * </p>
 * 
 */
public class Configuration {
    /**
     * Created by the first getInstance call; its Context and file path stay fixed from then on.
     */
    private static Configuration instance;
    private String configPath;
    private Context context;
    /**
     * Parsed copy of the file; null means not loaded yet or cleared by a write.
     */
    private Map<String, String> configMap;

    private static MyLogger logger = MyLogger.getLogger("Configuration");

    private Configuration(Context context) {
        this.context = context;
        configPath = this.context.getFilesDir().getAbsolutePath()
                + File.separator + "baidumusic_config";
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized Configuration getInstance(Context context) {

        if (instance == null) {
            instance = new Configuration(context);
        }
        return instance;
    }

    private static boolean fileExists(String path) {
        return (new File(path)).exists();
    }

    /**
     * Returns false when the file already exists; the callers ignore the result.
     */
    private boolean createConfigFile() throws IOException {
        return (new File(configPath)).createNewFile();
    }

    /**
     * Appends this "name:value" line, so the other settings stay; the last line for a name wins
     * when the file is read. The cached map is dropped so the next read sees the new value.
     */
    public void writeConfig(String configName, String configValue)
            throws IOException {
        if (!fileExists(configPath)) {
            createConfigFile();
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter(configPath, true));
        writer.write(configName + ":" + configValue + "\n");
        writer.close();
        configMap = null;
    }

    public void writeBatchConfig(Map<String, String> propMap) throws IOException {
        if (propMap != null) {
            if (!fileExists(configPath)) {
                createConfigFile();
            }

            // FileWriter without the append flag truncates the file, so any setting missing from
            // propMap is lost.
            BufferedWriter writer = new BufferedWriter(new FileWriter(
                    configPath));

            // A null value is written as the text "null" by string concatenation and reads back as
            // that string.
            for (String key : propMap.keySet()) {
                writer.write(key + ":" + propMap.get(key) + "\n");
            }
            writer.close();
            configMap = null;
        } else {
            logger.d("illegal params.");
        }
    }

    public void writeBatchConfig(String[] names, String[] values)
            throws IOException {
        if (names != null && values != null) {
            // Arrays of different lengths are rejected before the file is opened, so it stays
            // unchanged.
            if (names.length == values.length) {
                if (!fileExists(configPath)) {
                    createConfigFile();
                }

                BufferedWriter writer = new BufferedWriter(new FileWriter(
                        configPath));

                // Writing stops at the first null name and drops every pair after it: for names
                // {"a", null, "c"} only "a" is saved, and the file is still truncated first.
                for (int i = 0; i < names.length && names[i] != null; i++) {
                    writer.write(names[i] + ":" + values[i] + "\n");
                }
                writer.close();
                configMap = null;
            } else {
                logger.d("illegal params.");
            }
        } else {
            logger.d("illegal params.");
        }
    }

    /**
     * The file is parsed once after each save and then served from configMap. If loading fails,
     * null is returned and the next call tries the file again.
     */
    public String readConfig(String name) {
        if (configMap == null) {
            configMap = readConfigMap();
            if (configMap == null) {
                return null;
            }
        }
        return configMap.get(name);
    }

    // Returns null if the file does not exist or cannot be read.
    private Map<String, String> readConfigMap() {
        Map<String, String> map = null;
        if (fileExists(configPath)) {
            map = new HashMap<String, String>();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(configPath));

                String buffer;
                int offset;
                while ((buffer = reader.readLine()) != null) {
                    // Splits at the first colon only: the line "path:/a:b" gives name "path" and
                    // value "/a:b", so names cannot hold a colon but values can.
                    offset = buffer.indexOf(':');
                    if (offset < 0) {
                        continue;
                    }
                    // A later line with the same name replaces the earlier entry, which is how the
                    // appended lines from writeConfig win.
                    map.put(buffer.substring(0, offset),
                            buffer.substring(offset + 1));
                }
            } catch (FileNotFoundException e) {
                // On a read error the partly filled map is dropped rather than returned.
                e.printStackTrace();
                map = null;
            } catch (IOException e) {
                e.printStackTrace();
                map = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return map;
    }
}
