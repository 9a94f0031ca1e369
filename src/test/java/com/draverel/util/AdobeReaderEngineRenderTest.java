/*
 * Drives the engine's getInstance object with small generated EPUB files and a small bitmap. One
 * test opens two books in turn and checks that each book's current screen starts at its own page,
 * so nothing from the first book outlives closeDocument. The other test renders into a bitmap
 * reference from a second thread that holds the reference's lock, and checks that both calls
 * return within five seconds. It also checks that releasing the reference afterwards recycles the
 * bitmap.
 */
package com.draverel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.support.BitmapRef;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page loader renders a page while it holds the page bitmap's lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeReaderEngineRenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A one-page book whose page is the document at the given path in its container. */
    private File book(String page) throws Exception {
        // The file is named after the page, so each book gets its own file; asking twice for the
        // same page would fail, because TemporaryFolder.newFile refuses a name that already
        // exists.
        File file = folder.newFile(page + ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // container.xml points to content.opf, whose manifest and spine list only the one
            // page, so the book's first screen lies in that page.
            String[][] entries = {
                {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"content.opf\"/></rootfiles></container>"},
                {"content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest><item id=\"p\" href=\"" + page
                        + "\"/></manifest><spine><itemref idref=\"p\"/></spine></package>"},
                {page, "<html><head><title>Page</title></head><body><p>Text</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void aBookOpenedAfterAnotherGetsItsOwnScreenRange() throws Exception {
        AdobeReaderEngine engine = AdobeReaderEngine.getInstance();
        assertEquals(0, engine.openDocument(book("first.xhtml").getPath()));
        // The start location is the page path followed by #0, so a location left over from the
        // first book would still show first.xhtml on the second open.
        assertEquals("first.xhtml#0", engine.getCurrentScreenLocation().getStartLocation());
        engine.closeDocument();

        assertEquals(0, engine.openDocument(book("second.xhtml").getPath()));
        assertEquals("second.xhtml#0", engine.getCurrentScreenLocation().getStartLocation());
        engine.closeDocument();
    }

    @Test
    public void aRenderUnderTheBitmapsLockReturnsAndGivesItsReferenceBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BitmapRef ref = BitmapRef.create(bitmap, "page");
        AtomicBoolean rendered = new AtomicBoolean();
        Thread loader = new Thread(() -> {
            // The thread holds the reference's lock across both render calls, as the page loader
            // does, and sets rendered only after it has let the lock go.
            synchronized (ref.getLock()) {
                AdobeReaderEngine.getInstance().renderToBitmap(ref);
                AdobeReaderEngine.getInstance().renderScaledRegion(0, 0, 8, 8, ref);
            }
            rendered.set(true);
        });
        loader.start();
        // join waits at most 5000 ms; if the renders have not returned by then, rendered is still
        // false and the assertion fails.
        loader.join(5000);
        assertTrue(rendered.get());

        // Releasing with the tag given at creation is expected to recycle the bitmap, which shows
        // that the renders gave back any references they took.
        ref.release("page");
        assertTrue(bitmap.isRecycled());
    }
}
