package readerconfig;

/**
 * The reader's display settings as the page scripts read them: colour, line height and margin
 * are 1-based indexes into the name arrays of DrpConstants.DisplayValues.
 */
public interface ReaderSettingsProvider {

    void setShowArticleTip(boolean show);

    boolean isShowArticleTip();

    boolean isPublisherSettings();

    int getBackgroundColor();

    int getTextColor();

    int getLineHeight();

    int getMargin();

    int getFontSize();

    int getFontFamily();
}
