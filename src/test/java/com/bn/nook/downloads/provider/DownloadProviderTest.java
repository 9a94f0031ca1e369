/*
 * Tests that drive DownloadProvider through the application's ContentResolver under Robolectric.
 * Each test registers the provider under its authority before any query. One test inserts a
 * download, reads it back as a DownloadInfo through the status-190 query, then updates its status
 * to 200 so the query finds nothing. The other test inserts a cell-network consent row for one
 * EAN, counts the rows per EAN, and deletes that row.
 */
package com.bn.nook.downloads.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import downloads.DownloadsContract;

/** The download queue and the cell-network consent rows, as the download services use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadProviderTest {

  private Cursor pending(ContentResolver resolver) {
    // Rows with status 190; the first test asserts that a fresh insert is the one row found here.
    return resolver.query(DownloadsContract.allDownloadsUri, null, "status=?", new String[] {"190"}, null);
  }

  private int consents(ContentResolver resolver, String ean) {
    // count(*) returns one row even when nothing matches, so moveToFirst succeeds and an unknown
    // EAN reads as 0.
    try (Cursor cursor = resolver.query(DownloadsContract.userTriggerInfoUri, new String[] {"count(*) AS count"},
        "ean=?", new String[] {ean}, null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  @Test
  public void queuedDownloadWaitsUntilItsRowIsUpdated() {
    Robolectric.setupContentProvider(DownloadProvider.class, "com.lorvoro.app.lib.providers.downloads");
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues();
    values.put("uri", "http://127.0.0.1/book.epub");
    values.put("title", "9780000000001.epub");
    values.put("destination", 10);
    Uri row = resolver.insert(DownloadsContract.myDownloadsUri, values);

    DownloadInfo info;
    try (Cursor cursor = pending(resolver)) {
      assertTrue(cursor.moveToFirst());
      info = DownloadInfo.fromCursor(cursor);
      assertFalse(cursor.moveToNext());
    }
    // The id read from the cursor equals the last path segment of the Uri that insert returned.
    assertEquals(row.getLastPathSegment(), String.valueOf(info.mId));
    assertEquals("9780000000001.epub", info.mFileName);
    // The row was inserted with no size, and it reads back as -1.
    assertEquals(-1L, info.mTotalBytes);

    ContentValues done = new ContentValues();
    done.put("status", 200);
    // The status<200 clause matches the row once; if the row were already at 200, update would
    // return 0.
    assertEquals(1, resolver.update(info.downloadsUri(), done, "status<?", new String[] {"200"}));
    try (Cursor cursor = pending(resolver)) {
      assertEquals(0, cursor.getCount());
    }
  }

  @Test
  public void cellNetworkConsentIsCountedPerEan() {
    Robolectric.setupContentProvider(DownloadProvider.class, "com.lorvoro.app.lib.providers.downloads");
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues();
    values.put("ean", "9780000000001");
    values.put("allow_using_cell_net", true);
    resolver.insert(DownloadsContract.userTriggerInfoUri, values);

    assertEquals(1, consents(resolver, "9780000000001"));
    assertEquals(0, consents(resolver, "9780000000002"));
    // Deleting by the same EAN removes exactly the one inserted row.
    assertEquals(1, resolver.delete(DownloadsContract.userTriggerInfoUri, "ean=?", new String[] {"9780000000001"}));
  }
}
