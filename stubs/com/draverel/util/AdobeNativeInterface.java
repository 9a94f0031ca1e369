/*
 * Stand-in (stubs/): the native reading engine (a vendor SDK reached over JNI) that no registry
 * serves and that is not rebuilt here. It holds the members that the code calls. It opens an
 * unencrypted EPUB container and lays it out plainly, without a renderer:
 * - a document opens (openPDF, openEpib) when the file is a zip whose META-INF/container.xml names
 *   a package (OPF) with at least one spine item; an encrypted container (META-INF/encryption.xml
 *   or META-INF/rights.xml) is refused with -666, as no licence or key ever decrypts here; a
 *   ".pdf" file opens when it starts "%PDF-" and lists its page objects plainly (one page each,
 *   "DC.title" from its Info dictionary's plain /Title); any other file (missing, not a zip, a PDF
 *   whose pages sit in compressed streams, no spine) is refused with -1;
 * - each spine document is one page and one chapter (titled by the document's <title>, else its
 *   file name); page positions are the 0-based page index, page names the 1-based number;
 * - a location is "<document's path in the zip>#<byte offset>": a page starts at offset 0 and its
 *   screen ends at the document's size; a path alone (a link to a document) is its start;
 *   locations compare by page, then by offset;
 * - metadata "DC.<name>" is the package's dc:<name> text;
 * - rendering fills the bitmap with the background colour (a blank page of the asked size); text,
 *   words, links, highlights and searches find nothing; DRM activation, fulfilment, loans,
 *   licences and pass hashes always fail; thumbnails are not made.
 */
package com.draverel.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public final class AdobeNativeInterface {

    /** Folder that the engine keeps its activation data in, below the app's files. */
    public static final String ADOBE_DIGITAL_EDITIONS_PATH = ".adobe-digital-editions";

    /** One line of text on the screen and where it stands. */
    public static class TextBox {
        public Rect rect = new Rect();
        public String text = "";
    }

    private static final double[] NO_DOUBLES = new double[0];

    private static ErrorInterface errorInterface;
    private static ThumbnailInterface thumbnailInterface;
    private static VideoInterface videoInterface;

    private static final String DC = "http://purl.org/dc/elements/1.1/";

    /** The open document: its pages (spine documents' paths in the zip), their sizes and titles. */
    private static final List<String> pages = new ArrayList<>();
    private static final List<Long> pageSizes = new ArrayList<>();
    private static final List<String> titles = new ArrayList<>();
    private static final Map<String, String> metadata = new HashMap<>();
    private static int currentPage;
    private static int backgroundColor = Color.WHITE;
    private static int viewportWidth;
    private static int viewportHeight;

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

    public static int openPDF(String path) { return open(path); }
    public static int openEpib(String name, String path) { return open(name); }
    public static synchronized int closePDF() {
        pages.clear();
        pageSizes.clear();
        titles.clear();
        metadata.clear();
        currentPage = 0;
        return 0;
    }

    /** Opens the container at the path or file URI: 0, -666 (encrypted) or -1 (not readable). */
    private static synchronized int open(String uri) {
        closePDF();
        if (uri == null) {
            return -1;
        }
        String path = uri.startsWith("file://") ? URLDecoder.decode(uri.substring(7)) : uri;
        if (!new File(path).isFile()) {
            return -1;
        }
        if (path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            return openPdf(path);
        }
        try (ZipFile zip = new ZipFile(path)) {
            if (zip.getEntry("META-INF/encryption.xml") != null || zip.getEntry("META-INF/rights.xml") != null) {
                return -666;
            }
            Element rootfile = first(parse(zip, "META-INF/container.xml"), "rootfile");
            String opf = rootfile == null ? "" : rootfile.getAttribute("full-path");
            Document pkg = parse(zip, opf);
            String folder = opf.contains("/") ? opf.substring(0, opf.lastIndexOf('/') + 1) : "";
            Map<String, String> hrefs = new HashMap<>();
            NodeList items = pkg.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), folder + URLDecoder.decode(item.getAttribute("href")));
            }
            NodeList refs = pkg.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                String href = hrefs.get(((Element) refs.item(i)).getAttribute("idref"));
                ZipEntry entry = href == null ? null : zip.getEntry(href);
                if (entry != null) {
                    pages.add(href);
                    pageSizes.add(Math.max(entry.getSize(), 0L));
                    Element title = first(parse(zip, href), "title");
                    String text = title == null ? "" : title.getTextContent().trim();
                    titles.add(text.isEmpty() ? href.substring(href.lastIndexOf('/') + 1) : text);
                }
            }
            NodeList meta = pkg.getElementsByTagNameNS(DC, "*");
            for (int i = meta.getLength() - 1; i >= 0; i--) {
                metadata.put("DC." + meta.item(i).getLocalName(), meta.item(i).getTextContent().trim());
            }
        } catch (Exception e) {
            closePDF();
            return -1;
        }
        if (pages.isEmpty()) {
            closePDF();
            return -1;
        }
        return 0;
    }

    /** A PDF's pages are its plain "/Type /Page" objects; its title, its Info's plain /Title. */
    private static int openPdf(String path) {
        String text;
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return -1;
        }
        for (Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(text); page.find(); ) {
            pages.add("page" + (pages.size() + 1));
            pageSizes.add(0L);
        }
        Matcher info = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(text);
        if (info.find()) {
            Matcher object = Pattern.compile("(?<!\\d)" + info.group(1) + "\\s+" + info.group(2) + "\\s+obj").matcher(text);
            int start = object.find() ? object.end() : text.length();
            Matcher title = Pattern.compile("/Title\\s*\\(([^()\\\\\\x00-\\x1f\\x7f-\\xff]*)\\)")
                    .matcher(text.substring(start, Math.max(start, text.indexOf("endobj", start))));
            if (title.find()) {
                metadata.put("DC.title", title.group(1).trim());
            }
        }
        if (!text.startsWith("%PDF-") || pages.isEmpty()) {
            closePDF();
            return -1;
        }
        return 0;
    }

    private static Document parse(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new java.io.FileNotFoundException(name);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = zip.getInputStream(entry)) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    private static Element first(Document document, String name) {
        NodeList list = document.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static boolean isPage(int page) { return page >= 0 && page < pages.size(); }

    private static String location(int page, long offset) {
        return isPage(page) ? pages.get(page) + "#" + offset : "";
    }

    /** The page a location lies on, or -1; a document's path without '#' names its start. */
    private static int pageOf(String location) {
        if (location == null) {
            return -1;
        }
        return pages.indexOf(location.indexOf('#') < 0 ? location : location.substring(0, location.indexOf('#')));
    }

    private static long offsetOf(String location) {
        try {
            return Long.parseLong(location.substring(location.indexOf('#') + 1));
        } catch (RuntimeException e) {
            return 0;
        }
    }
    public static void cancelProcessing() {}
    public static synchronized String getMetaData(String key) { return metadata.containsKey(key) ? metadata.get(key) : ""; }
    public static int createThumbnails(String input, String outputDir, String prefix, double width, double height, int pageIndex, int quality) { return -1; }
    public static int createThumbnailsWithRatio(String input, String outputDir, String prefix, double ratio, int width, int height) { return -1; }
    public static void dumpImageFile() {}
    public static void dumpVideoFile() {}
    public static void deletePosterImageFile(String path) {}

    public static synchronized void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }
    public static synchronized void renderToBitmap(Bitmap bitmap) {
        if (!pages.isEmpty()) {
            bitmap.eraseColor(backgroundColor);
        }
    }
    public static int renderAreaToBitmap(int left, int top, int right, int bottom, Bitmap bitmap) {
        renderToBitmap(bitmap);
        return pages.isEmpty() ? -1 : 0;
    }
    public static int renderAreaToBitmapWithOffset(int left, int top, int right, int bottom, Bitmap bitmap, int offset) {
        return renderAreaToBitmap(left, top, right, bottom, bitmap);
    }
    public static synchronized double[] getNaturalSize() {
        return pages.isEmpty() ? NO_DOUBLES : new double[] {viewportWidth, viewportHeight};
    }
    public static void setScale(double scale, double width, double height) {}
    public static void setDPI(int dpi) {}
    public static void setMargins(double left, double top, double right, double bottom) {}
    public static void setFontSize(double size) {}
    public static void setFontWeight(double weight) {}
    public static void setFontColor(int color) {}
    public static void setLinkColor(int color) {}
    public static synchronized void setBackgroundColor(int color) { backgroundColor = color; }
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

    public static synchronized int getNumPages() { return pages.size(); }
    public static synchronized boolean getNextPage() {
        if (!isPage(currentPage + 1)) {
            return false;
        }
        currentPage++;
        return true;
    }
    public static synchronized boolean getPreviousPage() {
        if (!isPage(currentPage - 1)) {
            return false;
        }
        currentPage--;
        return true;
    }
    public static synchronized void goToPage(double page) {
        if (isPage((int) page)) {
            currentPage = (int) page;
        }
    }
    public static synchronized boolean goToLocation(String location) {
        int page = pageOf(location);
        if (page < 0) {
            return false;
        }
        currentPage = page;
        return true;
    }
    public static void goToChapterIndex(int index) { goToPage(index); }
    public static synchronized boolean isLocationExist(String location) { return pageOf(location) >= 0; }
    public static synchronized int compareLocations(String first, String second) {
        int byPage = Integer.compare(pageOf(first), pageOf(second));
        return byPage != 0 ? byPage : Long.compare(offsetOf(first), offsetOf(second));
    }
    public static synchronized String getBeginning() { return location(0, 0); }
    public static synchronized String getCurrentLocation() { return location(currentPage, 0); }
    public static synchronized double getCurrentPagePosition() { return pages.isEmpty() ? 0 : currentPage; }
    public static String getScreenStart() { return getCurrentLocation(); }
    public static synchronized String getScreenEnd() {
        return isPage(currentPage) ? location(currentPage, pageSizes.get(currentPage)) : "";
    }
    public static synchronized String getPageName(int page) { return isPage(page) ? String.valueOf(page + 1) : ""; }
    public static synchronized double getPagePosition(String location) { return pageOf(location); }
    public static synchronized String getPageLocation(double position) { return location((int) position, 0); }
    public static synchronized String[] getChapterList() { return titles.toArray(new String[0]); }
    public static synchronized double getChapterPagePositionFromIndex(int index) { return isPage(index) ? index : -1; }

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
