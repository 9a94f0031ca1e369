/*
 * Writes gzipped NOTICE-style XML files into a temporary folder, then checks the HTML page that
 * NoticeHtmlGenerator.generate builds from them. File names come ahead of the licence text they
 * share, and that text is HTML-escaped. Each source file's contentId values stay separate from the
 * other file's. generate reports success as a boolean, and returns false for an unreadable input.
 */
package notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The open-source licences page is built from the system's gzipped NOTICE.xml files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeHtmlGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File notice(String name, String xml) throws Exception {
        File file = folder.newFile(name);
        // Closing the writer finishes the gzip stream; without the close the trailer would be
        // missing and the file unreadable.
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8)) {
            out.write(xml);
        }
        return file;
    }

    @Test
    public void eachLicenceIsListedUnderItsFilesAndSourcesKeepTheirOwnIds() throws Exception {
        File system = notice("system.xml.gz", "<licenses>"
                + "<file-name contentId=\"0\">/system/lib/libz.so</file-name>"
                + "<file-name contentId=\"0\">/system/lib/libpng.so</file-name>"
                + "<file-content contentId=\"0\"><![CDATA[zlib licence <text>]]></file-content></licenses>");
        // This file reuses contentId 0. If ids were merged across files, libfoo.so would land
        // under the zlib text instead of its own licence.
        File vendor = notice("vendor.xml.gz", "<licenses>"
                + "<file-name contentId=\"0\">/vendor/lib/libfoo.so</file-name>"
                + "<file-content contentId=\"0\">foo licence</file-content></licenses>");
        File page = new File(folder.getRoot(), "NOTICE.html");

        assertTrue(NoticeHtmlGenerator.generate(Arrays.asList(system, vendor), page));
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The angle brackets from the CDATA must come out escaped as &lt; and &gt;.
        int zlib = html.indexOf("zlib licence &lt;text&gt;");
        assertTrue(html.indexOf("/system/lib/libpng.so") < zlib);
        assertTrue(zlib < html.indexOf("/vendor/lib/libfoo.so"));
        assertTrue(html.indexOf("/vendor/lib/libfoo.so") < html.indexOf("foo licence"));
        // Splitting on the heading gives one more piece than there are headings, so this checks
        // for two headings: one per licence, not one per file name.
        assertEquals(2, html.split("Notices for files").length - 1);

        File broken = folder.newFile("broken.xml.gz");
        // An empty file is not valid gzip, and generate must answer false rather than throw.
        assertFalse(NoticeHtmlGenerator.generate(Collections.singletonList(broken), page));
    }
}
