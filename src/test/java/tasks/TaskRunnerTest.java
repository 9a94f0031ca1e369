/*
 * Checks the retrying call: a call that throws IOException is repeated until it returns, and once
 * the attempts run out the result is null.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-store agent's page fetch: tried again after a failure, given up after the last attempt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRunnerTest {

    @Test
    public void aFailingCallIsRetriedUntilItSucceedsOrTheAttemptsRunOut() {
        AtomicInteger calls = new AtomicInteger();
        // The call fails on calls 1 and 2 and returns on call 3, one below the limit of 4
        // attempts.
        assertEquals("page", TaskRunner.callWithRetry(() -> {
            if (calls.incrementAndGet() < 3) {
                throw new IOException("timeout");
            }
            return "page";
        }, 4, 1));
        assertEquals(3, calls.get());

        calls.set(0);
        // This call always throws, so all 4 attempts are used and null comes back rather than the
        // exception.
        assertNull(TaskRunner.callWithRetry(() -> {
            calls.incrementAndGet();
            throw new IOException("timeout");
        }, 4, 1));
        assertEquals(4, calls.get());
    }
}
