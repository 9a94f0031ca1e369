/*
 * Keeps reader-wide display and typography state in static fields and helpers. It holds lookup
 * tables for fonts, sizes, alignment and margins, and the screen metrics that updateScreenMetrics
 * records and that the margin, width and cutout getters read. It also runs a keep-screen-on timer.
 * The timer uses one shared Handler: keepScreenOn sets the window flag and schedules
 * screenOffRunnable five minutes later, which clears the flag and, when setScreenTimeout
 * registered a listener, schedules screenTimeoutRunnable to call onTimeout. The usable width reads
 * whatever cutout height updateCutoutHeight last stored. Other helpers build highlighted text,
 * show migration-error dialogs, convert colour strings, move a preference and store a per-book
 * orientation flag.
 */
package reader.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.resources2.DimenIds;
import app.resources2.DimenResourceIds;
import app.resources2.StringIds;
import app.reader.FontInfo;
import app.reader.listener.ReaderHost;
import app.reader.listener.Refreshable;
import app.input.ViewUtils;
import nook.data.FontContract;
import style.NookStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated and all state
 * here is process-wide.
 */
public abstract class ReaderCommonUIUtils {
    private static final String TAG = "ReaderCommonUIUtils";
    /**
     * Pixel inset of the display cutout on the edge that updateCutoutHeight picks by rotation;
     * stays 0 until that runs or when there is no cutout.
     */
    private static int cutoutHeight;
    /**
     * Filled once by initConstants with a path under the app's files directory and left unchanged
     * by later calls; imageOpenHistoryPath and mediaOpenHistoryPath are set the same way.
     */
    public static String epibLaunchLogPath = null;
    public static String imageOpenHistoryPath = null;
    /**
     * Created during class initialization, so it posts to the Looper of the thread that first
     * loads this class; both timer runnables are posted and removed through it.
     */
    private static Handler handler = new Handler();
    /**
     * Window that keepScreenOn last tracked; screenOffRunnable clears its flag and
     * releaseKeepScreenOn drops it.
     */
    private static Window keepScreenOnWindow;
    public static String mediaOpenHistoryPath = null;
    /**
     * Height passed to updateScreenMetrics, stored as given.
     */
    private static int readerContentHeight = 0;
    /**
     * Size passed by the caller of updateScreenMetrics, not read from DisplayMetrics;
     * getRealScreenWidth and getRealScreenHeight dereference it, so they need updateScreenMetrics
     * to have run with an activity first.
     */
    private static Point screenSize;
    private static ScreenTimeoutListener screenTimeoutListener;
    /**
     * Usable width: the metrics width minus cutout and navigation bar in landscape, as computed by
     * getUsableWidth.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Vertical pixels per inch, used by isVerticalFling to turn 3 mm into pixels.
     */
    private static float screenYdpi;
    private static final Runnable screenOffRunnable;
    private static final Runnable screenTimeoutRunnable;
    /**
     * Delay from clearing the keep-screen-on flag to onTimeout; setScreenTimeout stores the
     * requested timeout minus 5000 ms.
     */
    private static int screenOffDelay;
    private static int screenDensityDpi;


    /**
     * Holds the six alias targets of FONT_ALIASES plus "Original Fonts" and "OpenDyslexic";
     * Crimson Text and Gentium Book, which FONT_FAMILY_BY_ID has, are not listed.
     */
    public static final String[] FONT_FAMILIES = new String[]{
            "Roboto",
            "Baskervville",
            "Merriweather",
            "Gelasio",
            "Lato",
            "Jost",
            "Original Fonts",
            "OpenDyslexic"
    };

    /**
     * Raw-typed set of older family names; each of them is a key of FONT_ALIASES.
     */
    public static final Set LEGACY_FONT_NAMES = new HashSet(
            Arrays.asList("Ascender Sans", "Baskerville", "Malabar", "Georgia", "Joanna Sans", "Mundo Sans")
    );

    /**
     * Maps each legacy family name to a family that FONT_FAMILIES lists, e.g. "Georgia" to
     * "Gelasio"; double-brace initialization makes this an anonymous HashMap subclass.
     */
    public static final Map FONT_ALIASES = new HashMap() {
        {
            put("Ascender Sans", "Roboto");
            put("Baskerville", "Baskervville");
            put("Malabar", "Merriweather");
            put("Georgia", "Gelasio");
            put("Joanna Sans", "Lato");
            put("Mundo Sans", "Jost");
        }
    };

    /**
     * Alignment ids 1 to 3 to alignment strings; getTextAlignment returns null for any other id.
     */
    public static final Map TEXT_ALIGNMENTS = new HashMap() {
        {
            put(1, "left");
            put(2, "");
            put(3, "justify");
        }
    };

    /**
     * Margin levels 1 to 3 to integer sizes read by getMarginSize; getDefaultMarginSize returns
     * the level-1 value 130.
     */
    public static final Map MARGIN_SIZES = new HashMap() {
        {
            put(1, 130);
            put(2, 160);
            put(3, 200);
        }
    };

    /**
     * Maps each level to itself, so getMarginIndex returns its argument for 1 to 3 and throws for
     * any other key because unboxing a null fails.
     */
    public static final Map MARGIN_LEVELS = new HashMap() {
        {
            put(1, 1);
            put(2, 2);
            put(3, 3);
        }
    };

    /**
     * Font ids to family names; ids 1 to 4, 6 to 9 and 11 match the FontInfo ids in SYSTEM_FONTS,
     * and there is no entry for 5.
     */
    public static final Map FONT_FAMILY_BY_ID = new HashMap() {
        {
            put(1, "Crimson Text");
            put(2, "Gentium Book");
            put(3, "Gelasio");
            put(4, "Roboto");
            put(7, "Jost");
            put(8, "Baskervville");
            put(9, "Merriweather");
            put(6, "Lato");
            put(11, "OpenDyslexic");
            put(10, "");
        }
    };

    /**
     * Size ids 1 to 14 to ascending double sizes; getFontSizeId searches the values and
     * getFontSize looks up the keys, so the two are inverses on these 14 pairs.
     */
    public static final Map FONT_SIZES = new HashMap() {
        {
            put(1, 7.0);
            put(2, 8.0);
            put(3, 9.0);
            put(4, 11.0);
            put(5, 13.0);
            put(6, 15.0);
            put(7, 17.0);
            put(8, 19.0);
            put(9, 21.0);
            put(10, 24.0);
            put(11, 28.0);
            put(12, 32.0);
            put(13, 40.0);
            put(14, 49.0);
        }
    };

    /**
     * Nine FontInfo entries whose ids and names agree with FONT_FAMILY_BY_ID.
     */
    public static final List SYSTEM_FONTS = new ArrayList() {
        {
            add(new FontInfo(7, "Jost", "system/fonts/Jost-Regular.ttf"));
            add(new FontInfo(8, "Baskervville", "system/fonts/Baskervville-Regular.ttf"));
            add(new FontInfo(3, "Gelasio", "/system/fonts/Gelasio-Regular.ttf"));
            add(new FontInfo(4, "Roboto", "/system/fonts/Roboto-Regular.ttf"));
            add(new FontInfo(9, "Merriweather", "/system/fonts/Merriweather-Regular.ttf"));
            add(new FontInfo(6, "Lato", "/system/fonts/Lato-Regular.ttf"));
            add(new FontInfo(11, "OpenDyslexic", "/system/fonts/OpenDyslexic-Regular.otf"));
            add(new FontInfo(1, "Crimson Text", "/system/fonts/CrimsonText-Regular.ttf"));
            add(new FontInfo(2, "Gentium Book", "/system/fonts/GentiumBookPlus-Regular.ttf"));
        }
    };

    // The system fonts plus the "Original Fonts" entry
    public static final List ALL_FONTS = new ArrayList() {
        {
            // The extra entry, id 10, reuses the Gelasio file path; the remaining nine repeat
            // SYSTEM_FONTS.
            add(new FontInfo(10, "Original Fonts", "/system/fonts/Gelasio-Regular.ttf"));
            add(new FontInfo(7, "Jost", "system/fonts/Jost-Regular.ttf"));
            add(new FontInfo(8, "Baskervville", "system/fonts/Baskervville-Regular.ttf"));
            add(new FontInfo(3, "Gelasio", "/system/fonts/Gelasio-Regular.ttf"));
            add(new FontInfo(4, "Roboto", "/system/fonts/Roboto-Regular.ttf"));
            add(new FontInfo(9, "Merriweather", "/system/fonts/Merriweather-Regular.ttf"));
            add(new FontInfo(6, "Lato", "/system/fonts/Lato-Regular.ttf"));
            add(new FontInfo(11, "OpenDyslexic", "/system/fonts/OpenDyslexic-Regular.otf"));
            add(new FontInfo(1, "Crimson Text", "/system/fonts/CrimsonText-Regular.ttf"));
            add(new FontInfo(2, "Gentium Book", "/system/fonts/GentiumBookPlus-Regular.ttf"));
        }
    };

    /**
     * Global switch flipped by toggleFontTuning; while true, getFontFamilyName appends " Tuned" to
     * every name it returns.
     */
    private static boolean fontsTuned = false;

    static {
        // First timer stage, fired five minutes after keepScreenOn: it schedules the second stage
        // only when a listener is registered, then clears flag 128, the flag its debug message
        // names, from the tracked window.
        screenOffRunnable = new Runnable() {
            @Override
            public void run() {
                if (DebugFlags.DEBUG) {
                    Log.d("ReaderCommonUIUtils", "ScreenOffRunnable: Clear flag FLAG_KEEP_SCREEN_ON...");
                }
                if (ReaderCommonUIUtils.getScreenTimeoutListener() != null) {
                    ReaderCommonUIUtils.getHandler().postDelayed(ReaderCommonUIUtils.getScreenTimeoutRunnable(), (long) ReaderCommonUIUtils.getScreenOffDelay());
                }
                if (ReaderCommonUIUtils.getKeepScreenOnWindow() != null) {
                    ReaderCommonUIUtils.getKeepScreenOnWindow().clearFlags(128);
                }
            }
        };
        // Second stage, run screenOffDelay ms after the first; the listener is re-read when it
        // runs, so clearScreenTimeoutListener in between suppresses the call.
        screenTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (ReaderCommonUIUtils.getScreenTimeoutListener() != null) {
                    ReaderCommonUIUtils.getScreenTimeoutListener().onTimeout();
                }
            }
        };
    }

    /**
     * Linear search over the 14 values with exact double equality: 11.0 yields 4, while 11.5 or
     * any size not in the table yields -1. Keys come back as Integer and are unboxed by the int
     * cast.
     */
    public static int getFontSizeId(double fontSize) {
        for (Object key : FONT_SIZES.keySet()) {
            if (((Double) FONT_SIZES.get(key)).doubleValue() == fontSize) {
                return (int) key;
            }
        }
        return -1;
    }

    /**
     * sizeId must be a key of FONT_SIZES; for any other id, get returns null and unboxing it
     * throws NullPointerException.
     */
    public static double getFontSize(int sizeId) {
        return (Double) FONT_SIZES.get(sizeId);
    }

    /**
     * Looks the id up in FONT_FAMILY_BY_ID and adds a suffix while fontsTuned is set: id 4 gives
     * "Roboto", or "Roboto Tuned" after one toggleFontTuning call.
     */
    public static String getFontFamilyName(int idx) {
        String fontFamily = (String) FONT_FAMILY_BY_ID.get(idx);

        if (fontsTuned) {
            fontFamily += " Tuned";
        }

        return fontFamily;
    }

    public static String getTextAlignment(int idx) {
        return (String) TEXT_ALIGNMENTS.get(idx);
    }

    /**
     * Level must be 1, 2 or 3, e.g. 2 gives 160; any other level fails when the null result is
     * unboxed.
     */
    public static int getMarginSize(int level) {
        return (int) MARGIN_SIZES.get(level);
    }

    public static int getMarginIndex(int level) {
        return (int) MARGIN_LEVELS.get(level);
    }

    /**
     * Resolves three float resources for the level and returns them as {top, side, bottom}.
     * Indexes 1 and 2 pick their own sets, and every other value, 0 or negative included, uses set
     * 3. getFloat reads the raw float, and getMargins multiplies these by screen sizes, so they
     * act as factors.
     */
    public static float[] getMarginValues(int marginSizeIndex) {
        TypedValue topVal = new TypedValue();
        TypedValue bottom_left_rightVal = new TypedValue();
        // Receives the bottom resource, which becomes the third array element.
        TypedValue topBottomVal = new TypedValue();
        if (marginSizeIndex == 1) {
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_1_top, topVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_1_left_right, bottom_left_rightVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_1_bottom, topBottomVal, true);
        } else if (marginSizeIndex == 2) {
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_2_top, topVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_2_left_right, bottom_left_rightVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_2_bottom, topBottomVal, true);
        } else {
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_3_top, topVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_3_left_right, bottom_left_rightVal, true);
            ReaderApplication.getContext().getResources().getValue(DimenIds.margin_size_3_bottom, topBottomVal, true);
        }
        return new float[]{topVal.getFloat(), bottom_left_rightVal.getFloat(), topBottomVal.getFloat()};
    }

    /**
     * Builds pixel margins {top, side, bottom, side} from getMarginValues: the vertical factors
     * scale the screen height and the side factor scales the width. Example: a 1448x1072 size is
     * swapped to 1072 wide and 1448 high, so a top factor of 0.05 gives 72.4 and a side factor of
     * 0.1 gives 107.2 on both sides.
     */
    public static float[] getMargins(int marginSizeIndex) {
        int screenWidth = getRealScreenWidth();
        int screenHeight = getRealScreenHeight();
        float[] margins = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        // Swapping makes the margins independent of rotation: width is always the shorter side.
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "getMargins: " + screenWidth + "x" + screenHeight);
        }
        float[] marginValues = getMarginValues(marginSizeIndex);
        margins[0] = ((float) screenHeight) * marginValues[0];
        margins[1] = marginValues[1] * ((float) screenWidth);
        margins[3] = marginValues[1] * ((float) screenWidth);
        margins[2] = ((float) screenHeight) * marginValues[2];
        if (DebugFlags.DEBUG) {
            String text = "";
            for (int i = 0; i < 4; i++) {
                text = text + margins[i] + " ";
            }
            Log.d(TAG, "getMargins: " + text);
        }
        return margins;
    }

    public static int getDefaultLayout() {
        return 1;
    }

    /**
     * Height passed to updateScreenMetrics; throws NullPointerException until that has run with a
     * non-null activity.
     */
    public static int getRealScreenHeight() {
        return screenSize.y;
    }

    public static int getRealScreenWidth() {
        return screenSize.x;
    }

    static int getScreenOffDelay() {
        return screenOffDelay;
    }

    /**
     * Returns Display.getRotation(), a quarter-turn index from 0 to 3, and logs it on every call;
     * updateCutoutHeight and getUsableWidth branch on this index.
     */
    public static int getRotation2() {
        WindowManager wm = (WindowManager) NookApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotationDegree = wm.getDefaultDisplay().getRotation();
        Log.d(TAG, "rotationDegree = " + rotationDegree);
        return rotationDegree;
    }

    /**
     * Height from DisplayMetrics as recorded by updateScreenMetrics, unlike getRealScreenHeight,
     * which returns the caller-supplied height.
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Width after getUsableWidth's cutout and navigation-bar subtraction.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns the typeface for one of the supported font families, or Typeface.DEFAULT
     * when the family is not supported.
     */
    public static Typeface getTypeface(String fontFamily) {
        // Matching ignores case, but the typeface is loaded by the fixed name, so "roboto" loads
        // "Roboto". The names are distinct, so at most one check matches. A null argument throws
        // NullPointerException.
        Typeface typeface = Typeface.DEFAULT;

        if (fontFamily.equalsIgnoreCase("Jost")) {
            typeface = loadTypeface("Jost");
        }
        if (fontFamily.equalsIgnoreCase("Baskervville")) {
            typeface = loadTypeface("Baskervville");
        }
        if (fontFamily.equalsIgnoreCase("Gelasio")) {
            typeface = loadTypeface("Gelasio");
        }
        if (fontFamily.equalsIgnoreCase("Roboto")) {
            typeface = loadTypeface("Roboto");
        }
        if (fontFamily.equalsIgnoreCase("Merriweather")) {
            typeface = loadTypeface("Merriweather");
        }
        if (fontFamily.equalsIgnoreCase("Lato")) {
            typeface = loadTypeface("Lato");
        }
        if (fontFamily.equalsIgnoreCase("OpenDyslexic")) {
            typeface = loadTypeface("OpenDyslexic");
        }
        if (fontFamily.equalsIgnoreCase("Crimson Text")) {
            typeface = loadTypeface("Crimson Text");
        }
        if (fontFamily.equalsIgnoreCase("Gentium Book")) {
            typeface = loadTypeface("Gentium Book");
        }

        return typeface;
    }

    /**
     * Records screen metrics into the static fields, synchronized on the class like initConstants.
     * In multi-window mode the configuration's dp size is converted with densityDpi/160, e.g. 600
     * dp at 320 dpi becomes 1200 px; otherwise the default display's metrics are used. width and
     * height are stored as given, not derived from these metrics.
     */
    public static synchronized void updateScreenMetrics(Activity activity, int width, int height) {
        DisplayMetrics displayMetrics;
        boolean isInMultiWindow = DeviceUtils.isInAndroidMultiWindow(activity);

        if (isInMultiWindow) {
            displayMetrics = activity.getResources().getDisplayMetrics();
            int widthDp = activity.getResources().getConfiguration().screenWidthDp;
            int heightDp = activity.getResources().getConfiguration().screenHeightDp;
            float density = (float) (activity.getResources().getDisplayMetrics().densityDpi) / 160;

            displayMetrics.widthPixels = Math.round(widthDp * density);
            displayMetrics.heightPixels = Math.round(heightDp * density);
        } else {
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        }
        initConstants(activity, displayMetrics, isInMultiWindow, width, height);
    }

    /**
     * The log line reads screenSize.y, so the first call needs a non-null activity or a screenSize
     * left by an earlier call. The three log paths are built only while they are still null.
     */
    private synchronized static void initConstants(@Nullable Activity activity, @NonNull DisplayMetrics displayMetrics,
                                                   boolean isInMultiWindow, int width, int height) {
        // getUsableWidth reads cutoutHeight, so the width reflects the current cutout only if
        // updateCutoutHeight stored it before this call.
        screenWidth = getUsableWidth(activity, displayMetrics.widthPixels);
        screenHeight = displayMetrics.heightPixels;
        screenYdpi = displayMetrics.ydpi;
        screenDensityDpi = displayMetrics.densityDpi;
        // With a null activity the earlier screenSize is kept, while the other metrics are still
        // replaced.
        if (activity != null) {
            screenSize = new Point(width, height);
        }

        readerContentHeight = height;

        Log.d(TAG, "initReaderCommonUIConstants: inMultiWindowMode? " + isInMultiWindow + ", sRealScreenSize.y = " + screenSize.y
                + ", sReaderContentHeight = " + readerContentHeight);

        if (mediaOpenHistoryPath == null) {
            mediaOpenHistoryPath = ReaderApplication.getContext().getFilesDir().getAbsolutePath() + "/media_open_history.log";
        }
        if (imageOpenHistoryPath == null) {
            imageOpenHistoryPath = ReaderApplication.getContext().getFilesDir().getAbsolutePath() + "/image_open_history.log";
        }
        if (epibLaunchLogPath == null) {
            epibLaunchLogPath = ReaderApplication.getContext().getFilesDir().getAbsolutePath() + "/epib_launch.log";
        }
    }


    /**
     * True only for a downward fling that starts in the top 3 mm band, travels at least 3 mm and
     * passes isVerticalSwipe. Example at 300 ydpi: the band is about 35.4 px, so a fling from y=20
     * to y=200 with small horizontal drift qualifies, but one starting at y=50 does not. Null
     * events return false.
     */
    public static boolean isVerticalFling(MotionEvent e1, MotionEvent e2, float mVelocityX, float mVelocityY) {
        // 3 mm expressed in pixels (0.118 inch)
        double threeMms = (screenYdpi * 0.11811023622047245d);
        if (!(e1 == null || e2 == null)) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();
            // The difference must be positive, so upward flings out of the band fail here.
            boolean inBox = y1 <= threeMms && y2 - y1 >= threeMms;
            boolean swipe = isVerticalSwipe(x1, x2, y1, y2, mVelocityY);
            if (DebugFlags.DEBUG) {
                Log.v(TAG, "on fling: 3mm = " + threeMms + " vertical swipe = " + swipe + " in box = " + inBox + ", y1 = " + y1 + " y2 = " + y2);
            }
            if (inBox && swipe) {
                return true;
            }
        }
        return false;
    }

    /** The two points lie within the distance of each other on both axes, as a finger's jitter does. */
    public static boolean isWithinDistance(float x1, float x2, float y1, float y2, int distance) {
        // Inclusive: a difference equal to distance still counts.
        return Math.abs(x2 - x1) <= distance && Math.abs(y2 - y1) <= distance;
    }

    /**
     * Measures the angle from the vertical axis: atan(dx/dy) lies within ±45 degrees exactly when
     * |dx| <= |dy|. Example: dx=30 and dy=100 give about 16.7 degrees, which passes if |velocity|
     * exceeds 1. Direction is ignored, so up and down both pass. With dy=0 the float division
     * yields infinity (90 degrees) or NaN, and both fail the range test.
     */
    public static boolean isVerticalSwipe(float x1, float x2, float y1, float y2, float mVelocityY) {
        double angle = Math.toDegrees(Math.atan((double) ((x2 - x1) / (y2 - y1))));
        if (DebugFlags.DEBUG) {
            Log.v(TAG, "swipe angle=" + angle);
        }
        return angle >= -45.0d && angle <= 45.0d && Math.abs(mVelocityY) > 1.0f;
    }

    /**
     * Asks the context to redraw after a migration prompt; ReaderHost is checked before
     * Refreshable, and a context that is neither is left alone.
     */
    private static void onMigrationDialogResult(Context context, DialogInterface dialog, int result) {
        if (context instanceof ReaderHost) {
            ((ReaderHost) context).refresh2();
        } else if (context instanceof Refreshable) {
            ((Refreshable) context).refresh2();
        }
    }

    private static Dialog createConfirmDialog(Context context, String title, String msg, @SuppressWarnings("unused") com.lorvoro.app.BuilderDialogFragment prevFragment) {
        // The button labelled with the yes string is set as the negative button and runs
        // onMigrationDialogResult; the one labelled no is the positive button with no listener, so
        // it only dismisses.
        return new NookAlertDialog.Builder(context).setTitle4(title).setMessage2(msg).setNegativeButton(context.getResources().getString(StringIds.yes), (dialog, which) -> onMigrationDialogResult(context, dialog, which)).setPositiveButton(context.getResources().getString(StringIds.no), null).setCancelable(true).create();
    }

    private static Dialog createOkDialog(Context context, String title, String msg, @SuppressWarnings("unused") com.lorvoro.app.BuilderDialogFragment prevFragment) {
        // A single button labelled ok with no listener; tapping it or cancelling only dismisses.
        return new NookAlertDialog.Builder(context).setTitle4(title).setMessage2(msg).setNegativeButton(context.getResources().getString(StringIds.ok), null).setCancelable(true).create();
    }

    /**
     * Stops any later run of either stage from reaching a listener: screenOffRunnable no longer
     * schedules the second stage, though it still clears the flag.
     */
    public static void clearScreenTimeoutListener() {
        screenTimeoutListener = null;
    }

    /**
     * Restarts the timer: both stages are removed first so repeated calls do not stack, then
     * screenOffRunnable is posted for 300000 ms, five minutes.
     */
    public static void keepScreenOn(Window window) {
        handler.removeCallbacks(screenOffRunnable);
        handler.removeCallbacks(screenTimeoutRunnable);
        // On e-paper displays, where EpdUtils reports enabled, the keep-screen-on flag is not
        // added, but the window is still tracked and the timer still runs.
        if (!EpdUtils.isEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        keepScreenOnWindow = window;
        handler.postDelayed(screenOffRunnable, 300000);
    }

    /**
     * Chooses which inset counts by rotation index: 0 takes top, 1 left, 2 bottom, 3 right,
     * anything else 0. The result feeds getUsableWidth and getCutoutHeightDp.
     */
    public static void updateCutoutHeight(Window window) {
        Rect insets = getDisplayCutoutInsets(window);
        switch (getRotation2()) {
            case 0:
                cutoutHeight = insets.top;
                break;

            case 1:
                cutoutHeight = insets.left;
                break;

            case 2:
                cutoutHeight = insets.bottom;
                break;

            case 3:
                cutoutHeight = insets.right;
                break;

            default:
                cutoutHeight = 0;
                break;
        }
        Log.d(TAG, "setCutoutHeight = " + cutoutHeight);
    }

    /**
     * Returns masterString with every case-insensitive, non-overlapping match of subString drawn
     * in color and underlined. Curly single quotes become straight in both strings first, so
     * "don’t" matches "don't", and the returned text keeps the straight quotes. Example: "The cat
     * the" with "the" gets spans 0-3 and 8-11.
     */
    public static SpannableStringBuilder highlightText(String masterString, String subString, final int color) {
        masterString = masterString.replace("’", "'").replace("‘", "'");
        subString = subString.replace("’", "'").replace("‘", "'");
        SpannableStringBuilder highlighted = new SpannableStringBuilder(masterString);
        String tempString = masterString;
        int i = 0;
        // Needed before the loop: contains("") is always true, so an empty subString would never
        // let it end.
        if (TextUtils.isEmpty(subString)) {
            return highlighted;
        }
        // tempString is the text after the last match; the loop ends when it no longer contains
        // subString, and i starts the next search past the match so spans do not overlap.
        while (tempString.toLowerCase().contains(subString.toLowerCase())) {
            int index = masterString.toLowerCase().indexOf(subString.toLowerCase(), i);
            if (index >= 0) {
                highlighted.setSpan(new ClickableSpan() {
                    public void onClick(@NonNull View view) {
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(true);
                    }
                }, index, index + subString.length(), 18);
                i = index + subString.length();
                tempString = masterString.substring(subString.length() + index);
            }
        }
        return highlighted;
    }

    public static void setScreenTimeout(int milliseconds, ScreenTimeoutListener listener) {
        // Example: a 60000 ms timeout gives a 55000 ms second stage. The listener is read only
        // when the stages run, so this can be called before or after keepScreenOn.
        screenOffDelay = milliseconds - 5000;
        screenTimeoutListener = listener;
    }


    /**
     * Formats the bookmark or annotation message with ean and shows it through a
     * BuilderDialogFragment as a yes/no dialog whose yes button refreshes the context. context
     * must be a FragmentActivity, since it is cast to reach the fragment manager.
     */
    public static void showHigherVersionError(Context context, String ean, final boolean isBookmark) {
        String title;
        String msg;

        if (isBookmark) {
            title = context.getResources().getString(StringIds.title_bookmark_migration_failed);
            msg = context.getResources().getString(StringIds.msg_bookmark_from_higher_version, ean);
        } else {
            title = context.getResources().getString(StringIds.title_annotation_migration_failed);
            msg = context.getResources().getString(StringIds.msg_annotation_from_higher_version, ean);
        }
        // Copies that are effectively final, so the lambda can capture them.
        String finalTitle = title;
        String finalMsg = msg;

        com.lorvoro.app.BuilderDialogFragment.create(((FragmentActivity) context).getSupportFragmentManager(), null,
                (prevFragment) -> createConfirmDialog(context, finalTitle, finalMsg, prevFragment));
    }

    /**
     * Same flow as showHigherVersionError, with the lower-version strings and an ok-only dialog
     * that changes nothing.
     */
    public static void showLowerVersionError(final Context context, String ean, final boolean isBookmark) {
        String title;
        String msg;

        if (isBookmark) {
            title = context.getResources().getString(StringIds.title_bookmark_migration_failed);
            msg = context.getResources().getString(StringIds.msg_bookmark_from_lower_version, ean);
        } else {
            title = context.getResources().getString(StringIds.title_annotation_migration_failed);
            msg = context.getResources().getString(StringIds.msg_annotation_from_lower_version, ean);
        }
        String finalTitle = title;
        String finalMsg = msg;

        com.lorvoro.app.BuilderDialogFragment.create(((FragmentActivity) context).getSupportFragmentManager(), null,
                (prevFragment) -> createOkDialog(context, finalTitle, finalMsg, prevFragment));
    }

    /**
     * Flips the process-wide flag; names from getFontFamilyName change from the next call on, and
     * a toast reports the new state.
     */
    public static void toggleFontTuning() {
        fontsTuned = ! fontsTuned; // Toggle the value
        SafeToast.makeText(ReaderApplication.getContext(), "Tuned Fonts " + (fontsTuned ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Package-private accessors through which the anonymous runnables in the static initializer
     * read the shared state.
     */
    static ScreenTimeoutListener getScreenTimeoutListener() {
        return screenTimeoutListener;
    }

    static Runnable getScreenTimeoutRunnable() {
        return screenTimeoutRunnable;
    }

    static Handler getHandler() {
        return handler;
    }

    static Window getKeepScreenOnWindow() {
        return keepScreenOnWindow;
    }

    /**
     * Cancels both timer stages and forgets the window. With forceReleaseEpd true the flag stays
     * on the window, with false it is cleared; when no window is tracked only the cancelling
     * happens.
     */
    public static void releaseKeepScreenOn(boolean forceReleaseEpd) {
        handler.removeCallbacks(screenOffRunnable);
        handler.removeCallbacks(screenTimeoutRunnable);
        if (keepScreenOnWindow != null) {
            if (!forceReleaseEpd) {
                keepScreenOnWindow.clearFlags(128);
            }
            keepScreenOnWindow = null;
        }
    }

    /**
     * Subtracts the cutout and navigation-bar height only in rotations 1 and 3, when a cutout is
     * stored and the context is not in multi-window. Example: 1680 px wide with an 80 px cutout
     * and a 100 px bar gives 1500; in rotation 0 the width is unchanged.
     */
    public static int getUsableWidth(Context context, int screenWidth) {
        if (!shouldSubtractCutout(context)) {
            return screenWidth;
        }
        int rotationDegree = getRotation2();
        if (rotationDegree == 1 || rotationDegree == 3) {
            screenWidth -= getCutoutHeight() + ViewUtils.getNavigationBarHeight(context);
        }
        return screenWidth;
    }

    /**
     * Receives the end of the keep-screen-on timer, on the thread of the shared handler's Looper.
     */
    public interface ScreenTimeoutListener {
        void onTimeout();
    }

    public static String toColorHex(String colorString) {
        // Example: "#FF8800" becomes "0xFF8800" (every '#' is replaced), a six-character string
        // such as "FF8800" gets the prefix, and anything else comes back unchanged. A null
        // argument throws NullPointerException.
        if (colorString.startsWith("#")) return colorString.replace("#", "0x");
        else if (colorString.length() == 6) return "0x" + colorString;
        else return colorString;
    }

    // Load the typeface with the given name in normal style
    private static Typeface loadTypeface(String typefaceName) {
        return NookStyle.getTypeface(typefaceName,Typeface.NORMAL);
    }

    private static boolean shouldSubtractCutout(Context context) {
        // The width subtraction applies only when a cutout height is stored and the context is not
        // in multi-window.
        return getCutoutHeight() != 0 && !DeviceUtils.isInMultiWindow(context);
    }

    // Moves the old hot spots preference to its new key
    public static void migrateHotSpotsPreference(SharedPreferences prefs) {
        String oldHotSpotsPrefKey = "Enable HotSpots (e.g. In Catalogs)";
        // Runs only while the old key exists, so after one migration later calls do nothing. The
        // old value is read before removal, then two edits are applied in order: the removal, then
        // the new boolean key. A non-boolean old value makes getBoolean throw ClassCastException.
        if (prefs.contains(oldHotSpotsPrefKey)) {
            boolean enableHotSpots = prefs.getBoolean(oldHotSpotsPrefKey, true);
            prefs.edit().remove(oldHotSpotsPrefKey).apply();
            prefs.edit().putBoolean("hot_spots_mode_pref_key", enableHotSpots).apply();
        }
    }

    public static int getReaderContentHeight() {
        return readerContentHeight;
    }

    // Get the cutout Height - returns 0 if there is no cutout
    public static int getCutoutHeight() {
        return cutoutHeight;
    }

    // Convert the cutoutHeight in Pixels to the proper DP used by the Layouts
    public static int getCutoutHeightDp() {
        // Divides pixels by density and truncates: 90 px at density 2.625 gives 34.28, returned as
        // 34.
        float density = NookApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (cutoutHeight / density);
    }


    // Returns the name of the default font
    public static String getDefaultFontFamily() {
        return NookApplication.getContext().getString(StringIds.default_font_family);
    }

    // Returns the default font size
    public static double getDefaultFontSize(Context context) {
        // Maps the resource index through FONT_SIZES, e.g. index 4 gives 11.0; an index outside 1
        // to 14 makes the unboxing throw.
        int defaultSizeIdx = context.getResources().getInteger(DimenResourceIds.default_font_size_index);
        if (DebugFlags.DEBUG) { Log.d(TAG, "getDefaultFontSize: " + defaultSizeIdx); }
        return (Double) ReaderCommonUIUtils.FONT_SIZES.get(defaultSizeIdx);
    }

    public static int getDefaultFontSizeIndexForDrp(Context context) {
        // Returns the raw index, not a size from FONT_SIZES, and logs it on each call.
        int fontIndex = context.getResources().getInteger(DimenResourceIds.default_font_size_index_for_drp);
        Log.d(TAG, "getDefaultFontSizeIndexForDrp: " + fontIndex);
        return fontIndex;
    }

    // Returns the name of the default font style
    public static String getDefaultFontStyle() {
        return "Regular";
    }

    // The default font variant is empty
    public static String getDefaultFontVariant() {
        return "";
    }

    // Margins are always 130
    public static int getDefaultMarginSize(Context context) {
        return 130;
    }

    public static int getDefaultMarginIndex() {
        // Level 2 maps to 160 in MARGIN_SIZES.
        return 2;
    }

    /**
     * Returns the cutout's safe insets in pixels, or an all-zero Rect when the window has no
     * cutout or the lookup throws, as when getRootWindowInsets returns null before the view is
     * attached. The exception is logged, not rethrown.
     */
    public static Rect getDisplayCutoutInsets(Window window) {
        DisplayCutout displayCutout;
        Rect cutOutRect = new Rect(0, 0, 0, 0);
        try {
            displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
        } catch (Exception e) {
            Log.w(TAG, "getDisplayCutout: " + e);
            displayCutout = null;
        }
        if (displayCutout != null) {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "getDisplayCutout: safeInsetTop = " + displayCutout.getSafeInsetTop());
                Log.d(TAG, "getDisplayCutout: safeInsetBottom = " + displayCutout.getSafeInsetBottom());
                Log.d(TAG, "getDisplayCutout: safeInsetLeft = " + displayCutout.getSafeInsetLeft());
                Log.d(TAG, "getDisplayCutout: safeInsetRight = " + displayCutout.getSafeInsetRight());
            }
            cutOutRect.top = displayCutout.getSafeInsetTop();
            cutOutRect.bottom = displayCutout.getSafeInsetBottom();
            cutOutRect.left = displayCutout.getSafeInsetLeft();
            cutOutRect.right = displayCutout.getSafeInsetRight();
        } else if (DebugFlags.DEBUG) {
            Log.d(TAG, "getDisplayCutout: null DisplayCutout");
        }
        return cutOutRect;
    }

    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    /**
     * Upserts a row keyed by ean in the FontContract provider: a query decides between insert and
     * update, and both carry ean and orflag. A null cursor counts as no row, so an insert is made.
     * The cursor is closed after the write.
     */
    public static void saveOrientationFlag(Context context, final String ean, int orFlag) {
        ContentValues value = new ContentValues();
        Cursor cursor = context.getContentResolver().query(FontContract.CONTENT_URI, null, "ean=?", new String[]{ean}, null);

        value.put("ean", ean);
        value.put("orflag", orFlag);

        if (cursor == null || cursor.getCount() == 0) {
            context.getContentResolver().insert(FontContract.CONTENT_URI, value);
        } else {
            context.getContentResolver().update(FontContract.CONTENT_URI, value, "ean=?", new String[]{ean});
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
