package debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's debug switches, read across the code under several names. They stay off until
 * {@link #init(Context)} finds the app built debuggable.
 */
public final class DebugConfig {

    public static boolean enabled;
    public static boolean DEBUG;
    public static boolean debug;
    public static boolean ENABLED;
    public static boolean debugEnabled;
    public static boolean LOGD;

    private DebugConfig() {
    }

    public static void init(Context context) {
        boolean on = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        enabled = DEBUG = debug = ENABLED = debugEnabled = LOGD = on;
    }
}
