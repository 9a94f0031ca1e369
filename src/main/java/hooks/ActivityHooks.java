package hooks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;

/**
 * The switches that change how the whole app behaves on a device: demo (store display) mode,
 * NOOK Reads, the upgrade tutorial, the storage roots, and the server that the app's URLs go to.
 * Activities call in when they are created. Callers name it under several names.
 */
public final class ActivityHooks {

    public static final String PREF_DEMO_MODE = "pref_demo_mode";
    public static final String PREF_NOOK_READS_ENABLED = "pref_nook_reads_enabled";
    public static final String PREF_NEW_HOME_ENABLED = "pref_new_home_enabled";
    /** Set once the user has been through the tutorial (IntentUtils.setTutorialSeen). */
    public static final String PREF_TUTORIAL_SEEN = "pref_tutorial_seen";

    /**
     * The system property that points the app's servers at another host, such as
     * "http://127.0.0.1:8080": each URL keeps its path and query and takes that scheme and host.
     */
    public static final String SERVER_PROPERTY = "nook.server";

    private ActivityHooks() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // ---- per activity ----

    /** A device in demo mode keeps the screen of each activity on. */
    public static void attach(Activity activity) {
        if (activity != null && isDemoMode(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void install(Activity activity) {
        attach(activity);
    }

    public static void register(Activity activity) {
        attach(activity);
    }

    public static void registerHooks(Activity activity) {
        attach(activity);
    }

    public static void installHooks(Activity activity) {
        attach(activity);
    }

    public static void onActivityCreated(Activity activity) {
        attach(activity);
    }

    public static void apply(Activity activity) {
        attach(activity);
    }

    public static void applyActivityHooks(Activity activity) {
        attach(activity);
    }

    // ---- switches ----

    public static boolean isDemoMode(Context context) {
        return prefs(context).getBoolean(PREF_DEMO_MODE, false);
    }

    public static void setDemoMode(Context context, boolean demoMode) {
        prefs(context).edit().putBoolean(PREF_DEMO_MODE, demoMode).apply();
    }

    /** A demo device is restricted: nothing on it may be erased, bought or opened in store. */
    public static boolean isRestrictedDevice(Context context) {
        return isDemoMode(context);
    }

    public static boolean isBlocked(Context context) {
        return isDemoMode(context);
    }

    public static boolean isNookReadsEnabled(Context context) {
        return prefs(context).getBoolean(PREF_NOOK_READS_ENABLED, true);
    }

    public static boolean isEnabled(Context context) {
        return isNookReadsEnabled(context);
    }

    public static boolean isNewHomeEnabled(Context context) {
        return prefs(context).getBoolean(PREF_NEW_HOME_ENABLED, false);
    }

    public static boolean shouldShowUpgradeTutorial(Context context) {
        return !prefs(context).getBoolean(PREF_TUTORIAL_SEEN, false);
    }

    // ---- device ----

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSecureAndroidId(Context context) {
        return getAndroidId(context);
    }

    public static String getBaseDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File getBuiltinRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getBuiltinStorageState() {
        return Environment.getExternalStorageState();
    }

    /** The SD card's root, where the system names one. */
    public static File getRemovableRoot() {
        String path = System.getenv("SECONDARY_STORAGE");
        return path == null || path.isEmpty() ? null : new File(path.split(":")[0]);
    }

    public static String getRemovableStorageState() {
        File root = getRemovableRoot();
        return root == null ? Environment.MEDIA_REMOVED : Environment.getExternalStorageState(root);
    }

    // ---- servers ----

    public static String toUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (queryStart >= 0 && (pathStart < 0 || queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    public static String resolveUrl(String url) {
        return toUrl(url);
    }

    public static String buildUrl(String url) {
        return toUrl(url);
    }
}
