/*
 * Robolectric tests drive the newspaper flow from the library to the reader. A library row built
 * from a MatrixCursor goes through the library's launch helper, and the intent it starts opens the
 * section list. An article click there starts the reader, which is then polled until it draws the
 * chosen page. Helper writers build zipped issues in the app's files directory: writeIssue gives a
 * full package with container, package document, three article pages and a news map, while the
 * date-less test writes only a news map. A separate unit test checks section lookup on sections
 * assembled in memory.
 */
package com.lorvoro.lib.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.swipe.SwipeViewItem;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A newspaper issue opened from the library shows its sections; a section lists its articles and
 * one opens in the reader. Opening an article finds the section that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperTest {

    @Test
    public void aNewspaperOpensOnItsSectionsAndASectionsArticleOpens() throws Exception {
        // libraryLaunch must run first: it writes the issue file and returns the intent the launch
        // helper started, and the section list is built from that intent.
        Intent launch = libraryLaunch();
        assertEquals(SectionListActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create through resume, so the section loader has started but has not
        // necessarily finished.
        SectionListActivity paper = Robolectric.buildActivity(SectionListActivity.class, launch).setup().get();
        ListView sections = paper.findViewById(ViewIds.section_list);
        GridView articles = paper.findViewById(ViewIds.section_detail);
        // Sections load in the background, so this polls for up to 30 seconds of wall-clock time,
        // sleeping 20 ms and draining the main looper on each pass so the loader's result is
        // delivered; on timeout the loop just ends and the count assertion below fails.
        for (long end = System.currentTimeMillis() + 30000; sections.getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Two sections match the two section elements in writeIssue's news map, and the first one,
        // Front Page, is the one shown on opening.
        assertEquals(2, sections.getCount());
        assertEquals("Front Page", ((TextView) paper.findViewById(ViewIds.section_name)).getText().toString());

        // The second section, chosen from the list: its two articles, the first in the large cell.
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        // Idling runs the work the click posted, so the name label and the article grid now
        // reflect the second section.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sports", ((TextView) paper.findViewById(ViewIds.section_name)).getText().toString());
        // Child 0 of the grid is the first article of Sports, so its title is that section's first
        // headline.
        assertEquals("Home win", ((TextView) articles.getChildAt(0).findViewById(ViewIds.title)).getText().toString());

        // A null view with position 0 drives the click through the adapter position alone.
        articles.performItemClick(null, 0, 0);
        // The section list starts the reader rather than showing the article itself; the intent is
        // taken from the shadow activity's queue of started activities.
        Intent article = Shadows.shadowOf(paper).getNextStartedActivity();
        assertEquals("com.bn.nook.reader.activities.ReaderActivity", article.getComponent().getClassName());
        assertEquals("OPS/sports1.html", article.getStringExtra("ArticleLink"));
        // SectionNumber is Sports' index in the news map, 1; the -1 default would show the extra
        // is missing.
        assertEquals(1, article.getIntExtra("SectionNumber", -1));

        // The reader opens the issue (the sign-in flow has run) and shows the article's page.
        NookSystemUtils.setDeviceProvisioned(RuntimeEnvironment.getApplication(), true);
        // Unlike the section list, the reader is kept as a controller so it can be paused, stopped
        // and destroyed at the end.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, article).setup();
        ReaderActivity reader = controller.get();
        // the engine renders on its own threads: a loaded machine takes longer
        for (long end = System.currentTimeMillis() + 30000; locationOnScreen(reader) == null && System.currentTimeMillis() < end; ) {
            // Each pass advances the shadow clock by 20 ms so delayed main-thread messages come
            // due, runs at most 50 queued tasks so one pass cannot spin on self-reposting work,
            // then sleeps 20 ms of real time so the rendering threads progress.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int task = 0; task < 50 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(20);
        }
        // The reader has not given up and finished while opening the issue.
        assertFalse(reader.isFinishing());
        // It opens at the chosen article, not at the issue's first one.
        assertTrue(locationOnScreen(reader), locationOnScreen(reader).startsWith("OPS/sports1.html"));
        // closed as the reader leaves it: an open one keeps the engine from the next book's reader
        controller.pause().stop().destroy();
    }

    /** The location of the page the reader shows, once it has drawn it. */
    private static String locationOnScreen(ReaderActivity activity) {
        // Breadth-first walk: the list grows while it is indexed, so every descendant of the decor
        // view is visited once, level by level, without recursion.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof SwipeViewItem) {
                SwipeViewItem item = (SwipeViewItem) view;
                // A page item counts only once it has a wrapper and a drawable and its screen
                // number equals the presenter's current page index, so pages held for neighbouring
                // screens are skipped.
                if (item.getBitWrapper() != null && activity.getReaderPresenter() != null && item.getDrawable() != null
                        && item.getBitWrapper().getScreenNumber() == activity.getReaderPresenter().getPageIndex()) {
                    return item.getBitWrapper().getLocation();
                }
            }
            // For a view that is not a group, the instanceof test in the condition ends this loop
            // at once.
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        // Null means no matching page has been drawn yet, which the test's polling loop treats as
        // a reason to keep waiting.
        return null;
    }

    /**
     * Builds a section whose articles carry only their paths, which is enough for the lookup test
     * below.
     */
    private static Newspaper.Section section(String... articlePaths) {
        Newspaper.Section section = new Newspaper.Section();
        List<Newspaper.Article> articles = new ArrayList<>();
        for (String path : articlePaths) {
            Newspaper.Article article = new Newspaper.Article();
            article.path = path;
            articles.add(article);
        }
        section.articles = articles;
        return section;
    }

    @Test
    public void findsTheSectionOfAnArticleOrMinusOne() {
        Newspaper paper = new Newspaper();
        // Section 0 holds front/1 and front/2; section 1 holds sports/1.
        paper.setSections(Arrays.asList(section("front/1", "front/2"), section("sports/1")));

        assertEquals(0, paper.findSectionIndex("front/2"));
        assertEquals(1, paper.findSectionIndex("sports/1"));
        // A path found in no section gives -1 rather than an exception.
        assertEquals(-1, paper.findSectionIndex("weather/1"));
    }

    @Test
    public void anIssueWithoutAPublicationDateStillLoads() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "9780000000215_enhsNP.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(issue))) {
            // Only the news map is written, with no container or package document, and its
            // publication element has no date attribute.
            put(zip, "OPS/newsmap.xml", "<newsmap><publication>Daily</publication><section href=\"front.html\"><title>Front Page</title>"
                    + "<article href=\"front1.html\"><headline>Lead story</headline></article></section></newsmap>");
        }
        // loadInBackground is called directly on the test thread, so no loader manager or looper
        // is involved.
        Newspaper paper = new SectionArticleLoader(RuntimeEnvironment.getApplication(), issue.getPath()).loadInBackground();
        // The single section element in the map gives a single section.
        assertEquals(1, paper.getSections().size());
    }

    /** The issue opened from the library's row (ReaderUtils.launchReader2); the screen it starts. */
    private static Intent libraryLaunch() throws Exception {
        // The issue is written into the app's files directory so that the path stored in the
        // cursor's _data column names a real file.
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "9780000000208_enhsNP.epub");
        writeIssue(issue);
        // These are the columns the product is read from, and the row's values line up with them
        // by position.
        String[] columns = {"ean", "title", "_data", "locker_status", "fileVersion", "isSample", "product_type",
                "format_code", "cover_image", "isCCAvailable", "productEAN", "category", "authors", "content_url", "thumb_image"};
        MatrixCursor row = new MatrixCursor(columns);
        // In column order: title Daily, _data the issue path, format code NP, and the same EAN for
        // ean and productEAN; cover, content URL and thumbnail are null.
        row.addRow(new Object[] {"9780000000208", "Daily", issue.getPath(), 1, 1, 0, 3, "NP", null, 0, "9780000000208", "News", "Staff", null, null});
        ReaderUtils.launchReader2(RuntimeEnvironment.getApplication(), ProductUtils.getCachedParcelableProduct(new ProductCursor(row, columns), 0));
        // Idling for a second lets delayed work posted by the launch helper run before the started
        // intent is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the first activity queued on the application's shadow, or null if the launch
        // helper started nothing.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A newspaper issue: its news map with the masthead, the date and two sections of articles. */
    private static void writeIssue(File file) throws Exception {
        // Entries are written in order into one zip, and try-with-resources closes it, which
        // writes the zip's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // container.xml names OPS/content.opf, the package document written below, as the root
            // file.
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/content.opf\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            // Each name yields a manifest item, a spine reference in the same order and an OPS
            // page, so sports1.html is the second page in the spine.
            for (String name : new String[] {"front1", "sports1", "sports2"}) {
                manifest.append("<item id=\"").append(name).append("\" href=\"").append(name).append(".html\"/>");
                spine.append("<itemref idref=\"").append(name).append("\"/>");
                put(zip, "OPS/" + name + ".html", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + name
                        + "</title></head><body><p>Article " + name + ".</p></body></html>");
            }
            put(zip, "OPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Daily</dc:title></metadata><manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
            // The news map is written inline rather than through put, with the same UTF-8
            // encoding; the test above expects its href sports1.html to come back from the section
            // list as the link OPS/sports1.html.
            zip.putNextEntry(new ZipEntry("OPS/newsmap.xml"));
            zip.write(("<newsmap><publication date=\"2026-12-15\">Daily</publication><masthead href=\"masthead.png\"/>"
                    + "<section href=\"front.html\"><title>Front Page</title>"
                    + "<article href=\"front1.html\"><headline>Lead story</headline><byline>A. Writer</byline><summary>The lead.</summary></article>"
                    + "</section><section href=\"sports.html\"><title>Sports</title>"
                    + "<article href=\"sports1.html\"><headline>Home win</headline><summary>A win.</summary></article>"
                    + "<article href=\"sports2.html\"><headline>Away loss</headline><summary>A loss.</summary></article>"
                    + "</section></newsmap>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Opens a new entry and writes the text as UTF-8; the entry closes when the next one starts or
     * the stream closes.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
