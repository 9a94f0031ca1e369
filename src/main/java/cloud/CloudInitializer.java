package cloud;

import android.content.Context;

import debug.DebugConfig;

/**
 * Readies what the app's content providers rely on before the application itself has started
 * (providers are created first): the debug switches their logging reads.
 */
public final class CloudInitializer {
    private static boolean initialized;

    private CloudInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            DebugConfig.init(context);
            initialized = true;
        }
    }

    public static void init(Context context) {
        initialize(context);
    }
}
