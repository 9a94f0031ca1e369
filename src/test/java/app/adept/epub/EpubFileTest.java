/*
 * Tests EpubFile on small books built as zip files in a temporary folder. book writes a container
 * file that points to OPS/content.opf, a package holding the given spine element, and one page.
 * For an encrypted book it also writes the encryption and rights entries. Each test opens the
 * written file by its path and reads back what that layout should give.
 */
package app.adept.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpubFileTest {
    private static final String CONTAINER = "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OPS/content.opf\"/></rootfiles></container>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File book(String spine, boolean encrypted) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "META-INF/container.xml", CONTAINER);
            put(zip, "OPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\">" + spine + "</package>");
            put(zip, "OPS/page1.xhtml", "<html/>");
            if (encrypted) {
                put(zip, "META-INF/encryption.xml", "<encryption/>");
                put(zip, "META-INF/rights.xml", "<rights/>");
            }
        }
        return file;
    }

    /**
     * Each entry is opened, written as UTF-8 and closed before the next one, because
     * ZipOutputStream writes one entry at a time.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void anEncryptedRightToLeftBookGivesItsLicenceDirectionAndEntries() throws IOException {
        EpubFile epub = new EpubFile(book("<spine page-progression-direction=\"rtl\"/>", true).getPath());

        assertTrue(epub.hasEncryption());
        assertNotNull(epub.getRights());
        assertEquals("rtl", epub.getPageProgressionDirection());
        assertEquals(TextDirection.rightToLeft, TextDirection.fromString(epub.getPageProgressionDirection()));
        // A leading slash on the entry path is accepted, and the first byte read is the first
        // character of "<html/>".
        try (InputStream in = epub.openRawStream("/OPS/page1.xhtml")) {
            assertEquals('<', in.read());
        }
        epub.close();
    }

    /**
     * The test passes only if every assert before the last line holds and that last call, for an
     * entry the zip lacks, throws FileNotFoundException.
     */
    @Test(expected = FileNotFoundException.class)
    public void aPlainBookHasNoLicenceNoDirectionAndNoMissingEntry() throws IOException {
        EpubFile epub = new EpubFile(book("<spine/>", false).getPath());

        assertFalse(epub.hasEncryption());
        assertNull(epub.getRights());
        // A spine without a direction attribute gives an empty string, not null.
        assertEquals("", epub.getPageProgressionDirection());
        epub.openRawStream("OPS/missing.xhtml");
    }
}
