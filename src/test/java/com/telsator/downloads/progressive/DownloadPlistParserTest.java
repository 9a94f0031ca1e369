/*
 * Feeds the progressive download's plist parser small documents built from entry dicts and checks
 * the map it returns. The map is keyed by story number, with -1 for entries that have no story.
 * Two tests expect an empty document and a plist whose root holds no array to be refused with an
 * exception. The last writes a file list and a broken magazine xml into a temporary issue folder
 * and expects the downloader to stay in the NONE state after startDownload.
 */
package com.telsator.downloads.progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The progressive issue download reads its file list from a plist, grouped by story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadPlistParserTest {

    /**
     * Builds one file dict with directory, filename and filesize, and leaves the story key out
     * when story is null; for example entry("", "cover.png", 40, null) has only the first three
     * keys.
     */
    private static String entry(String directory, String filename, long size, String story) {
        return "<dict><key>directory</key><string>" + directory + "</string>"
                + "<key>filename</key><string>" + filename + "</string>"
                + "<key>filesize</key><integer>" + size + "</integer>"
                + (story == null ? "" : "<key>story</key><integer>" + story + "</integer>") + "</dict>";
    }

    @Test
    public void filesAreGroupedByStoryWithEncodedPaths() throws Exception {
        String plist = "<?xml version=\"1.0\"?><plist version=\"1.0\"><array>"
                + entry("img", "caf\u00e9 1.jpg", 120, "3")
                + entry("", "cover.png", 40, null)
                + entry("text", "s3.html", 7, "3")
                + "</array></plist>";

        Map<Integer, Collection<DownloadItem>> items = new DownloadPlistParser(new StringReader(plist)).parse();

        assertEquals(2, items.size());
        List<DownloadItem> story3 = new ArrayList<>(items.get(3));
        assertEquals(2, story3.size());
        // The path joins directory and filename with a slash and percent-encodes the name as
        // UTF-8, so é becomes %C3%A9 and the space %20; an empty directory adds no slash, as
        // cover.png shows.
        assertEquals("img/caf%C3%A9%201.jpg", story3.get(0).getPath());
        assertEquals(120L, story3.get(0).getFileSize());
        assertEquals("text/s3.html", story3.get(1).getPath());
        DownloadItem noStory = items.get(-1).iterator().next();
        assertEquals("cover.png", noStory.getPath());
    }

    @Test
    public void emptyDocumentIsRefused() throws Exception {
        try {
            new DownloadPlistParser(new StringReader("")).parse();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("Invalid"));
            return;
        } catch (org.xmlpull.v1.XmlPullParserException alsoRefused) {
            return;
        }
        throw new AssertionError("an empty plist was accepted");
    }

    @Test
    public void aPlistWithoutAFileListIsRefused() throws Exception {
        // Parsed on a thread of its own, so a parse that never ends fails here instead of stalling the run.
        FutureTask<Map<Integer, Collection<DownloadItem>>> parse = new FutureTask<>(() -> new DownloadPlistParser(
                new StringReader("<?xml version=\"1.0\"?><plist version=\"1.0\"><dict/></plist>")).parse());
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        try {
            // A parse still running after ten seconds raises a TimeoutException that fails the
            // test, and the daemon thread left behind does not keep the JVM alive.
            parse.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof IOException);
            return;
        }
        throw new AssertionError("a plist without its array was accepted");
    }

    @Test
    public void anIssueWithACorruptMagazineXmlStopsItsDownload() throws Exception {
        File issue = Files.createTempDirectory("issue").toFile();
        Files.writeString(new File(issue, "files.plist").toPath(), "<plist><array>" + entry("", "magazine.xml", 30, "0")
                + entry("", "s1.html", 7, "1") + "</array></plist>");
        Files.writeString(new File(issue, "magazine.xml").toPath(), "<issue><items><item id=\"1\"></items></issue>");

        ProgressiveIssueDownloader downloader = new ProgressiveIssueDownloader(issue.getPath(), null);
        downloader.startDownload();
        // magazine.xml leaves its item element unclosed, and with it in the issue folder
        // startDownload leaves downloadState at NONE.
        assertEquals(DownloadState.NONE, downloader.downloadState);
    }
}
