package startup;

import android.content.Context;

import cloud.CloudInitializer;

/**
 * Readies what the page reader's classes read as they load when the reader starts in a process of
 * its own: the debug switches (their constants copy them once).
 */
public final class ReaderStartup {

    private ReaderStartup() {
    }

    public static void init(Context context) {
        CloudInitializer.initialize(context);
    }
}
