package app.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity;

import entitlement.ProductUris;
import nook.data.AnnotationsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Highlights and notes: a book picked on the highlights screen opens its own list, read from the
 * annotations store for the current profile, showing each highlight's note.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsPerBookTest {

    @Test
    public void aBooksHighlightsAndNotesAreListed() {
        HighlightsAndNotesActivity activity = Robolectric.buildActivity(HighlightsAndNotesActivity.class).setup().get();
        ContentValues book = new ContentValues();
        book.put("ean", "9780000000001");
        book.put("title", "A Book");
        book.put("product_type", 1);
        book.put("luid", "1");
        book.put("mainAuthorLastName", "Author");
        book.put("publisher", "Publisher");
        book.put("date_published", 0L);
        book.put("date_added", 0L);
        book.put("locker_delivery_id", 0L);
        assertNotNull(activity.getContentResolver().insert(ProductUris.LOCKER_PRODUCTS_URI, book));
        ContentValues note = new ContentValues();
        note.put("ean", "9780000000001");
        note.put("profileId", 0L);
        note.put("highlighttext", "the marked words");
        note.put("note", "my note");
        note.put("hasNote", 1);
        note.put("ishighlighted", 1);
        note.put("pagenumber", "12");
        note.put("startlocation", "s");
        note.put("enlocation", "e");
        note.put("color", "#A6E0A4");
        assertNotNull(activity.getContentResolver().insert(AnnotationsContract.CLIENT_URI, note));
        ProductModel product = ProductUtils.getProductByEan(activity, "9780000000001");
        assertNotNull(product);

        activity.onProductSelected(product);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.getSupportFragmentManager().findFragmentByTag("book").getView().findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("my note", ((TextView) row.findViewById(ViewIds.hl_cnp_note_item_note_content)).getText().toString());
    }
}
