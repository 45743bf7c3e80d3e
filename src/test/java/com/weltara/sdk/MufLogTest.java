/*
 * Checks that each MufLog level formats its arguments with format specifiers such as %d and %.1f
 * and logs under the tag "Native" at the matching Log priority, in call order.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MufLogTest {
    @Test
    public void formatsAndLogsEachLevelUnderNative() {
        MufLog.info("info %d", 1);
        MufLog.debug("debug %s", "two");
        MufLog.warn("warn %.1f", 3.0);
        MufLog.error("error");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
            // Priority and message are joined so that one list comparison checks both, and their
            // order too.
            logged.add(item.type + " " + item.msg);
        }
        assertEquals(List.of(Log.INFO + " info 1", Log.DEBUG + " debug two", Log.WARN + " warn 3.0",
                Log.ERROR + " error"), logged);
    }
}
