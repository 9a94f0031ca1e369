/*
 * Follows a note from the reader's note screen to the highlights screen, using the app's content
 * providers and activities under Robolectric. The first test inserts a library product and an
 * entitlement for the current profile, opens the note editor through ReaderHelper with an
 * annotation and saves a note. It then starts the highlights entry activity and follows the intent
 * it starts to the highlights screen. There it finds the book's row, clicks it and waits for the
 * book fragment's list to show the note. Loading is asynchronous, so each step waits with idle.
 * The second test recreates the screen and checks that the list view is found again.
 */
package app.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.nook.reader.ui.highlight.AddEditNoteActivity;
import com.bn.nook.reader.util.ReaderHelper;
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity;

import app.entitlements.ProfileManager;
import com.peldavex.entity.ProductDTOKey;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import reader.annotation.Annotation2;
import reader.theme.DebugFlags;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Highlights and notes: a note made in the reader's note screen puts its book on the highlights
 * screen as the app opens it; the book's row opens its own list, showing the note.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsPerBookTest {

    /**
     * The book's key, used for the product row, the entitlement and the note, and to find the
     * book's row in the list.
     */
    private static final String EAN = "9780000000001";

    /**
     * Polls every 25 ms for up to 30 s, draining the main looper each time so that posted work and
     * load results are delivered. The test fails if the condition is still false when time runs
     * out.
     */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that is already true returns
        // at once.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aBooksRowOpensItsHighlightsAndNotes() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues book = new ContentValues();
        book.put("ean", EAN);
        book.put("title", "A Book");
        book.put("product_type", 1);
        book.put("mainAuthorLastName", "Author");
        book.put("publisher", "Publisher");
        book.put("date_published", 0L);
        book.put("date_added", 0L);
        book.put("locker_delivery_id", 0L);
        book.put("locker_status", 1);
        // insert returns a uri for the new row; the assertion fails if it returns null.
        assertNotNull(reader.getContentResolver().insert(ProductUris.LOCKER_PRODUCTS_URI, book));
        ContentValues entitlement = new ContentValues();
        // The entitlement is tied to the profile that the same resolver reports as current, so the
        // book belongs to that profile.
        entitlement.put("profileId", ProfileManager.getCurrentProfileInfo2(reader.getContentResolver()).getProfileId());
        entitlement.put("ean", EAN);
        entitlement.put("product_type", 1);
        assertNotNull(reader.getContentResolver().insert(ClientEntitlementUris.CLIENT_URI, entitlement));
        // The reader's highlight menu opens the note screen for a highlight; the note is saved there.
        ReaderHelper.openNoteEditor(reader, EAN, DebugFlags.BookType.LOCKER_BOOK.ordinal(), new Annotation2("pos-4",
                "pos-4-end", null, "the marked words", "12", 1000L, 2000L, false, true, "0xA6E0A4", 0, 0L, "model", 0L));
        AddEditNoteActivity note = Robolectric.buildActivity(AddEditNoteActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) note.findViewById(app.resources3.ResourceIds.add_note_edit_text)).setText("my note");
        // clickMenuItem returns true only when the save item is found and handled.
        assertTrue(shadowOf(note).clickMenuItem(app.resources3.ResourceIds.action_save_note));

        // Highlights & Notes, as its entry point redirects to it.
        Activity entry = Robolectric.buildActivity(com.lorvoro.app.highlightsnotes.HighlightsAndNotesActivity.class).setup().get();
        // The entry activity starts another activity; that intent is reused to build the
        // highlights screen with its extras.
        Intent opened = shadowOf(entry).getNextStartedActivity();
        HighlightsAndNotesActivity activity = Robolectric.buildActivity(HighlightsAndNotesActivity.class, opened).setup().get();
        ListView books = activity.findViewById(android.R.id.list);
        // The library's books are listed (the data provider outlives a test): this book's row shows once loaded.
        int[] position = {-1};
        idle(() -> {
            // Scans the whole adapter on each poll, since books left by earlier tests may be
            // listed too; the last match wins.
            for (int i = 0; i < books.getAdapter().getCount(); i++) {
                if (books.getAdapter().getItem(i) instanceof ProductDTOKey
                        && EAN.equals(((ProductDTOKey) books.getAdapter().getItem(i)).getEan())) {
                    position[0] = i;
                }
            }
            // Ready only when the row is found and its view is visible, so the title check below
            // reads a filled row.
            return position[0] >= 0 && books.getAdapter().getView(position[0], null, books).getVisibility() == View.VISIBLE;
        });
        View row = books.getAdapter().getView(position[0], null, books);
        assertEquals("A Book", ((TextView) row.findViewById(ViewIds.title)).getText().toString());

        row.performClick();
        // The click adds a fragment tagged "book"; this waits until the fragment exists and has
        // made its view.
        idle(() -> activity.getSupportFragmentManager().findFragmentByTag("book") != null
                && activity.getSupportFragmentManager().findFragmentByTag("book").getView() != null);
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("book").getView().findViewById(android.R.id.list);
        // Exactly one entry is expected: the highlight with the saved note.
        idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View entryRow = list.getAdapter().getView(0, null, list);
        assertEquals("my note", ((TextView) entryRow.findViewById(ViewIds.hl_cnp_note_item_note_content)).getText().toString());
    }

    @Test
    public void theScreenComesBackWhenItIsRecreated() {
        // A rotation recreates the screen: the restored list finds its container again.
        HighlightsAndNotesActivity activity = Robolectric.buildActivity(HighlightsAndNotesActivity.class).setup().recreate().get();
        assertNotNull(activity.findViewById(android.R.id.list));
    }
}
