/*
 * Keeps the reader's display settings in memory in one process-wide instance and writes them to
 * SharedPreferences under fixed string keys. Getters return the fields directly. The one setter
 * shown, setShowArticleTip, changes its field and saves at once. Saving runs under a private lock
 * and does nothing while preferences is null.
 */
package com.bn.nook.reader.util;

import android.content.SharedPreferences;

import com.bn.nook.cloud.iface.Log;

import drp.content.DrpConstants;
import readerconfig.ReaderSettingsProvider;

public class ReaderSettings implements ReaderSettingsProvider {

    private boolean showTipsEnabled = true;
    private boolean showArticleTip = true;
    private boolean showPureReadingTip = true;
    private boolean showNotes;
    private boolean publisherSettings;
    /**
     * Background, text color, line height and margin are 1-based: RequestHelper subtracts 1 before
     * indexing its display tables, so the defaults of 1 and 2 select the first and second entries,
     * and 0 would index -1.
     */
    private int backgroundColor = 1;
    private int textColor = 1;
    private String themeName = "";
    private int fontSize = 4;
    private int fontFamily = 3;
    private int lineHeight = 2;
    private int margin = 2;

    /**
     * Serializes saveSettings only; the fields themselves are read and written outside it.
     */
    private Object lock = new Object();
    /**
     * While this is null, every save is skipped without error.
     */
    private SharedPreferences preferences;

    // Singleton instance
    private static ReaderSettings instance = new ReaderSettings();

    // ---------------- Constructors ----------------

    private ReaderSettings() {
    }

    public static ReaderSettings getInstance() {
        return instance;
    }

    // ---------------- ReaderSettingsProvider interface ----------------

    @Override
    public void setShowArticleTip(boolean show) {
        if (DrpConstants.debugEnabled) Log.d("Settings", " [DRP]     [SHOW ARTICLE TIP] ");
        this.showArticleTip = show;
        // Each change writes the whole settings set again, not just this flag.
        saveSettings();
    }

    @Override
    public boolean isPublisherSettings() {
        return publisherSettings;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public int getMargin() {
        return margin;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public int getFontFamily() {
        return fontFamily;
    }

    @Override
    public boolean isShowArticleTip() {
        return showArticleTip;
    }

    // ---------------- Methods ----------------

    public void saveSettings() {
        if (DrpConstants.debugEnabled) Log.d("Settings", " [DRP]     [SAVE SETTINGS] ");
        synchronized(this.lock) {
            // Read once into a local, so the null check and the edit use the same reference.
            SharedPreferences prefs = preferences;
            if(prefs!=null) {
                // All values go into one editor and are written together by the single commit
                // below.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("TEXT_COLOR", this.textColor);
                editor.putInt("BACKGROUND_COLOR", this.backgroundColor);
                editor.putString("THEME_NAME", this.themeName);
                editor.putInt("FONT_SIZE", this.fontSize);
                editor.putInt("FONT_FAMILY", this.fontFamily);
                editor.putInt("LINE_HEIGHT", this.lineHeight);
                editor.putInt("MARGIN", this.margin);
                editor.putBoolean("SHOW_NOTES", this.showNotes);
                editor.putBoolean("PUBLISHER_SETTINGS", this.publisherSettings);
                editor.putBoolean("SHOW_ARTICLE_TIP", this.showArticleTip);
                editor.putBoolean("SHOW_PURE_READING_TIP", this.showPureReadingTip);
                // commit writes synchronously and returns only after the store is updated, unlike
                // apply.
                editor.commit();
            }
        }
    }
}
