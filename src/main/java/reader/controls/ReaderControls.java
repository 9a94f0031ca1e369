/*
 * Declares the contract between reader controls and a reader: setters that push display settings
 * and page position to it, and queries that read its page, layout and mode state back. Feature and
 * preference state is addressed by string name.
 */
package reader.controls;

import app.reader.FontInfo;

public interface ReaderControls {
    void setFontSizeIndex(int fontSizeIndex);
    void setBrightness(int brightness);
    void setMarginSize(int marginSize);
    int getPageCount();
    int getCurrentPage();
    boolean isNightMode();
    int getColumnCount();
    int getLineSpacing();
    boolean isFullScreen();
    void setAutoScroll(boolean widgetState);
    int getFontSize();
    void setTheme(int theme);
    void setPageIndex(int numberValue);
    void refresh();
    void showMessage(boolean landscape, String location);
    void setViewMode(int viewMode);
    boolean hasPreference(String sampleValue);
    FontInfo getPageModel();
    void setKeepScreenOn(boolean enabled);
    boolean isFeatureEnabled(String featureName);
    void setFeatureState(boolean checked, String itemName);
    void setShowToolbar(boolean show);
    boolean isLoaded();
}
