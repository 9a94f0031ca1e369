package reader.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.reader.ReadingProgress;
import app.resources3.DrawableIds;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

/**
 * The reader's text and display settings as the user chose them (theme, font, size, weight,
 * alignment, line spacing, margins, brightness, highlights shown), kept in the shared
 * preferences, and the DRM credentials entered for the open book, kept in memory only.
 */
public class UserPreferences {
    private static final String PREFS = "reader_user_preferences";
    private static final String KEY_THEME = "theme";
    private static final String KEY_PUBLISHER_DEFAULT = "publisher_default";
    private static final String KEY_FONT_STYLE = "font_style";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_FONT_WEIGHT = "font_weight";
    private static final String KEY_JUSTIFICATION = "justification";
    private static final String KEY_LINE_SPACING = "line_spacing";
    private static final String KEY_MARGIN = "margin";
    private static final String KEY_CUSTOM_MARGIN = "custom_margin";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_SHOW_HIGHLIGHTS = "show_highlights";
    private static final String KEY_TWO_PAGE = "two_page";

    /** The column and margin setting of the last preferences loaded, which the engine's layout reads. */
    private static int columnSetting;
    private static int marginSetting = 2;

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor pending;
    private boolean restartPending;
    private String ccName;
    private String ccNumber;

    public UserPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.pending = prefs.edit();
        columnSetting = prefs.getInt(KEY_COLUMNS, 0);
        marginSetting = prefs.getInt(KEY_MARGIN, 2);
    }

    public static int getColumnSetting() {
        return columnSetting;
    }

    public static int getMarginSetting() {
        return marginSetting;
    }

    /** Whether the settings are loaded and may be shown; false once a restart is pending. */
    public boolean isReady() {
        return !restartPending;
    }

    public int getTheme() {
        return prefs.getInt(KEY_THEME, ReaderThemeUtils.getFirstThemeIndex());
    }

    public int getThemeId() {
        return getTheme();
    }

    public int getThemeIndex() {
        return getTheme();
    }

    public int getCurrentTheme() {
        return getTheme();
    }

    public String getThemeName() {
        return ReaderThemeUtils.getThemeName(getTheme());
    }

    public boolean isDefaultTheme() {
        return getTheme() == ReaderThemeUtils.getFirstThemeIndex();
    }

    public void setThemeColor(int theme) {
        pending.putInt(KEY_THEME, theme).apply();
    }

    /** Whether the book's own (publisher's) layout is used rather than the user's. */
    public boolean isPublisherDefault() {
        return prefs.getBoolean(KEY_PUBLISHER_DEFAULT, false);
    }

    public String getFontStyle() {
        return prefs.getString(KEY_FONT_STYLE, ReaderCommonUIUtils.getDefaultFontFamily());
    }

    public void setFontStyle(String fontStyle) {
        pending.putString(KEY_FONT_STYLE, fontStyle).apply();
    }

    public String getFontFamily() {
        return getFontStyle();
    }

    public String getFontFace() {
        return getFontStyle();
    }

    public String getTypeface() {
        return getFontStyle();
    }

    public double getFontSize() {
        return Double.longBitsToDouble(prefs.getLong(KEY_FONT_SIZE, Double.doubleToLongBits(ReaderCommonUIUtils.getDefaultFontSize(context))));
    }

    public double getFontScale() {
        return getFontSize();
    }

    public void setFontSize(double fontSize) {
        pending.putLong(KEY_FONT_SIZE, Double.doubleToLongBits(fontSize)).apply();
    }

    public String getFontWeight() {
        return prefs.getString(KEY_FONT_WEIGHT, ReaderCommonUIUtils.getDefaultFontStyle());
    }

    public void setFontWeight(String fontWeight) {
        pending.putString(KEY_FONT_WEIGHT, fontWeight).apply();
    }

    public String getJustification() {
        return prefs.getString(KEY_JUSTIFICATION, null);
    }

    public void setTextAlignment(String textAlignment) {
        pending.putString(KEY_JUSTIFICATION, textAlignment).apply();
    }

    public int getLineSpacing() {
        return prefs.getInt(KEY_LINE_SPACING, 2);
    }

    /** The line spacing, which the engine's display settings take after the three colours. */
    public int getContrast() {
        return getLineSpacing();
    }

    public int getMargin() {
        return prefs.getInt(KEY_MARGIN, 2);
    }

    public int getMarginMode() {
        return getMargin();
    }

    public void setMargin(int margin) {
        marginSetting = margin;
        pending.putInt(KEY_MARGIN, margin).apply();
    }

    public void setMarginSize(int margin) {
        setMargin(margin);
    }

    /** A margin that is none of the presets, kept apart from the preset chosen. */
    public void setCustomMargin(int margin) {
        pending.putInt(KEY_CUSTOM_MARGIN, margin).apply();
    }

    public boolean isTwoPage() {
        return prefs.getBoolean(KEY_TWO_PAGE, ReadingProgress.getInstance().isTwoPageMode());
    }

    public double getBrightnessLevel() {
        return Double.longBitsToDouble(prefs.getLong(KEY_BRIGHTNESS, Double.doubleToLongBits(-1.0)));
    }

    public boolean isShowHighlightsSetting() {
        return prefs.getBoolean(KEY_SHOW_HIGHLIGHTS, true);
    }

    public void setShowHighlightsSetting(boolean show) {
        pending.putBoolean(KEY_SHOW_HIGHLIGHTS, show).apply();
    }

    /** The book's own layout, from the text settings panel, replaces the user's. */
    public void applyLayoutSettings(ReadingProgress readingProgress, LayoutSettings settings) {
        pending.putBoolean(KEY_PUBLISHER_DEFAULT, false)
                .putLong(KEY_FONT_SIZE, Double.doubleToLongBits(ReaderCommonUIUtils.getFontSize(settings.fontSize)))
                .putInt(KEY_LINE_SPACING, settings.lineSpacing)
                .putString(KEY_FONT_STYLE, settings.fontName)
                .putInt(KEY_MARGIN, settings.lineMargin)
                .putInt(KEY_THEME, settings.colorMode)
                .putBoolean(KEY_TWO_PAGE, readingProgress.isTwoPageMode())
                .apply();
        marginSetting = settings.lineMargin;
    }

    /** Back to the defaults; with publisherDefault the book's own layout is used again. */
    public void reset(boolean publisherDefault) {
        pending.clear().putBoolean(KEY_PUBLISHER_DEFAULT, publisherDefault).apply();
        columnSetting = 0;
        marginSetting = 2;
    }

    public void save() {
        pending.commit();
    }

    public boolean isRestartPending() {
        return restartPending;
    }

    public void setRestartPending(boolean restartPending) {
        this.restartPending = restartPending;
    }

    public void setCredentials(String name, String number) {
        ccName = name;
        ccNumber = number;
    }

    /** Credentials entered to open a protected book: the book opens again with them. */
    public void submitCredentials(String name, String number) {
        setCredentials(name, number);
        restartPending = true;
    }

    public String getCcName() {
        return ccName;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    /** The icon drawn at the page's edge beside each note. */
    public Bitmap getNoteIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.note_icon_nav);
    }

    public Bitmap renderOverlay(Context context) {
        return getNoteIcon(context);
    }
}
