/*
 * Stand-in (stubs/): the native reading engine (a vendor SDK reached over JNI) that no registry
 * serves and that is not rebuilt here. It holds the members that the code calls and answers as an
 * engine with no document open: opening a document fails (-1), navigation finds nothing, lookups
 * give empty text and empty arrays, rendering leaves the bitmap as it is.
 */
package com.draverel.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class AdobeNativeInterface {

    /** Folder that the engine keeps its activation data in, below the app's files. */
    public static final String ADOBE_DIGITAL_EDITIONS_PATH = ".adobe-digital-editions";

    /** One line of text on the screen and where it stands. */
    public static class TextBox {
        public Rect rect = new Rect();
        public String text = "";
    }

    private static final String[] NO_STRINGS = new String[0];
    private static final double[] NO_DOUBLES = new double[0];

    private static ErrorInterface errorInterface;
    private static ThumbnailInterface thumbnailInterface;
    private static VideoInterface videoInterface;

    private AdobeNativeInterface() {}

    public static void loadLibrary() {}
    public static String getRmsdkVersion() { return "stand-in"; }
    public static int doInitRmsdkPlatform() { return 0; }
    public static void cleanupRmsdkPlatform() {}
    public static void nookQACrashTest() {}
    public static String getDeviceFingerprint() { return ""; }
    public static boolean activateAdobeId(String adobeId, String secret) { return false; }
    public static int getActiveAdobeUsers(String[] userIds, String[] userNames) { return 0; }
    public static boolean fulfillContent(String acsm, String folder) { return false; }
    public static boolean updateLoan(String one, String two, String three) { return false; }
    public static String getDRMFilePath() { return ""; }
    public static String getDRMErrorMessage() { return ""; }
    public static String getDocumentErrorMessage() { return ""; }
    public static int setLicense(String cert, String licenseKey, String licenseData) { return -1; }
    public static int setPassHash(String passwordHash, String id) { return -1; }
    public static int setHash(String hash) { return -1; }
    public static String getHash() { return ""; }

    public static void setErrorInterface(ErrorInterface callback) { errorInterface = callback; }
    public static void setThumbnailInterface(ThumbnailInterface callback) { thumbnailInterface = callback; }
    public static void setVideoInterface(VideoInterface callback) { videoInterface = callback; }

    public static int openPDF(String path) { return -1; }
    public static int openEpib(String name, String path) { return -1; }
    public static int closePDF() { return 0; }
    public static void cancelProcessing() {}
    public static String getMetaData(String key) { return ""; }
    public static int createThumbnails(String input, String outputDir, String prefix, double width, double height, int pageIndex, int quality) { return -1; }
    public static int createThumbnailsWithRatio(String input, String outputDir, String prefix, double ratio, int width, int height) { return -1; }
    public static void dumpImageFile() {}
    public static void dumpVideoFile() {}
    public static void deletePosterImageFile(String path) {}

    public static void setViewportSize(int width, int height) {}
    public static void renderToBitmap(Bitmap bitmap) {}
    public static int renderAreaToBitmap(int left, int top, int right, int bottom, Bitmap bitmap) { return 0; }
    public static int renderAreaToBitmapWithOffset(int left, int top, int right, int bottom, Bitmap bitmap, int offset) { return 0; }
    public static double[] getNaturalSize() { return NO_DOUBLES; }
    public static void setScale(double scale, double width, double height) {}
    public static void setDPI(int dpi) {}
    public static void setMargins(double left, double top, double right, double bottom) {}
    public static void setFontSize(double size) {}
    public static void setFontWeight(double weight) {}
    public static void setFontColor(int color) {}
    public static void setLinkColor(int color) {}
    public static void setBackgroundColor(int color) {}
    public static void setLineHeight(double lineHeight) {}
    public static void setJustified(String align) {}
    public static void setFontStyleSheet(String styleSheet) {}
    public static void setCustomStyleSheet(String css) {}
    public static boolean hasCustomFont() { return false; }
    public static void setMonochrome(boolean monochrome) {}
    public static void setUsePublisherSettings(boolean use) {}
    public static void setEnforceOneColumn(boolean enforce) {}
    public static void setIsNewspaper(boolean newspaper) {}
    public static void setMaxChapterLevel(int level) {}
    public static void setIsInLandscape2P(boolean twoPage, boolean landscape, int x, int y) {}
    public static boolean getIsInLandscape2P() { return false; }
    public static void resetLandscape2P() {}

    public static int getNumPages() { return 0; }
    public static boolean getNextPage() { return false; }
    public static boolean getPreviousPage() { return false; }
    public static void goToPage(double page) {}
    public static boolean goToLocation(String location) { return false; }
    public static void goToChapterIndex(int index) {}
    public static boolean isLocationExist(String location) { return false; }
    public static int compareLocations(String first, String second) { return 0; }
    public static String getBeginning() { return ""; }
    public static String getCurrentLocation() { return ""; }
    public static double getCurrentPagePosition() { return 0; }
    public static String getScreenStart() { return ""; }
    public static String getScreenEnd() { return ""; }
    public static String getPageName(int page) { return ""; }
    public static double getPagePosition(String location) { return 0; }
    public static String getPageLocation(double position) { return ""; }
    public static String[] getChapterList() { return NO_STRINGS; }
    public static double getChapterPagePositionFromIndex(int index) { return 0; }

    public static String getText(String start, String end) { return ""; }
    public static TextBox[] getTextBoxes(String start, String end) { return new TextBox[0]; }
    public static double[] getBoundingBoxes(String start, String end) { return NO_DOUBLES; }
    public static double[] getWordBoundingBox(double x, double y) { return NO_DOUBLES; }
    public static double[] getLineBoundingBox(double x1, double y1, double x2, double y2) { return NO_DOUBLES; }
    public static String getSelectionLocation(double x, double y) { return ""; }
    public static int getCursorType() { return 0; }
    public static void getSentence(String location, String[] out) {}
    public static String getHighlightedWord() { return ""; }
    public static String navNextWord(String location, String[] words) { return ""; }
    public static String navPrevWord(String location, String[] words) { return ""; }
    public static String navNextSentence(String location, String[] exclusions) { return ""; }
    public static String navPrevSentence(String location, String[] exclusions) { return ""; }

    public static int getLinkCount() { return 0; }
    public static String getLinkURL(int page, int link) { return ""; }
    public static double[] getLinkBoundingBox(int index) { return NO_DOUBLES; }
    public static double[] getLinkURLBoundingBox(String url) { return NO_DOUBLES; }
    public static String selectLink(int index) { return ""; }

    public static int getMatchesForText(String text, String query, String language, int startPage, int endPage,
            String[] starts, String[] ends, String[] texts, int[] offsets) { return 0; }
    public static void cancelMatchesForText() {}
    public static void resetFindText() {}

    public static int highlightSelection(String start, String end, int color) { return -1; }
    public static boolean highlightSelections(String[] starts, String[] ends, int[] startOffsets, int[] endOffsets) { return false; }
    public static int colorHighlightAt(String start, String end, int color) { return -1; }
    public static int getHighlightIndexAt(double x, double y) { return -1; }
    public static void removeHighlight(int id) {}
    public static void removeResetHighlight() {}
}
