package tasks;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Runs a call again after a pause when it throws, up to a number of attempts.
 */
public final class TaskRunner {
    private static final String TAG = "TaskRunner";

    private TaskRunner() {
    }

    /**
     * The call's result, or null when every one of the attempts threw; the thread sleeps
     * delayMillis between attempts.
     */
    public static <T> T callWithRetry(Callable<T> call, int attempts, long delayMillis) {
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                return call.call();
            } catch (Exception e) {
                Log.w(TAG, "attempt " + attempt + " of " + attempts + " failed: " + e);
                if (attempt < attempts) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
