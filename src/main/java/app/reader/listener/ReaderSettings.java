/*
 * Reader display settings. applySettings sets font size, line spacing, font name, margin, color
 * mode and page turn mode in one call, while separate setters and getters handle single values.
 */
package app.reader.listener;

public interface ReaderSettings {
    void applySettings(int fontSize, int lineSpacing, String fontName, int lineMargin, int colorMode, int pageTurnMode);

    void resetSettings();

    void setFontName(String fontName);

    String getFontName();

    String getLanguage();

    double getScale();

    int getFontSize();

    int getPageTurnMode();

    void setPageTurnMode(int mode);


    boolean isNightMode();


    String getTheme();

    void setColorMode(int mode);

    void setLineSpacing(int spacing);

    void setMargin(int margin);

    void setBrightness(int brightness);

    boolean isTwoPage();
}
