/*
 * Checks that an EPUB handed to the app in a VIEW intent, as a file manager sends it, reaches
 * SideloadDocumentRedirectActivity. That activity starts the reader and adds the book to the
 * library under the title from its package. The test writes a one-chapter EPUB to a temporary
 * folder and resolves the intent through the package manager. It then starts the resolved activity
 * and polls first for the started reader and then for the library row. The epub helper is public
 * and static, so other tests can use it.
 */
package com.lorvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;

import entitlement.ProductUris;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SideloadDocumentRedirectActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anEpubOpenedFromAFileManagerOpensInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is marked provisioned before the VIEW intent is sent.
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(folder.getRoot(), "sea.epub");
        epub(file, "Sea Shanties");

        // A file manager's "open with" sends VIEW for the file; the app's entry takes it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/epub+zip");
        // resolveActivity matches against the manifest's intent filters, so this checks that a
        // file URI with the EPUB MIME type is claimed by the redirect activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(info);
        assertEquals(SideloadDocumentRedirectActivity.class.getName(), info.activityInfo.name);

        // The resolved class name is set on the same intent, so the started activity keeps its
        // data and type.
        Robolectric.buildActivity(SideloadDocumentRedirectActivity.class,
                view.setClassName(app, info.activityInfo.name)).setup();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent started = null;
        // Polls for up to 30 seconds of wall time: each pass moves Robolectric's clock 20 ms so
        // delayed posts come due, idles the main looper to run them, sleeps 20 ms for other
        // threads and then takes the next started activity.
        for (long end = System.currentTimeMillis() + 30000; started == null && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            looper.idle();
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        // The reader is checked by its class name string.
        assertEquals("com.bn.nook.reader.activities.ReaderActivity", started.getComponent().getClassName());
        // the library holds it under the title its package gives
        ShopAccount.await(() -> title(app) != null);
        assertEquals("Sea Shanties", title(app));
    }

    private static String title(Application app) {
        // Matches a title equal, ignoring case, to either the file's base name or the package's
        // title, and returns the first match's title, or null when there is none.
        try (Cursor c = app.getContentResolver().query(ProductUris.buildUri("library_items"), new String[]{"title"},
                "LOWER(title) IN ('sea', 'sea shanties')", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A small EPUB with one chapter, as the reading engine opens it. */
    public static void epub(File file, String title) throws java.io.IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // mimetype is written as the first entry, where EPUB places it.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/content.opf\"/></rootfiles></container>");
            // The title is inserted as raw text into dc:title, so it must not contain XML markup
            // characters.
            put(zip, "OPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"one.xhtml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Text.</p></body></html>");
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws java.io.IOException {
        // Each entry is written as UTF-8 bytes and closed before the next one begins.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
