/*
 * Checks that the net.zalvovan.Log wrapper passes lines to android.util.Log only while
 * Configuration's useLog flag is on. Each line must keep its level, its message and its call
 * order, as recorded by Robolectric's ShadowLog.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static void logAllLevels() {
        net.zalvovan.Log.e("T", "e");
        net.zalvovan.Log.w("T", "w");
        net.zalvovan.Log.i("T", "i");
        net.zalvovan.Log.d("T", "d");
        net.zalvovan.Log.v("T", "v");
    }

    @Test
    public void logLinesReachLogcatOnlyWhileUseLogIsOn() {
        // With logging off, none of the five calls may reach ShadowLog under tag T.
        Configuration.setUseLog(false);
        logAllLevels();
        assertEquals(0, ShadowLog.getLogsForTag("T").size());

        Configuration.setUseLog(true);
        logAllLevels();
        // The expected levels follow the call order in logAllLevels, from error down to verbose,
        // and the messages match them index by index.
        int[] levels = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE};
        String[] messages = {"e", "w", "i", "d", "v"};
        assertEquals(5, ShadowLog.getLogsForTag("T").size());
        for (int n = 0; n < 5; n++) {
            assertEquals(levels[n], ShadowLog.getLogsForTag("T").get(n).type);
            assertEquals(messages[n], ShadowLog.getLogsForTag("T").get(n).msg);
        }
    }
}
