package com.lorvoro.lib.library;

import static com.lorvoro.lib.library.LibraryManageTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources4.StringResources;

import entitlement.ProductUris;

import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.app.SideloadDocumentRedirectActivityTest;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.scanner.ScannerService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Books (an EPUB and a PDF) put in the device's NOOK folder reach the library by the
 * scoped-storage route of SDK 35: the library asks for the folder, the user picks it in the
 * document picker, and the forced scan copies what the folder holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SideloadScanTest {

    /**
     * The platform's external storage documents provider (the host's part): "primary:<path>"
     * documents of the device's external storage; the resolver serves the files' content.
     */
    public static class ExternalStorageDocuments extends ContentProvider {
        private static File file(String id) {
            return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            List<String> ids = new ArrayList<>();
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : file(id).list()) {
                    ids.add(id + "/" + name);
                }
            } else {
                ids.add(id);
            }
            MatrixCursor c = new MatrixCursor(projection);
            for (String each : ids) {
                File f = file(each);
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, each).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                        .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                        .add(Document.COLUMN_FLAGS, 0);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This test's titles among the library's items of the profile (another test's sideload may
     * still be queued); a title is the book's own or its file's name, as the engine reads it.
     */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(ProductUris.buildUri("library_items"), new String[]{"LOWER(title)"},
                "ean IN (SELECT ean FROM entitlements WHERE profileId=1) AND LOWER(title) IN ('river','river song','winter','broken','broken.pdf')", null, "LOWER(title)")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** A one-page PDF whose Info dictionary holds the title. */
    private static void pdf(File file, String title) throws java.io.IOException {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>", "<< /Title (" + title + ") >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R /Info 4 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        Files.write(file.toPath(), pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    private static long scansDone(Application app) {
        // a copy: the scan's thread adds to the host's list while the test reads it
        return Arrays.stream(shadowOf(app).getBroadcastIntents().toArray(new Intent[0]))
                .filter(i -> i != null && "com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE".equals(i.getAction())).count();
    }

    private static View shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void booksInThePickedNookFolderAppearAfterAScanAndStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity library = scanned(app);
        long scans = scansDone(app);
        Intent scan = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
        Robolectric.buildService(ScannerService.class).create().get().onStartCommand(scan, 0, 2);
        await(() -> scansDone(app) > scans);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        assertEquals(List.of("river song", "winter"), titles(library));
    }

    @Test
    public void aScannedEpubOpensFromItsDocsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity library = scanned(app);
        await(() -> row(library.getWindow().getDecorView(), "River Song") != null);
        shadowOf(app).clearNextStartedActivities(); // the document picker's
        // its copy for the reader asked the row for its cover, which it never answered: the format error
        LibraryDownloadTest.tap(row(library.getWindow().getDecorView(), "River Song"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), app.getPackageManager().resolveActivity(reader, 0).activityInfo.name);
        assertTrue(reader.getData().getPath().endsWith("river.epub"));
    }

    /** The library's row that shows the book. */
    private static View row(View v, String title) {
        if (v instanceof ProductView2 && v.isShown() && ((ProductView2) v).getProduct() != null
                && title.equals(((ProductView2) v).getProduct().getTitle())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The library's Docs, once a forced scan of the NOOK folder, picked as the user picks it, has brought its books. */
    private static MainActivity scanned(Application app) throws Exception {
        NookSystemUtils.setDeviceProvisioned(app, true);
        ShopAccount.currentProfile(app, 1L, 0, "Ann");
        File nook = new File(Environment.getExternalStorageDirectory(), "NOOK");
        assertTrue(nook.isDirectory() || nook.mkdirs());
        SideloadDocumentRedirectActivityTest.epub(new File(nook, "river.epub"), "River Song");
        pdf(new File(nook, "winter.pdf"), "Winter");
        // a PDF without page objects is no book
        Files.write(new File(nook, "broken.pdf").toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        String documents = "com.android.externalstorage.documents";
        Robolectric.buildContentProvider(ExternalStorageDocuments.class).create(documents);
        Uri tree = DocumentsContract.buildTreeDocumentUri(documents, "primary:NOOK");
        for (String name : nook.list()) {
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree,
                    "primary:NOOK/" + name), () -> new ByteArrayInputStream(read(new File(nook, name))));
        }

        // In the library's Docs the empty list offers to enable sideloading, which asks for the
        // NOOK folder; the user picks it in the document picker.
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        library.selectLibraryTab(LibrarySection.DOCS);
        String enable = app.getString(StringResources.action_enable_sideloading);
        await(() -> shown(library.getWindow().getDecorView(), enable) != null);
        shown(library.getWindow().getDecorView(), enable).performClick();
        ShadowActivity shadow = shadowOf(library);
        AtomicReference<Intent> picker = new AtomicReference<>();
        await(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_OPEN_DOCUMENT_TREE.equals(started.intent.getAction())) {
                picker.set(started.intent);
            }
            return picker.get() != null;
        });
        shadow.receiveResult(picker.get(), Activity.RESULT_OK, new Intent().setData(tree));

        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // A forced scan brings both books (a second one keeps them).
        ScannerService scanner = Robolectric.buildService(ScannerService.class).create().get();
        Intent scan = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
        scanner.onStartCommand(scan, 0, 1);
        await(() -> titles(library).equals(List.of("river song", "winter")));
        return library;
    }
}
