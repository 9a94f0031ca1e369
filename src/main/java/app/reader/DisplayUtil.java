package app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;

import reader.theme.DebugFlags;

/**
 * The reader's display settings (orientation, page mode, columns, page-turn animation, status
 * bar), kept per profile in the default shared preferences, and what the screen it runs on is.
 */
public final class DisplayUtil {

    static final String KEY_ORIENTATION = "pref_orientation_";
    static final String KEY_TWO_PAGE_MODE = "pref_2pagemode_";
    static final String KEY_NAVIGATION_MODE = "pref_navigation_mode_";
    static final String KEY_STATUS_BAR = "pref_status_bar_always_";

    /** Smallest screen width, in dp, of a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DisplayUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The orientation the profile locked the reader to, or {@link Configuration#ORIENTATION_UNDEFINED}. */
    public static int getOrientation(Context context, long profileId) {
        return prefs(context).getInt(KEY_ORIENTATION + profileId, Configuration.ORIENTATION_UNDEFINED);
    }

    public static void setOrientation(Context context, int orientation, long profileId) {
        prefs(context).edit().putInt(KEY_ORIENTATION + profileId, orientation).apply();
    }

    /** The profile's page mode: 0 automatic, 1 two pages in landscape, 2 always one page. */
    public static int getTwoPageMode(Context context, long profileId) {
        return prefs(context).getInt(KEY_TWO_PAGE_MODE + profileId, 0);
    }

    public static void setTwoPageMode(Context context, int mode, long profileId) {
        prefs(context).edit().putInt(KEY_TWO_PAGE_MODE + profileId, mode).apply();
    }

    /** The column mode follows the page mode: 0 automatic, 1 two columns in landscape, 2 one column. */
    public static int getColumnMode(Context context, long profileId) {
        return getTwoPageMode(context, profileId);
    }

    /** How pages turn in books; slide unless the user chose otherwise. */
    public static DebugFlags.ZoomState getNavigationMode(Context context) {
        int ordinal = prefs(context).getInt(KEY_NAVIGATION_MODE, DebugFlags.ZoomState.NAVIGATION_SLIDE_MODE.ordinal());
        DebugFlags.ZoomState[] states = DebugFlags.ZoomState.values();
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : DebugFlags.ZoomState.NAVIGATION_SLIDE_MODE;
    }

    /** Newspapers always turn pages by tap; books as the user chose. */
    public static DebugFlags.ZoomState getNavigationMode(Context context, DebugFlags.DisplayMode displayMode) {
        if (displayMode == DebugFlags.DisplayMode.READER_TYPE_RMSDK_NEWSPAPER) {
            return DebugFlags.ZoomState.NAVIGATION_TAP_MODE;
        }
        return getNavigationMode(context);
    }

    public static void setNavigationMode(Context context, DebugFlags.ZoomState mode) {
        prefs(context).edit().putInt(KEY_NAVIGATION_MODE, mode.ordinal()).apply();
    }

    /** The page-turn mode of a book's reader; tap where it is forced. */
    public static DebugFlags.ZoomState getZoomState(Context context) {
        return isNavigationTapModeForced(context) ? DebugFlags.ZoomState.NAVIGATION_TAP_MODE : getNavigationMode(context);
    }

    /** Pages turn by tap while touch exploration is on: a swipe is then read as a gesture of the screen reader. */
    public static boolean isNavigationTapModeForced(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isTabletDevice(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE || isTablet(context);
    }

    /** A screen of normal size or smaller at low density, which gets the reader's reduced tools. */
    public static boolean isLegacyDevice(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int layout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout <= Configuration.SCREENLAYOUT_SIZE_NORMAL && config.densityDpi < 160;
    }

    /**
     * How a book is to be opened for the profile's page mode: 1 with two pages, 2 with one page,
     * 0 as the book says.
     */
    public static int resolveOpenType(Context context, long profileId) {
        return getTwoPageMode(context, profileId);
    }

    public static boolean isStatusBarAlwaysShown(Context context, long profileId) {
        return prefs(context).getBoolean(KEY_STATUS_BAR + profileId, false);
    }

    /** Whether the reader of this activity shows the system bars: the profile keeps them shown, or a tablet always does. */
    public static boolean isOnScreen(Activity activity, long profileId) {
        return isStatusBarAlwaysShown(activity, profileId) || isTabletDevice(activity) && showsSystemBars(activity);
    }

    /** Whether the activity's window lays its content out below the system bars rather than over them. */
    public static boolean showsSystemBars(Activity activity) {
        return (activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }
}
