/*
 * Keeps the reader's display settings (theme name and color indices, font size, font family, line
 * height, margin, the notes and publisher flags, and the tip flags) in one process-wide instance
 * backed by per-profile SharedPreferences. loadSettings must run first: it opens the preferences,
 * migrates older stored formats, applies the system night mode to the first and last themes, and
 * reads every value into fields. The value setters save through refresh and then post a message to
 * an optional Handler, while the two tip-flag setters only save. The ReaderControls method names
 * don't describe the values they carry, so the comments below say which field each one maps to.
 */
package app.resources6;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

import app.reader.FontInfo;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.DeviceUtils;
import reader.controls.ReaderControls;
import reader.theme.ReaderThemeUtils;

public class ReaderSettings implements ReaderControls {

    private static final String TAG = "Settings";

    /**
     * The what value of the message posted to the Handler after each settings change;
     * removeMessages uses it to drop an earlier pending one.
     */
    private static final int MSG_UPDATE_CONFIG = 939;

    private static final String KEY_TEXT_COLOR = "TEXT_COLOR";
    private static final String KEY_BACKGROUND_COLOR = "BACKGROUND_COLOR";
    private static final String KEY_THEME_NAME = "THEME_NAME";
    private static final String KEY_FONT_SIZE = "FONT_SIZE";
    private static final String KEY_FONT_SIZE_VERSION = "FONT_SIZE_VERSION";
    private static final String KEY_FONT_FAMILY = "FONT_FAMILY";
    private static final String KEY_LINE_HEIGHT = "LINE_HEIGHT";
    private static final String KEY_MARGIN = "MARGIN";
    private static final String KEY_SHOW_NOTES = "SHOW_NOTES";
    private static final String KEY_PUBLISHER_SETTINGS = "PUBLISHER_SETTINGS";
    private static final String KEY_SHOW_ARTICLE_TIP = "SHOW_ARTICLE_TIP";
    private static final String KEY_SHOW_PURE_READING_TIP = "SHOW_PURE_READING_TIP";
    private static final String KEY_CURRENT_VERSION = "CURRENT_VERSION";
    private static final String KEY_SHOW_RLCOMICS_TIP = "SHOW_RLCOMICS_TIP";
    private static final String KEY_SHOW_ZOOMVIEW_TIP = "SHOW_ZOOMVIEW_TIP";

    private static final String DEFAULT_THEME_NAME = "";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static ReaderSettings instance = new ReaderSettings();

    private boolean publisherSettings;
    private boolean showNotes;
    private String currentVersion;
    private Handler handler;
    private SharedPreferences preferences;

    private boolean showDefaultTip = true;

    private boolean showArticleTip = true;
    private boolean showPureReadingTip = true;

    /**
     * These are defaults used until loadSettings runs; fontFamily is a 1-based position in the
     * FontCatalog list, as getPageModel shows.
     */
    private int backgroundColor = ReaderThemeUtils.getFirstThemeIndex();
    private String themeName = DEFAULT_THEME_NAME;
    private int fontSize = 4;
    private int lineHeight = 2;
    private int margin = 2;
    private int textColor = ReaderThemeUtils.getFirstThemeIndex();
    private int fontFamily = 3;
    /**
     * Guards only refresh, so concurrent saves don't interleave their editors; field reads and the
     * setters themselves are not synchronized.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Object lock = new Object();

    private ReaderSettings() {
    }

    public static ReaderSettings getInstance() {
        return instance;
    }

    // Maps a color index of the old settings format to the current theme index
    private int convertOldColor(int oldIndex) {
        // Old 2 becomes 6, 3 becomes 5, 4 becomes 2, and 5 and 6 become 3; every other value maps
        // to 1.
        int newIndex = 1;
        switch (oldIndex) {
            case 2:
                newIndex = 6;
                break;
            case 3:
                newIndex = 5;
                break;
            case 4:
                newIndex = 2;
                break;
            case 5:
            case 6:
                newIndex = 3;
                break;
        }
        return newIndex;
    }

    /**
     * Must run before any method that uses preferences, because the tip-flag methods below
     * dereference it without a null check. Reads the profile-specific store into every field and
     * writes back whatever it migrates.
     */
    public void loadSettings(DRPCommonActivity activity) {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, "loadSettings");
        }

        margin = activity.getResources().getInteger(DimenResources2.article_default_margin);

        // Only the first three characters of the manifest version name are compared, so 4.5.2 and
        // 4.5.7 count as the same version; a version name shorter than three characters throws.
        String latestVersion = DeviceUtils.getVersionNameFromManifest(activity).substring(0, 3);
        preferences = activity.getSharedPreferences("DrpReaderPreferences" + activity.getProfileId(), Context.MODE_MULTI_PROCESS);
        currentVersion = preferences.getString(KEY_CURRENT_VERSION, "");
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, "loadSettings: current version = " + currentVersion + ", latest version = " + latestVersion);
        }

        // A stored version means this format was written before. Only the version string is
        // refreshed, and both color indices are re-derived from the theme name, which falls back
        // to the name of the stored background index when none was saved.
        if (!TextUtils.isEmpty(currentVersion)) {
            if (!currentVersion.equals(latestVersion)) {
                currentVersion = latestVersion;
                preferences.edit().putString(KEY_CURRENT_VERSION, currentVersion).commit();
            }

            textColor = preferences.getInt(KEY_TEXT_COLOR, 1);
            backgroundColor = preferences.getInt(KEY_BACKGROUND_COLOR, ReaderThemeUtils.getFirstThemeIndex());
            themeName = preferences.getString(KEY_THEME_NAME, DEFAULT_THEME_NAME);
            if (TextUtils.isEmpty(themeName)) {
                themeName = ReaderThemeUtils.getThemeName(backgroundColor);
            }
            textColor = ReaderThemeUtils.getThemeIndex(themeName);
            backgroundColor = ReaderThemeUtils.getThemeIndex(themeName);
            preferences.edit()
                    .putInt(KEY_BACKGROUND_COLOR, backgroundColor)
                    .putString(KEY_THEME_NAME, themeName)
                    .putInt(KEY_TEXT_COLOR, textColor)
                    .commit();
        } else {
            // No stored version means this is the first load in this format. Old colors are
            // converted only when a text color was stored and the device year is 2014; otherwise
            // the first theme is used. Font size and font size version 1 are written here, so
            // upgradeFontSizeSetting leaves them alone.
            currentVersion = latestVersion;
            int OLD_TEXT_COLOR_DEFAULT = -1;
            int oldTextColor = preferences.getInt(KEY_TEXT_COLOR, -1);
            if (oldTextColor == OLD_TEXT_COLOR_DEFAULT || DeviceUtils.getNookDeviceYear() != 2014) {
                backgroundColor = ReaderThemeUtils.getFirstThemeIndex();
                themeName = ReaderThemeUtils.getFirstThemeName();
                textColor = ReaderThemeUtils.getFirstThemeIndex();
            } else {
                int oldBackgroundColor = preferences.getInt(KEY_BACKGROUND_COLOR, ReaderThemeUtils.getFirstThemeIndex());
                textColor = convertOldColor(oldTextColor);
                backgroundColor = convertOldColor(oldBackgroundColor);
                themeName = preferences.getString(KEY_THEME_NAME, DEFAULT_THEME_NAME);
                if (TextUtils.isEmpty(themeName)) {
                    themeName = ReaderThemeUtils.getThemeName(backgroundColor);
                }
                backgroundColor = ReaderThemeUtils.getThemeIndex(themeName);
                Log.i(TAG, "upgrade old setting: " + oldTextColor);
            }

            preferences.edit()
                    .putInt(KEY_BACKGROUND_COLOR, backgroundColor)
                    .putString(KEY_THEME_NAME, themeName)
                    .putInt(KEY_TEXT_COLOR, textColor)
                    .putInt(KEY_FONT_SIZE, activity.getResources().getInteger(DimenResources2.default_font_size_index_for_drp))
                    .putInt(KEY_FONT_SIZE_VERSION, 1)
                    .putString(KEY_CURRENT_VERSION, currentVersion)
                    .commit();
        }

        // Runs after migration so the night-mode swap sees the final theme name.
        applyDarkModeTheme(activity);

        // Font size is read before the upgrade check, which rewrites it only when the stored font
        // size version is below 1.
        fontSize = preferences.getInt(KEY_FONT_SIZE, activity.getResources().getInteger(DimenResources2.default_font_size_index_for_drp));
        upgradeFontSizeSetting();
        fontFamily = preferences.getInt(KEY_FONT_FAMILY, 3);
        lineHeight = preferences.getInt(KEY_LINE_HEIGHT, 2);
        margin = preferences.getInt(KEY_MARGIN, activity.getResources().getInteger(DimenResources2.article_default_margin));

        showNotes = preferences.getBoolean(KEY_SHOW_NOTES, true);
        publisherSettings = preferences.getBoolean(KEY_PUBLISHER_SETTINGS, false);
        showArticleTip = preferences.getBoolean(KEY_SHOW_ARTICLE_TIP, true);
        showPureReadingTip = preferences.getBoolean(KEY_SHOW_PURE_READING_TIP, true);
    }

    /**
     * Swaps only between the first and last themes: night mode turns the first into the last, and
     * day mode turns the last back into the first, while any other theme stays as chosen. Text and
     * background indices follow the new theme and are committed at once.
     */
    private void applyDarkModeTheme(DRPCommonActivity activity) {
        Log.d(TAG, "IntentUtils.isNightMode(activity) = " + IntentUtils.isNightMode(activity) + ", mThemeName = " + themeName + ", mBackgroundColor = " + backgroundColor + ", mTextColor = " + textColor);
        if (IntentUtils.isNightMode(activity)) {
            if (themeName.equals(ReaderThemeUtils.getFirstThemeName())) {
                themeName = ReaderThemeUtils.getLastThemeName();
                backgroundColor = ReaderThemeUtils.getLastThemeIndex();
                textColor = ReaderThemeUtils.getLastThemeIndex();
                preferences.edit()
                        .putString(KEY_THEME_NAME, themeName)
                        .putInt(KEY_BACKGROUND_COLOR, backgroundColor)
                        .putInt(KEY_TEXT_COLOR, textColor)
                        .commit();
            }
        } else if (themeName.equals(ReaderThemeUtils.getLastThemeName())) {
            themeName = ReaderThemeUtils.getFirstThemeName();
            backgroundColor = ReaderThemeUtils.getFirstThemeIndex();
            textColor = ReaderThemeUtils.getFirstThemeIndex();
            preferences.edit()
                    .putString(KEY_THEME_NAME, themeName)
                    .putInt(KEY_BACKGROUND_COLOR, backgroundColor)
                    .putInt(KEY_TEXT_COLOR, textColor)
                    .commit();
        }
    }

    /**
     * Maps the old 1 to 10 scale onto 8 to 13, so 5 becomes 10 and 10 becomes 13; values outside 1
     * to 10 are kept. Writing version 1 stops it from running again, and apply makes that write
     * asynchronous, unlike the commits used elsewhere.
     */
    private void upgradeFontSizeSetting() {
        int oldFontSize;
        Log.d(TAG, "doesNeedToUpgradeFontSizeSetting() = " + needsFontSizeUpgrade());
        if (!needsFontSizeUpgrade()) {
            return;
        }
        oldFontSize = fontSize;
        switch (fontSize) {
            case 1:
                fontSize = 8;
                break;
            case 2:
            case 3:
                fontSize = 9;
                break;
            case 4:
            case 5:
                fontSize = 10;
                break;
            case 6:
            case 7:
                fontSize = 11;
                break;
            case 8:
            case 9:
                fontSize = 12;
                break;
            case 10:
                fontSize = 13;
                break;
        }

        Log.d(TAG, "Upgrade mFontSize from " + oldFontSize + " to " + fontSize);

        preferences.edit()
                .putInt(KEY_FONT_SIZE, fontSize)
                .putInt(KEY_FONT_SIZE_VERSION, 1)
                .apply();
    }


    /**
     * A missing version reads as 0, so the upgrade is needed.
     */
    private boolean needsFontSizeUpgrade() {
        int ver = preferences.getInt(KEY_FONT_SIZE_VERSION, 0);

        return ver < 1;
    }

    /**
     * Sets showArticleTip despite the name, and isFullScreen returns it. Saves through refresh
     * without notifying the Handler.
     */
    @Override
    public void setAutoScroll(boolean showTip) {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SHOW ARTICLE TIP] ");
        }
        showArticleTip = showTip;
        refresh();
    }

    /**
     * Sets showPureReadingTip, which isLoaded returns; it is also saved without a Handler message.
     */
    @Override
    public void setShowToolbar(boolean showTip) {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SHOW READING TIP] ");
        }
        showPureReadingTip = showTip;
        refresh();
    }


    /**
     * Writes every field in one commit, always with font size version 1. Before loadSettings the
     * store is null and nothing is saved.
     */
    @Override
    public void refresh() {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SAVE SETTINGS] ");
        }

        synchronized (lock) {
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt(KEY_TEXT_COLOR, textColor);
                editor.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
                editor.putString(KEY_THEME_NAME, themeName);

                editor.putInt(KEY_FONT_SIZE, fontSize);
                editor.putInt(KEY_FONT_SIZE_VERSION, 1);
                editor.putInt(KEY_FONT_FAMILY, fontFamily);
                editor.putInt(KEY_LINE_HEIGHT, lineHeight);
                editor.putInt(KEY_MARGIN, margin);

                editor.putBoolean(KEY_SHOW_NOTES, showNotes);
                editor.putBoolean(KEY_PUBLISHER_SETTINGS, publisherSettings);
                editor.putBoolean(KEY_SHOW_ARTICLE_TIP, showArticleTip);
                editor.putBoolean(KEY_SHOW_PURE_READING_TIP, showPureReadingTip);

                editor.commit();
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Removing pending messages first means a burst of setter calls leaves one update message
     * queued rather than one per call.
     */
    private void notifySettingsChanged() {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SETTINGS CHANGED] ");
        }
        refresh();
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_CONFIG);
            handler.sendEmptyMessage(MSG_UPDATE_CONFIG);
        }
    }

    /**
     * Mapping of ReaderControls getters to fields: getColumnCount returns margin, getCurrentPage
     * returns textColor, getPageCount returns lineHeight and getFontSize returns backgroundColor.
     */
    @Override
    public int getColumnCount() {
        return margin;
    }

    @Override
    public int getCurrentPage() {
        return textColor;
    }

    @Override
    public int getPageCount() {
        return lineHeight;
    }

    @Override
    public int getFontSize() {
        return backgroundColor;
    }

    /**
     * Returns the stored font size index (1-based), the slot ReaderControls names getLineSpacing.
     */
    @Override
    public int getLineSpacing() {
        return fontSize;
    }

    /**
     * Picks the font for the 1-based fontFamily from FontCatalog's list, so 3 gives the third
     * entry; a value of 0 or one above the list size throws IndexOutOfBoundsException.
     */
    @Override
    public FontInfo getPageModel() {
        List<FontInfo> fontInfoList = FontCatalog.getInstance().getWords();
        return fontInfoList.get(fontFamily - 1);
    }

    /**
     * font size
     */
    @Override
    public void setFontSizeIndex(int index) {
        // Like the setters that follow, stores the value unchecked, then saves and notifies
        // through notifySettingsChanged.
        fontSize = index;

        notifySettingsChanged();
    }

    /**
     * line height
     */
    @Override
    public void setPageIndex(int lines) {
        lineHeight = lines;

        notifySettingsChanged();
    }

    /**
     * text margins
     */
    @Override
    public void setMarginSize(int margins) {
        margin = margins;

        notifySettingsChanged();
    }

    /**
     * Setter-to-field mapping: setKeepScreenOn sets publisherSettings, which isNightMode returns;
     * setViewMode sets fontFamily; setTheme sets textColor.
     */
    @Override
    public void setKeepScreenOn(boolean keep) {
        publisherSettings = keep;

        notifySettingsChanged();
    }

    @Override
    public void setViewMode(int viewMode) {
        fontFamily = viewMode;

        notifySettingsChanged();
    }

    @Override
    public void setTheme(int theme) {
        textColor = theme;

        notifySettingsChanged();
    }


    /**
     * Sets the theme from a background index: the index is turned into a theme name and back into
     * that theme's index, so backgroundColor and themeName stay consistent; textColor is left
     * unchanged.
     */
    @Override
    public void setBrightness(int brightness) {
        backgroundColor = brightness;
        themeName = ReaderThemeUtils.getThemeName(brightness);
        backgroundColor = ReaderThemeUtils.getThemeIndex(themeName);

        notifySettingsChanged();
    }

    /**
     * Stores a per-key flag under SHOW_RLCOMICS_TIP followed by tipKey, so tipKey abc writes
     * SHOW_RLCOMICS_TIPabc; isFeatureEnabled reads the same key and returns true when it is unset.
     */
    @Override
    public void showMessage(boolean show, String tipKey) {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SHOW RL COMICS TIP] ");
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_RLCOMICS_TIP + tipKey, show);
        editor.commit();
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        return preferences.getBoolean(KEY_SHOW_RLCOMICS_TIP + key, true);
    }

    /**
     * Uses the same scheme with the SHOW_ZOOMVIEW_TIP prefix; hasPreference reads it back and
     * returns true when it is unset.
     */
    @Override
    public void setFeatureState(boolean state, String key) {
        if (DrpConstants.debugEnabled) {
            Log.d(TAG, " [DRP]     [SHOW ZOOM VIEW TIP] ");
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_ZOOMVIEW_TIP + key, state);
        editor.commit();
    }

    @Override
    public boolean hasPreference(String key) {
        return preferences.getBoolean(KEY_SHOW_ZOOMVIEW_TIP + key, true);
    }

    /**
     * Returns publisherSettings, not any system night-mode state.
     */
    @Override
    public boolean isNightMode() {
        return publisherSettings;
    }

    /**
     * Returns the two tip flags: isFullScreen gives showArticleTip and isLoaded gives
     * showPureReadingTip.
     */
    @Override
    public boolean isFullScreen() {
        return showArticleTip;
    }

    @Override
    public boolean isLoaded() {
        return showPureReadingTip;
    }


}
