/*
 * Checks makeTimeString and makeTimeRadioString, which take seconds: 65 gives 1:05, 3725 (1 h, 2
 * min, 5 s) gives 1:02:05, and the radio form pads minutes to two digits.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.hi.blog.BlogTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Play times as the player shows them, from the duration format strings.
 */
@RunWith(BlogTestRunner.class)
public class MusicUtilsTest {

    @Test
    public void timesUnderAnHourAreShortAndLongerOnesShowHours() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("0:00", MusicUtils.makeTimeString(context, 0));
        assertEquals("1:05", MusicUtils.makeTimeString(context, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeString(context, 3725));
        assertEquals("01:05", MusicUtils.makeTimeRadioString(context, 65));
    }
}
