package com.bn.nook.drpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ReaderUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.resources6.ResourceIds;
import bookmarks.BookmarkHandler;
import reader.model.Page2;
import reader2.ContentReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens a magazine issue from the library in the page reader: the issue's
 * pages are read from its file, each to its image, and the first one is shown; a page turn moves on,
 * and the issue opened again returns to the page it was left on. An issue whose package asks for
 * spreads shows its pages in pairs after the cover; a bookmarked page is listed when the issue opens
 * again; a page's article opens in the text view; a contents entry opens its page; a reading point
 * another device saved is offered only from the same edition of the issue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DRPReaderActivityTest {

    @Test
    public void anIssueFromTheLibraryOpensOnItsPages() throws Exception {
        Intent launch = libraryLaunch(null);
        ActivityController<DRPReaderActivity> first = open(launch);
        DRPReaderActivity reader = first.get();
        assertEquals(3, reader.getPageCount());
        assertEquals(0, reader.getCurrentPageIndex(true));
        assertFalse(reader.isFinishing());
        for (Page2 page : reader.getPages()) {
            assertNotNull(page.getName(), ContentReader.getInstance().fillImageBufferFromBytes(page.getImageUrl(), new byte[1 << 20]));
        }

        turnPage(reader);
        assertEquals(1, reader.getCurrentPageIndex(true));

        // Left there and opened again, the issue returns to the page it was left on.
        first.pause().stop().destroy();
        assertEquals(1, open(launch).get().getCurrentPageIndex(true));
    }

    @Test
    public void anIssueOpenedAsAPlainFileOpensOnItsPages() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue_drp.v2.epub");
        writeIssue(issue, null, false);
        // A file handed over with no extras: no product comes with it.
        DRPReaderActivity reader = Robolectric.buildActivity(DRPReaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(issue))).setup().get();
        for (long end = System.currentTimeMillis() + 30000; reader.getPageCount() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, reader.getPageCount());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void anIssueWithLinksToTheTopOfAPageOpensOnItsPages() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "top_drp.v2.epub");
        writeIssue(issue, null, false, "<a href=\"#\">Top</a>");
        DRPReaderActivity reader = Robolectric.buildActivity(DRPReaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(issue))).setup().get();
        for (long end = System.currentTimeMillis() + 30000; reader.getPageCount() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, reader.getPageCount());
    }

    @Test
    public void aSecondIssueOpensOnItsOwnPages() throws Exception {
        ActivityController<DRPReaderActivity> first = open(libraryLaunch(null));
        turnPage(first.get());
        first.pause().stop().destroy();

        DRPReaderActivity second = open(libraryLaunch("9780000000116", null)).get();
        // Its own first page, where the first issue was left on its second.
        assertEquals(3, second.getPageCount());
        assertEquals(0, second.getCurrentPageIndex(true));
        turnPage(second);
        assertEquals(1, second.getCurrentPageIndex(true));
    }

    @Test
    public void aPageTurnsBack() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        turnPage(reader);
        turnPage(reader);
        assertEquals(2, reader.getCurrentPageIndex(true));
        turnPageBack(reader);
        assertEquals(1, reader.getCurrentPageIndex(true));
    }

    @Test
    public void thePageThumbnailsShowAndOneOpensItsPage() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        // The toolbar's Pages button.
        Shadows.shadowOf(reader).clickMenuItem(ViewIds.toolbar_button_vtoc);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GridView grid = reader.findViewById(ViewIds.visual_toc);
        // The cover's row after the blank before it, then the second and third pages side by side.
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        for (long end = System.currentTimeMillis() + 30000; Color.blue(pixel(cell.findViewById(ViewIds.leftimage))) > 0x40 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The page's own picture (a black page, under the spine's light shade) where the empty
        // cell shows its slate placeholder.
        assertTrue(Color.blue(pixel(cell.findViewById(ViewIds.leftimage))) < 0x40);

        grid.performItemClick(cell, 1, grid.getItemIdAtPosition(1));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, reader.getCurrentPageIndex(true));
    }

    @Test
    public void anIssueThatAsksForSpreadsShowsPagesInPairs() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch("both")).get();
        // Held upright, where an issue without the setting shows one page at a time.
        assertEquals(2, reader.getViewMode());
        turnPage(reader);
        // The cover stands alone; the turn shows the next two pages side by side, counted by the right one.
        assertEquals(2, reader.getCurrentPageIndex(true));
    }

    @Test
    public void aBookmarkedPageIsListedWhenTheIssueOpensAgain() throws Exception {
        Intent launch = libraryLaunch(null);
        ActivityController<DRPReaderActivity> first = open(launch);
        turnPage(first.get());
        // The bookmark corner of the page.
        ((ViewGroup) first.get().findViewById(ViewIds.bookmark_right)).getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        List<BookmarkHandler.Bookmark> bookmarks = open(launch).get().getBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(1, bookmarks.get(0).getOffset());
    }

    @Test
    public void thePageOfAnArticleOpensItInTheTextView() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        assertEquals(1, reader.getArticleCount());
        // The second page links to the issue's article: its article button shows, and opens it.
        turnPage(reader);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View articleButton = (View) reader.findViewById(ViewIds.mode_btn).getParent();
        assertEquals(View.VISIBLE, articleButton.getVisibility());
        articleButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reader.isTextMode());
        // The article's page: its own head (title) after the reader's styles and script, and the
        // links to the previous and next article (hidden here, the issue's only one) before its end.
        String page = articlePage(reader.getWindow().getDecorView());
        assertTrue(page, page.matches("(?s)<html[^>]*><head><style.*#bottom_links.*</style><script.*ReaderHelper.onLoadComplete.*</script>"
                + "<title>Cover story</title>.*href=\"http://previous_article/\".*href=\"http://next_article/\".*</body></html>"));

        // Back from the article shows the page again.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reader.isTextMode());
        assertEquals(1, reader.getCurrentPageIndex(true));
    }

    @Test
    public void theArticleLinksMoveBetweenTheArticlesAndAPageLoadMovesNothing() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch("9780000000123", null, true)).get();
        assertEquals(2, reader.getArticleCount());
        turnPage(reader);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((View) reader.findViewById(ViewIds.mode_btn).getParent()).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager articles = reader.findViewById(ViewIds.articles_pager);
        assertEquals(0, articles.getCurrentItem());

        // The first article's Next article link shows the second (the link was let load, and nothing moved).
        tapLink(articles, 0, "http://next_article/");
        assertEquals(1, articles.getCurrentItem());
        // The second article's page loads: it stays (a load's start and end shifted the pager).
        WebView second = articles.findViewWithTag(1).findViewById(ResourceIds.web_view);
        Shadows.shadowOf(second).getWebViewClient().onPageStarted(second, "http://127.0.0.1/OPS/second.xhtml", null);
        Shadows.shadowOf(second).getWebViewClient().onPageFinished(second, "http://127.0.0.1/OPS/second.xhtml");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, articles.getCurrentItem());
        // Its Previous article link shows the first again.
        tapLink(articles, 1, "http://previous_article/");
        assertEquals(0, articles.getCurrentItem());
    }

    /** A link of the article's page tapped: its web view asks its client whether to load it. */
    private static void tapLink(ViewPager articles, int article, String url) {
        WebView page = articles.findViewWithTag(article).findViewById(ResourceIds.web_view);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aContentsEntryOpensThePageItLinksTo() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        // The toolbar's Contents button; the list holds the entries of the issue's navigation document.
        Shadows.shadowOf(reader).clickMenuItem(ViewIds.toolbar_button_toc);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView contents = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ViewIds.table_of_contents_list);
        assertEquals(2, contents.getCount());
        contents.performItemClick(contents.getChildAt(1), 1, contents.getItemIdAtPosition(1));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, reader.getCurrentPageIndex(true));
    }

    @Test
    public void anotherDevicesReadingPointIsOfferedOnlyFromTheSameEdition() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        // The cloud's answer to the reader's request: page 3, saved on a later edition of the issue.
        reader.sendBroadcast(readPosition(2, 5));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> title = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title,
                reader.getString(StringResources.title_lrp_from_higher_version), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertEquals(0, reader.getCurrentPageIndex(true));

        // Saved on this edition, the page is offered, and taken when the reader accepts.
        reader.sendBroadcast(readPosition(2, 2));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.common_conf_button_go).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reader.getCurrentPageIndex(true));
    }

    @Test
    public void theShareButtonGoesWithTheShareMode() throws Exception {
        DRPReaderActivity reader = open(libraryLaunch(null)).get();
        reader.getSystemToolbar().setInfoFlags(false, false);
        reader.getSystemToolbar().setMode(1);
        assertTrue(Shadows.shadowOf(reader).getOptionsMenu().findItem(ViewIds.toolbar_button_share).isVisible());
        reader.getSystemToolbar().setMode(2);
        assertFalse(Shadows.shadowOf(reader).getOptionsMenu().findItem(ViewIds.toolbar_button_share).isVisible());
    }

    private static Intent readPosition(int page, int fileVersion) {
        return new Intent("com.bn.nook.intent.action.do.get.readposition.done")
                .putExtra("com.bn.intent.extra.getreadposition.ean", "9780000000109")
                .putExtra("com.bn.intent.extra.getreadposition.value", String.valueOf(page))
                .putExtra("com.bn.intent.extra.getreadposition.page.number", page)
                .putExtra("com.bn.intent.extra.getreadposition.file.version", fileVersion)
                .putExtra("com.bn.intent.extra.getreadposition.device.model", "Tablet");
    }

    /** A page turn: the curl runs frame by frame (on a device the GL thread draws each one). */
    private static void turnPage(DRPReaderActivity reader) throws InterruptedException {
        int from = reader.getCurrentPageIndex(true);
        reader.goNextPage();
        for (long end = System.currentTimeMillis() + 30000; reader.getCurrentPageIndex(true) == from && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            reader.getCurlView().onAnimationStop();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int pixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** A page turned back (the reader's previous-page key), its curl run frame by frame. */
    private static void turnPageBack(DRPReaderActivity reader) throws InterruptedException {
        int from = reader.getCurrentPageIndex(true);
        reader.goPreviousPage();
        for (long end = System.currentTimeMillis() + 30000; reader.getCurrentPageIndex(true) == from && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            reader.getCurlView().onAnimationStop();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The issue opened from the library (ReaderUtils.launchReader2), its package with the given rendition:spread. */
    private static Intent libraryLaunch(String spread) throws Exception {
        return libraryLaunch("9780000000109", spread);
    }

    private static Intent libraryLaunch(String ean, String spread) throws Exception {
        return libraryLaunch(ean, spread, false);
    }

    private static Intent libraryLaunch(String ean, String spread, boolean twoArticles) throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), ean + "_drp.v2.epub");
        writeIssue(issue, spread, twoArticles);
        // The library's row of the issue, as its list holds it.
        String[] columns = {"ean", "title", "_data", "page_count", "locker_status", "fileVersion", "isSample",
                "product_type", "format_code", "cover_image", "isCCAvailable"};
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[] {ean, "Issue " + ean, issue.getPath(), 3, 1, 2, 0, 2, "MG", null, 0});
        ReaderUtils.launchReader2(RuntimeEnvironment.getApplication(), ProductUtils.getCachedParcelableProduct(new ProductCursor(row, columns), 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the reader and waits until it shows the page it opens on: the curl view shows the first
     * page as soon as it has the pages and its size, and the reader goes to the page it was left on,
     * read on a background task, and hides its progress after.
     */
    private static ActivityController<DRPReaderActivity> open(Intent launch) throws InterruptedException {
        ActivityController<DRPReaderActivity> controller = Robolectric.buildActivity(DRPReaderActivity.class, launch).setup();
        // On a device the GL thread reports the page surface's size through the renderer.
        controller.get().getCurlView().getRenderer().onSurfaceChanged(null, 320, 470);
        View progress = controller.get().findViewById(ViewIds.main_progress);
        for (long end = System.currentTimeMillis() + 30000; (controller.get().getCurrentPageIndex(true) < 0 || progress.getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /**
     * A page-image issue: one page an image itself, one an XHTML page linking to its article, one an
     * SVG page (in an issue of two articles, linking to the second).
     */
    private static void writeIssue(File file, String spread, boolean twoArticles) throws Exception {
        writeIssue(file, spread, twoArticles, "");
    }

    /** The same issue, with topLink on its XHTML page and in its navigation document. */
    private static void writeIssue(File file, String spread, boolean twoArticles, String topLink) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/issue.opf\"/></rootfiles></container>");
            put(zip, "OPS/issue.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<metadata><dc:title>Issue</dc:title>"
                    + (spread == null ? "" : "<meta property=\"rendition:spread\">" + spread + "</meta>") + "</metadata><manifest>"
                    + "<item id=\"cover\" href=\"img/p1.png\" media-type=\"image/png\"/>"
                    + "<item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"p3\" href=\"p3.svg\" media-type=\"image/svg+xml\"/>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"story\" href=\"story.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"second\" href=\"second.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine><itemref idref=\"cover\"/><itemref idref=\"p2\"/><itemref idref=\"p3\"/></spine></package>");
            put(zip, "OPS/p2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" + topLink + "<a href=\"story.xhtml\"><img src=\"img/p2.png\"/></a></body></html>");
            put(zip, "OPS/story.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Cover story</title></head>"
                    + "<body><p>The story.</p></body></html>");
            put(zip, "OPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>"
                    + "<li>" + topLink + "<a href=\"p2.xhtml\">Feature</a></li><li><a href=\"p3.svg#back\">Back page</a></li></ol></nav></body></html>");
            put(zip, "OPS/p3.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                    + (twoArticles ? "<a xlink:href=\"second.xhtml\"><image xlink:href=\"img/p3.png\"/></a>" : "<image xlink:href=\"img/p3.png\"/>") + "</svg>");
            put(zip, "OPS/second.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Second story</title></head>"
                    + "<body><p>The second story.</p></body></html>");
            for (int page = 1; page <= 3; page++) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", png);
                zip.putNextEntry(new ZipEntry("OPS/img/p" + page + ".png"));
                zip.write(png.toByteArray());
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The page that the article view's web view holds. */
    private static String articlePage(View view) {
        if (view instanceof android.webkit.WebView && Shadows.shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null) {
            return Shadows.shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String page = articlePage(((android.view.ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
