/*
 * Exercises the reader's dictionary lookup with Robolectric. downloadDictionary builds a small
 * SQLite dictionary holding the words ran and run plus an inflection from ran to run, adds its
 * library product, and announces the finished download by broadcast so the app's lookup manager
 * takes it up. Tests inflate the mini lookup view or start the history, word-list and
 * full-definition activities, then read the HTML each WebView last loaded through shown, which
 * polls the main looper until data arrives. History tests seed the lookup history provider
 * directly for the current profile, and teardown deletes all dictionary databases so every test
 * starts without one.
 */
package com.bn.nook.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.annotations2.BookFiles;
import app.entitlements.ProfileManager;
import app.resources3.ResourceIds;
import static app.resources4.ViewIds.detail_container;
import static app.resources4.ViewIds.dl_book_cover_view;
import static app.resources4.ViewIds.words_list_fragment;
import com.bn.nook.reader.lib.cnp.ui.CNPLookupWordsTabView;
import com.bn.nook.reader.util.LookupHistoryActivity;
import com.lorvoro.app.dictionarylookup.LookupWordListActivity;
import com.lorvoro.lib.library.LibraryManageTest;
import model.LookupWord;
import nook.data.DictionaryLookupHistoryContract;
import app.reader.ReadingProgress;
import reader.theme.DebugFlags;
import com.bn.nook.reader.lib.util.ReaderApplication;
import app.resources2.ViewIds;
import app.resources3.LayoutRes2;
import entitlement.ProductUris;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The dictionary lookup of a word selected in the reader: its small lookup view and the full definition screen. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryLookupTest {

    /**
     * The dictionary's EAN, which names both its database file through BookFiles and its library
     * product.
     */
    private static final String DICTIONARY = "9780000000444";
    /**
     * The book the lookups and the history rows belong to; it is not a dictionary.
     */
    private static final String BOOK = "9780000000017";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Definitions are stored gzip-compressed in the definition BLOB, so text only shows in a
     * lookup if the app inflates them.
     */
    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray so the gzip trailer is written; the try
        // block does that.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A dictionary as its download leaves it: the library's product and its database file. */
    private void downloadDictionary() throws IOException {
        // The app's lookup manager is up long before a download ends.
        ReaderApplication.getCoreContext().getLookupManager();
        // The file goes where BookFiles places this EAN's database, and its parent directory may
        // not exist yet.
        File file = BookFiles.getDatabaseFile(DICTIONARY);
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // Three tables: words with compressed definitions, inflections mapping a form to its
            // root, and a metadata table left empty.
            db.execSQL("CREATE TABLE efigs_words (_id INTEGER PRIMARY KEY, term TEXT, definition BLOB)");
            db.execSQL("CREATE TABLE efigs_inflections (_id INTEGER PRIMARY KEY, inflected TEXT, root TEXT)");
            db.execSQL("CREATE TABLE nook_metadata (css TEXT, term TEXT)");
            db.execSQL("INSERT INTO efigs_words (term, definition) VALUES (?, ?)", new Object[]{"ran", gzip("past of run")});
            db.execSQL("INSERT INTO efigs_words (term, definition) VALUES (?, ?)",
                    new Object[]{"run", gzip("to move fast, see <a href=\"dictionary://sprint\">sprint</a>")});
            db.execSQL("INSERT INTO efigs_inflections (inflected, root) VALUES ('ran', 'run')");
        }
        ContentValues product = new ContentValues();
        product.put("ean", DICTIONARY);
        product.put("title", "A Dictionary");
        product.put("product_type", 1);
        product.put("dc_item_type", "DICT");
        product.put("luid", "7");
        product.put("mainAuthorLastName", "Editors");
        product.put("publisher", "A Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        // The product must be in the library before the broadcast, which carries only the EAN and
        // the media type.
        assertNotNull(app.getContentResolver().insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        // As the download service announces a finished dictionary.
        app.sendBroadcast(new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED").setPackage(app.getPackageName())
                .putExtra("com.bn.nook.download.downloaded_ean", DICTIONARY)
                .putExtra("com.bn.nook.download.req_media_type", "DICT"));
        // Runs the broadcast's receivers, which are delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(WebView view) throws InterruptedException {
        ShadowWebView shadow = shadowOf(view);
        // Polls for up to 30 seconds, sleeping 25 ms and running the main looper each turn,
        // because the HTML is loaded only after the lookup's background work; if nothing arrives
        // in time, the following dereference fails the test.
        for (long end = System.currentTimeMillis() + 30000; shadow.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    @After
    public void removeDictionaries() {
        // A dictionary left from one test would change the next, above all the test that expects
        // none.
        BookFiles.deleteDatabases();
    }

    @Test
    public void aDownloadedDictionaryGivesAWordItsOwnAndItsRootsDefinition() throws Exception {
        downloadDictionary();
        // A plain activity is enough to host the inflated lookup view.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // As the reader shows the lookup of the word selected on its page.
        MiniLookupView view = (MiniLookupView) reader.getLayoutInflater().inflate(LayoutRes2.mini_lookup_view, null);
        // The selected text has surrounding spaces and a capital letter, yet it must still match
        // the stored ran.
        view.performLookup(new LookupEntry(BOOK, "Tale", "s", "e", " Ran ", "they ran home", 3, 1, 1000L));

        String html = shown(view.findViewById(ViewIds.mini_lookup_textview));
        // Both ran's own definition and its root run's, reached through efigs_inflections, appear.
        assertTrue(html, html.contains("past of run") && html.contains("to move fast"));
        // Links into the dictionary itself are dropped; their words stay.
        assertFalse(html, html.contains("dictionary://"));
        assertTrue(html, html.contains("sprint"));
    }

    @Test
    public void theLookupIsHeadedByTheDictionarysName() throws Exception {
        downloadDictionary();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        MiniLookupView view = (MiniLookupView) reader.getLayoutInflater().inflate(LayoutRes2.mini_lookup_view, null);
        view.performLookup(LookupEntry.createWithTerm("ran"));

        // Waiting for the definition first means the lookup has run, so the name field has been
        // filled.
        shown(view.findViewById(ViewIds.mini_lookup_textview));
        // The header shows the library product's title.
        assertEquals("A Dictionary", view.<TextView>findViewById(ViewIds.mini_dictionary_name).getText().toString());
    }

    @Test
    public void withNoDictionaryTheLookupOffersToDownloadOneAndOtherWaysToLookTheWordUp() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        MiniLookupView view = (MiniLookupView) reader.getLayoutInflater().inflate(LayoutRes2.mini_lookup_view, null);
        view.performLookup(LookupEntry.createWithTerm("ran"));

        String html = shown(view.findViewById(ViewIds.mini_lookup_textview));
        // With no dictionary installed, the main view carries the download offer and a dictaction
        // link for wikipedia.
        assertTrue(html, html.contains(LookupHtmlFactory.DOWNLOAD_DICT) && html.contains("dictaction://wikipedia"));
        // The other ways to look it up are offered only beside a dictionary.
        assertNull(shadowOf((WebView) view.findViewById(ViewIds.other_lookup_textview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theLookupHistoryListsTheBooksWordsByPageShowsAllInTheWordListAndClears() throws Exception {
        // With a dictionary installed and the book in the library.
        downloadDictionary();
        // The book's library row is what lets the word list show its cover.
        LibraryManageTest.addBook(app.getContentResolver(), BOOK, "Tale");
        // Two words looked up in the book, as the dictionary history holds them.
        long profile = ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId();
        // Two words, storm on page 7 and ran on page 3, inserted in that order.
        for (String[] word : new String[][]{{"storm", "7"}, {"ran", "3"}}) {
            ContentValues row = new ContentValues();
            row.put("ean", BOOK);
            row.put("book_title", "Tale");
            row.put("lookupword", word[0]);
            row.put("pagenumber", Integer.parseInt(word[1]));
            row.put("profileId", profile);
            row.put("lastupdated", 1000L);
            // Each row carries the current profile's id, so the history treats it as this
            // profile's word.
            app.getContentResolver().insert(DictionaryLookupHistoryContract.CONTENT_URI, row);
        }
        // As the reader's lookup action opens the history: the words the reader lists, by page.
        ArrayList<LookupWord> words = new ArrayList<>(List.of(new LookupWord(0, "storm", "7", 7, "", ""),
                new LookupWord(1, "ran", "3", 3, "", "")));
        // The words and the book's EAN go in as the reader hands them over.
        Intent open = new Intent(app, LookupHistoryActivity.class).putParcelableArrayListExtra("lookup_words_list", words)
                .putExtra("current_lookup_words_product_id", BOOK);
        LookupHistoryActivity history = Robolectric.buildActivity(LookupHistoryActivity.class, open).setup().get();
        CNPLookupWordsTabView tab = history.findViewById(ResourceIds.cnp_lookupwords);
        assertEquals(2, tab.getLookupWordsListAdapter().getCount());
        // The list is ordered by page, so ran on page 3 comes before storm on page 7 although it
        // was passed second.
        assertEquals("ran", ((LookupWord) tab.getLookupWordsListAdapter().getItem(0)).getWord());

        // Show all opens the word list of every looked-up word, which shows the first one's definition.
        assertTrue(shadowOf(history).clickMenuItem(ResourceIds.action_lookup_show_all));
        // Show all starts another activity; its target is checked by resolving the captured intent
        // through the package manager.
        Intent all = shadowOf(history).getNextStartedActivity();
        assertEquals(LookupWordListActivity.class.getName(),
                app.getPackageManager().resolveActivity(all, 0).activityInfo.name);
        // Building the word list from the captured intent runs it as the started activity would
        // run.
        LookupWordListActivity list = Robolectric.buildActivity(LookupWordListActivity.class, all).setup().get();
        assertEquals(2, list.getSupportFragmentManager().findFragmentById(words_list_fragment)
                .getView().<android.widget.ListView>findViewById(android.R.id.list).getAdapter().getCount());
        // and the first word's details show the book's cover
        assertEquals(android.view.View.VISIBLE, list.getSupportFragmentManager().findFragmentById(detail_container)
                .getView().findViewById(dl_book_cover_view).getVisibility());

        // Clear all, confirmed, empties the book's history.
        assertTrue(shadowOf(history).clickMenuItem(ResourceIds.action_lookup_clear_all));
        ((com.lorvoro.view.NookAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming posts work to the main looper; idling it lets the deletion land before the
        // query.
        shadowOf(Looper.getMainLooper()).idle();
        try (android.database.Cursor c = app.getContentResolver().query(DictionaryLookupHistoryContract.CONTENT_URI,
                null, "ean=?", new String[]{BOOK}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void theLookupHistoryHandedAnotherBooksWordsClearsThatBooksHistory() throws Exception {
        long profile = ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId();
        String other = "9780000000024";
        // The same word is stored for two books, so the clear can be checked to touch one book
        // only.
        for (String ean : new String[]{BOOK, other}) {
            ContentValues row = new ContentValues();
            row.put("ean", ean);
            row.put("book_title", "Tale");
            row.put("lookupword", "storm");
            row.put("pagenumber", 7);
            row.put("profileId", profile);
            row.put("lastupdated", 1000L);
            app.getContentResolver().insert(DictionaryLookupHistoryContract.CONTENT_URI, row);
        }
        ArrayList<LookupWord> words = new ArrayList<>(List.of(new LookupWord(0, "storm", "7", 7, "", "")));
        org.robolectric.android.controller.ActivityController<LookupHistoryActivity> controller = Robolectric.buildActivity(
                LookupHistoryActivity.class, new Intent(app, LookupHistoryActivity.class)
                        .putParcelableArrayListExtra("lookup_words_list", words)
                        .putExtra("current_lookup_words_product_id", BOOK)).setup();
        // The open history is handed the other book's words, as the reader of that book opens it.
        controller.newIntent(new Intent(app, LookupHistoryActivity.class).putParcelableArrayListExtra("lookup_words_list", words)
                .putExtra("current_lookup_words_product_id", other));

        // Clear all acts on the book from the latest intent, not the one the activity was created
        // with.
        assertTrue(shadowOf(controller.get()).clickMenuItem(ResourceIds.action_lookup_clear_all));
        ((com.lorvoro.view.NookAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected counts per book: none left for the other book, BOOK's one row kept.
        for (String[] left : new String[][]{{other, "0"}, {BOOK, "1"}}) {
            try (android.database.Cursor c = app.getContentResolver().query(DictionaryLookupHistoryContract.CONTENT_URI,
                    null, "ean=?", new String[]{left[0]}, null)) {
                assertEquals(left[0], Integer.parseInt(left[1]), c.getCount());
            }
        }
    }

    @Test
    public void theFullDefinitionOpensOnTheWordTheReaderHandsIt() throws Exception {
        downloadDictionary();
        // ReadingProgress is a shared instance, so its current book and type are saved here and
        // restored in the finally block.
        ReadingProgress book = ReadingProgress.getInstance();
        String ean = book.getEan();
        DebugFlags.BookType type = book.getBookType();
        // The current book is set before the full definition screen opens.
        book.setBookIdAndType(BOOK, DebugFlags.BookType.LOCKER_BOOK);
        try {
            // As the reader's page view opens it for the word selected on page 3.
            Intent open = new Intent(app, LookupFullDefinitionActivity.class).putExtra("extra_lookup_word", "ran")
                    .putExtra("extra_current_page", 3);
            // Opened for ran on page 3, as the reader's page view opens it.
            LookupFullDefinitionActivity screen = Robolectric.buildActivity(LookupFullDefinitionActivity.class, open).setup().get();
            WebView page = screen.findViewById(ViewIds.lookup_webview);
            String html = shown(page);
            assertTrue(html, html.contains("past of run") && html.contains("to move fast"));

            // Another word typed in the screen's search bar is looked up in its place.
            assertTrue(shadowOf(screen).clickMenuItem(ViewIds.action_lookup));
            // The search field sits in the action bar's custom view, shown once the lookup menu
            // item is clicked.
            EditText field = screen.getSupportActionBar().getCustomView().findViewById(ViewIds.lookup_edit_field);
            field.setText("run");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The new search reloads the same WebView, so the last data must now hold run's
            // definition and no longer ran's.
            html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("to move fast") && !html.contains("past of run"));
        } finally {
            // Restores the shared reading state for later tests.
            book.setBookIdAndType(ean, type);
        }
    }
}
