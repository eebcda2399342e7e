/*
 * Checks that the shared Configuration instance reads back each written value, that rewriting one
 * key leaves other keys unchanged, and that a batch write overrides an earlier single write.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.blog.BlogTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings kept in the configuration file.
 */
@RunWith(BlogTestRunner.class)
public class ConfigurationTest {

    @Test
    public void savingOneSettingKeepsTheOthersAndEachSaveIsReadBack() throws Exception {
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        config.writeConfig("quality", "high");
        assertEquals("high", config.readConfig("quality"));
        config.writeConfig("folder", "music");
        config.writeConfig("quality", "low");
        assertEquals("music", config.readConfig("folder"));
        assertEquals("low", config.readConfig("quality"));
        // Keys and values pair by index, so keys[0] "quality" takes values[0] "high", replacing
        // the "low" written above.
        config.writeBatchConfig(new String[] {"quality"}, new String[] {"high"});
        assertEquals("high", config.readConfig("quality"));
    }
}
