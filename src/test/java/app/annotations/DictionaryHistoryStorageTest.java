/*
 * Tests the lookup history in two ways: through DictionaryHistoryStorage directly, and through a
 * lookup in DictionaryLookupStorage against a small dictionary database built for the test. Each
 * test starts with a profile row written by the @Before method, and every history query is made
 * for the same book EAN.
 */
package app.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.annotations2.BookFiles;
import app.entitlements.ProfileUris;
import com.bn.nook.app.NookApplication;
import com.bn.nook.dictionary.LookupEntry;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dictionary lookup history: what a lookup adds to it and what its removal takes away. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryHistoryStorageTest {

    private static final String EAN = "9780000000001";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so that the storages find a profile in the provider.
     */
    @Before
    public void aProfileIsSignedIn() {
        ContentValues profile = new ContentValues();
        profile.put("profileId", 1);
        profile.put("type", 1);
        profile.put("userid", 0);
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, profile);
    }

    @Test
    public void anAddedLookupIsInTheHistoryUntilItIsRemoved() {
        DictionaryHistoryStorage store = new DictionaryHistoryStorage(app);
        LookupEntry entry = new LookupEntry(EAN, "A Book", "start", "end", "apple", "an apple a day", 4, 1, 100L);

        store.addLookup("dict", entry);
        assertEquals(1, store.getLookupHistory(EAN).size());
        // The looked-up word, apple, is what the history entry returns from getPronunciation.
        assertEquals("apple", store.getLookupHistory(EAN).get(0).getPronunciation());

        store.removeLookup(EAN, entry);
        assertEquals(0, store.getLookupHistory(EAN).size());
    }

    @Test
    public void aWordFoundInTheDictionaryIsRecordedInTheHistory() throws Exception {
        // The folder must exist before openOrCreateDatabase can create the dictionary file inside
        // it.
        BookFiles.getDatabaseFile("dict").getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(BookFiles.getDatabaseFile("dict"), null)) {
            db.execSQL("CREATE TABLE efigs_words (_id INTEGER PRIMARY KEY, term TEXT, definition BLOB)");
            db.execSQL("CREATE TABLE efigs_inflections (_id INTEGER PRIMARY KEY, inflected TEXT, root TEXT)");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Definitions are stored gzip-compressed, so the word's text is compressed into the
            // blob column. The inflections table stays empty.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write("a fruit".getBytes());
            }
            db.execSQL("INSERT INTO efigs_words (term, definition) VALUES (?, ?)", new Object[]{"apple", bytes.toByteArray()});
        }
        DictionaryLookupStorage dictionary = new DictionaryLookupStorage(app, NookApplication.getNookCoreContext(app));
        dictionary.addWord("dict");

        // The entry carries only the book, the word and a time. Formatting it must find apple and,
        // as the last line checks, record the lookup in the history.
        assertNotNull(dictionary.formatEntry(new LookupEntry(EAN, null, null, null, "apple", null, 0, 0, 100L)));

        assertEquals("apple", new DictionaryHistoryStorage(app).getLookupHistory(EAN).get(0).getPronunciation());
    }
}
