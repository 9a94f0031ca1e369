package nook.data;

import app.support.BitmapRef;

import com.draverel.util.AdobeNativeInterface;
import com.draverel.util.ErrorInterface;
import com.draverel.util.ThumbnailInterface;
import com.draverel.util.VideoInterface;

/**
 * Single surface over loading, rendering, search and string helpers; callbacks are attached
 * through setListener, setCallback and setVideoInterface.
 */
public interface DocumentEngine {
    boolean isAvailable();

    double getDoubleSetting(String name);

    void clearState();

    boolean checkFlag(String value, String flag);

    boolean isReady();

    String getVersion();

    double[] getValues(String in, String out);

    /**
     * Orientation, page mode and pixel size are all set in one call.
     */
    void setViewport(boolean landscape, boolean twoPage, int width, int height);

    double getMetric(int id);

    double[] convertPoint(double x, double y);

    void setAntialias(boolean value);

    String[] getFontNames();

    void setVisible(boolean value);

    String formatText(String watermark, String[] styles);

    void setEnabled(boolean value);

    String getLocale();

    int hitTest(double x, double y);

    int addTextBox(String text, String align, String layer, double width, double height, int style, int prev);

    String getDocumentId();

    void setPageIndex(int value);

    String resolveLink(String link, String[] styles);

    String getMetadata();

    int getPageCount();

    /**
     * Both renderPage and drawPage write into a caller-supplied BitmapRef; only renderPage also
     * takes zoom and rotation.
     */
    int renderPage(int page, int zoom, int layer, int state, BitmapRef bitmap, int rotation);

    /**
     * Java passes arrays by reference, so an implementation can report extra results through these
     * array arguments besides the int return.
     */
    int searchText(String regex, String mode, String type, int a, int b, String[] links, String[] watermarks, String[] positions, int[] page);

    int getCurrentPage();

    void setZoom(int value);

    double[] getPageSize(int page);

    void setListener(ThumbnailInterface thumbNailTaskListener);

    boolean containsText(String haystack, String needle, String locale);

    String getPointInfo(double x, double y);

    int compareValues(String a, String b);

    int getLength(String value);

    void setCallback(ErrorInterface errorInterface);

    void setVideoInterface(VideoInterface callback);

    void applyStyle(String target, String[] metadata);

    String getSubstring(int start, int end);

    void setScale(double scale);

    /**
     * Rotation is set as a double here but read back as an int from getRotation.
     */
    void setRotation(double degrees);

    String getLastError();

    void setColor(double r, double g, double b);

    String buildQuery(String path, String[] metadata);

    String normalizeText(String value);

    void resetDocument();

    int drawPage(int page, int opacity, int layer, int state, BitmapRef bitmap);

    void flush();

    void open();

    void close();

    void loadDocument(String path);

    void clearAnnotations();

    void setLayer(int layer);

    String getAuthorName();

    void save();

    String getFileName();

    void setPage(int page);

    String formatNumber(double number);

    boolean matches(String left, String right);

    void setInverted(boolean inverted);

    int getFlags();

    double getProgress();

    int getWidth();

    /**
     * The int arrays can carry the match region and page back to the caller alongside the boolean.
     */
    boolean findNextMatch(String[] mode, String[] type, int[] matchedRegionIndex, int[] page);

    void setSize(int width, int height);

    boolean isOpen();

    void rebuild();

    boolean isValid(String text);

    void setBounds(double left, double top, double right, double bottom);

    void setFontSize(int size);

    void setQuality(int quality);

    int indexOf(String haystack, String needle, int start);

    String getDescription();

    String getPath();

    int countMatches(String haystack, String needle, int mode);

    double[] getBounds(double x, double y, double width, double height);

    void dispose();

    String joinStrings(String separator, String value);

    String getCurrentText();

    boolean isEmpty(String value);

    void setOpacity(double opacity);

    int getRotation();

    void setName(String name);

    int getHash(String value);

    void setRenderHandler(BitmapRef bitmapRef);

    void setLanguage(String language);

    void setPassword(String value);

    String translate(String rules, String[] patterns);

    void setDpi(double dpi);

    int compareStrings(String a, String b);

    double[] measureText(String value);

    String getNameAt(int index);

    int getOffset(String key, String step);

    void setAlpha(int alpha);

    int insertText(String key, String a, String b, double x, int y, int z);

    int mergeLists(String[] a, String[] b);

    String getOutputPath();

    double[] getTransform();

    boolean isDirty();

    /**
     * Returns the text-box type nested in AdobeNativeInterface, which ties callers to that class.
     */
    AdobeNativeInterface.TextBox[] getTextBoxes(String path, String len);

    int findIndex(String key, String padhex, String padint);

    String getTextAt(int index);
}
