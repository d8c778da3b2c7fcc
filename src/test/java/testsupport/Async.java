/*
 * Helpers for Robolectric tests: a poll that runs the main looper until a condition holds or times
 * out, and a check for a substring in a tag's log messages.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

public class Async {
    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void waitFor(BooleanSupplier condition) {
        // The looper is idled before each check, so work already queued passes at once. Otherwise
        // there are 500 tries with 10 ms sleeps, at least 5 seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Matches a substring of any message logged under the tag, not just the latest one.
     */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
