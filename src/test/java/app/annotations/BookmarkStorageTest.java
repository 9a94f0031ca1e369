/*
 * Drives BookmarkStorage against the bookmarks provider under Robolectric, checking results
 * through the storage's own calls and by querying the provider's uris directly. Rows for another
 * book or another profile are written alongside, to show that each call touches only the current
 * profile's bookmarks for the given book. The sync uris are queried to see which changes are
 * waiting to be sent.
 */
package app.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import app.entitlements.ProfileManager;
import app.provider.contract.BookmarksContract;
import nook.data.ChapterStore;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's bookmarks in the bookmarks provider: added, listed, moved, deleted, and handed to sync. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStorageTest {

    private static final String EAN = "9780000000001";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the rows the uri holds for the test book only.
     */
    private int count(android.net.Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, "ean=?", new String[]{EAN}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void bookmarksAreAddedListedMovedAndDeleted() {
        BookmarkStorage store = new BookmarkStorage(app);
        store.updateChapter(EAN, "pos-a", "first words", "4", 1, 2, "model");
        store.updateChapter(EAN, "pos-b", "later words", "7", 1, 2, "model");
        // A bookmark in another book, so the count below and the later clearing must leave it out.
        store.updateChapter("9780000000002", "pos-c", "other book", "1", 1, 2, "model");
        assertEquals(2, store.getChapters(EAN).size());

        // Moves the bookmark at pos-b to pos-b2. Its title stays the same and its href becomes 8,
        // as the asserts check.
        store.insertChapter(EAN, "pos-b", "pos-b2", "8", 3, "model");
        store.deleteChapter(EAN, "pos-a");
        List<ChapterStore.Chapter> left = store.getChapters(EAN);
        assertEquals(1, left.size());
        assertEquals("pos-b2", left.get(0).getPosition());
        assertEquals("later words", left.get(0).getTitle());
        assertEquals("8", left.get(0).getHref());

        // After saving with pos-b2 listed, the test book's list is empty while the other book's
        // bookmark remains.
        store.saveChapters(EAN, Collections.singletonList("pos-b2"));
        assertTrue(store.getChapters(EAN).isEmpty());
        assertEquals(1, store.getChapters("9780000000002").size());
    }

    @Test
    public void movingABookmarkLeavesAnotherProfilesBookmarkAtTheSameOffset() {
        // One more than the current profile id, so the row written below belongs to a different
        // profile.
        long otherProfile = ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId() + 1;
        ContentValues other = new ContentValues();
        other.put("ean", EAN);
        other.put("offsetrmsdk", "pos-a");
        other.put("profileId", otherProfile);
        app.getContentResolver().insert(BookmarksContract.clientUri, other);
        BookmarkStorage store = new BookmarkStorage(app);
        store.updateChapter(EAN, "pos-a", "words", "4", 1, 2, "model");

        store.insertChapter(EAN, "pos-a", "pos-b", "5", 3, "model");

        assertEquals("pos-b", store.getChapters(EAN).get(0).getPosition());
        try (Cursor cursor = app.getContentResolver().query(BookmarksContract.clientUri, new String[]{"offsetrmsdk"},
                "ean=? AND profileId=?", new String[]{EAN, String.valueOf(otherProfile)}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("pos-a", cursor.getString(0));
        }
    }

    @Test
    public void aDeletedSyncedBookmarkWaitsForSyncAndAnUnsyncedOneLeavesNothingToSend() {
        ContentValues synced = new ContentValues();
        synced.put("ean", EAN);
        synced.put("offsetrmsdk", "pos-synced");
        synced.put("luid", "41");
        synced.put("profileId", ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId());
        // Written through the sync-in uri with a luid, this row stands for a bookmark that is
        // already synced. Only the local bookmark added next counts as an add to send.
        app.getContentResolver().insert(BookmarksContract.syncInUri, synced);
        BookmarkStorage store = new BookmarkStorage(app);
        store.updateChapter(EAN, "pos-local", "local", "2", 1, 2, "model");
        assertEquals(1, count(BookmarksContract.syncOutAddsUri));

        // After this call, both of the book's bookmarks are gone from the list. The local one,
        // never sent, leaves no add behind, while the synced one becomes one delete to send.
        store.deleteChapter(EAN, "");
        assertTrue(store.getChapters(EAN).isEmpty());
        assertEquals(0, count(BookmarksContract.syncOutAddsUri));
        assertEquals(1, count(BookmarksContract.syncOutDeletesUri));
    }
}
