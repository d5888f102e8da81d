/*
 * Checks that an info message logged through AppLogger reaches the Android log under the "Datadog"
 * tag with its model fields attached. The entry is written on another thread, so the test polls
 * for it before asserting on it.
 */
package app.logging;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A logged message reaches the Datadog log sink with the log model's fields. */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void loggedMessageReachesTheSinkWithItsModel() throws Exception {
        AppLogger.init(RuntimeEnvironment.getApplication());
        AppLogger.info(LogTags.API, "sync finished");

        // LogMessageHandler runs on its own thread; its Datadog logger writes to the Android log.
        String entry = null;
        // Polls up to 50 times at 100 ms, about five seconds, and stops once an entry is found.
        for (int i = 0; i < 50 && entry == null; i++) {
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Datadog");
            for (ShadowLog.LogItem item : items) {
                // The trailing space matches the message followed by its appended fields, not the
                // bare text.
                if (item.msg.startsWith("sync finished ")) {
                    // A match logged at any level other than INFO resets entry to null, so only an
                    // INFO entry passes.
                    entry = item.type == Log.INFO ? item.msg : null;
                }
            }
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(entry), entry != null);
        assertTrue(entry, entry.contains("moduleName=API"));
        // Requires an ISO-style timestamp with milliseconds, followed by an offset sign or Z.
        assertTrue(entry, entry.matches("(?s).*dateTime=\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[-+Z].*"));
        assertTrue(entry, entry.matches("(?s).*deviceTimezone=[-+Z].*"));
        // The negative lookahead rejects the literal "null"; the id must be non-empty up to the
        // next comma or brace.
        assertTrue(entry, entry.matches("(?s).*studyId=(?!null)[^,}]+.*"));
    }
}
