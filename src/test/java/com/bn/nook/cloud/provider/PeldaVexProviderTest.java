package com.bn.nook.cloud.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.provider.contract.AnnotationsContract;

import com.bn.nook.model.product.ProductUtils;

import entitlement.ProductUris;
import entitlement.ShelfContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's data provider: what the device changes goes out once through the sync's URIs and an
 * acknowledged delete leaves nothing; a database an older version left is brought up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaVexProviderTest {

    private static int count(ContentResolver resolver, Uri uri, String name) {
        try (Cursor c = resolver.query(uri, null, "shelf_name=?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aShelfMadeHereGoesOutOnceAndItsAcknowledgedDeleteRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ProductUtils.addBookToShelf(app, "9780000000201", null, "Sync shelf");
        Uri shelves = ProductUris.buildUri("shelf");

        // The next sync sends the new shelf as an add, again until the cloud acknowledges it.
        assertEquals(1, count(resolver, ShelfContract.ADDED_URI, "Sync shelf"));
        assertEquals(1, count(resolver, ShelfContract.ADDED_URI, "Sync shelf"));
        String luid;
        try (Cursor c = resolver.query(shelves, new String[]{"luid"}, "shelf_name=?", new String[]{"Sync shelf"}, null)) {
            assertTrue(c.moveToFirst());
            luid = c.getString(0);
        }
        ContentValues ack = new ContentValues();
        assertEquals(1, resolver.update(ShelfContract.CONTENT_URI, ack, "luid=?", new String[]{luid}));
        assertEquals(0, count(resolver, ShelfContract.ADDED_URI, "Sync shelf"));

        // Deleted here, the synced shelf waits for the sync, hidden from the app, and goes out once.
        assertEquals(1, resolver.delete(ShelfContract.MODIFIED_URI, "shelf_name=?", new String[]{"Sync shelf"}));
        assertEquals(0, count(resolver, ShelfContract.MODIFIED_URI, "Sync shelf"));
        assertEquals(1, count(resolver, ShelfContract.DELETED_URI, "Sync shelf"));
        assertEquals(1, resolver.delete(ShelfContract.CONTENT_URI, "luid=?", new String[]{luid}));
        assertEquals(0, count(resolver, shelves, "Sync shelf"));

        // A shelf made and deleted before any sync leaves nothing to send.
        ProductUtils.addBookToShelf(app, "9780000000202", null, "Short-lived shelf");
        resolver.delete(ShelfContract.MODIFIED_URI, "shelf_name=?", new String[]{"Short-lived shelf"});
        assertEquals(0, count(resolver, shelves, "Short-lived shelf"));
    }

    @Test
    public void anAnnotationIsReadBackThroughItsOwnUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues note = new ContentValues();
        note.put("ean", "9780000000401");
        note.put("note", "A note");
        Uri item = resolver.insert(AnnotationsContract.clientUri, note);
        try (Cursor c = resolver.query(item, new String[]{"note"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("A note", c.getString(0));
        }
    }

    @Test
    public void anOlderDatabaseIsUpgradedAndKeepsItsLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // (once the app's start threads, which open the database, are done with it)
        ((com.bn.nook.app.TestNookApplication) app).awaitStartThreads();
        // The provider's database helper outlives an app: start this app's from an older file.
        Class<?> helperClass = Class.forName("com.bn.nook.cloud.provider.PeldaVexProvider$DatabaseHelper");
        SQLiteOpenHelper shared = ReflectionHelpers.getStaticField(helperClass, "mInstance");
        if (shared != null) {
            shared.close();
        }
        ReflectionHelpers.setStaticField(helperClass, "mInstance", null);
        File file = app.getDatabasePath(PeldaVexProvider.DB_NAME);
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : PeldaVexProvider.buildSchema(true, 552).createStatements()) {
            old.execSQL(statement);
        }
        // The schema builder also gives what came after 552: the docs trigger (555), annotations (557).
        old.execSQL("DROP TRIGGER IF EXISTS delete_entitlements_of_docs_by_ean");
        old.execSQL("DROP TABLE IF EXISTS annotations");
        ContentValues book = new ContentValues();
        book.put("ean", "9780000000301");
        book.put("luid", "301");
        book.put("title", "Kept");
        book.put("product_type", 1);
        book.put("productSubTypeCode", "B7");
        book.put("format_code", "KA");
        book.put("mainAuthorLastName", "Author");
        book.put("publisher", "Publisher");
        book.put("date_published", 0L);
        book.put("date_added", 0L);
        book.put("locker_delivery_id", 0L);
        old.insertOrThrow("products", null, book);
        old.setVersion(552);
        old.close();

        Robolectric.buildContentProvider(PeldaVexProvider.class).create();
        try (Cursor c = app.getContentResolver().query(ProductUris.PRODUCTS_URI,
                new String[]{"title", "category_hint", "mediaDrmId", "downloadProgress"}, "ean=?",
                new String[]{"9780000000301"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Kept", c.getString(0));
            // A quick read gets its category on the way (555); later columns stand with defaults.
            assertEquals(4, c.getInt(1));
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        try (Cursor c = app.getContentResolver().query(ProductUris.buildUri("library_items"), new String[]{"title"},
                "ean=?", new String[]{"9780000000301"}, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
