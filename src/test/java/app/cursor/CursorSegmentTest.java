/*
 * Checks the cursor row views in two ways: reorder shows a wrapped cursor's rows through a
 * position map, and create lines rows up with a list of keys read from a named column. Each test
 * builds its source with rows and walks the view with the usual Cursor moves.
 */
package app.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Library cursors are sorted and joined through row views over another cursor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CursorSegmentTest {

    /**
     * Builds a MatrixCursor with the single column "ean" and one row per argument, in argument
     * order; with no arguments the cursor is empty.
     */
    private static MatrixCursor rows(String... eans) {
        MatrixCursor c = new MatrixCursor(new String[]{"ean"});
        for (String ean : eans) {
            c.addRow(new Object[]{ean});
        }
        return c;
    }

    @Test
    public void reorderShowsTheRowsInTheGivenOrder() {
        // The map {2, 0, 1} says view row 0 shows source row 2, row 1 shows source row 0 and row 2
        // shows source row 1, so the rows read "c", "a", "b".
        Cursor sorted = CursorSegment.reorder(rows("a", "b", "c"), new int[]{2, 0, 1});
        StringBuilder seen = new StringBuilder();
        while (sorted.moveToNext()) {
            seen.append(sorted.getString(0));
        }
        assertEquals("cab", seen.toString());
        // After the walk the view stands past its last row, and position 3 equals its count of 3,
        // so moving there fails.
        assertTrue(sorted.isAfterLast());
        assertFalse(sorted.moveToPosition(3));
    }

    @Test
    public void joinLinesRowsUpByKeyAndMarksMissingOnes() {
        // Keys "y", "z", "x" against source rows "x" (0) and "y" (1): view row 0 maps to source 1,
        // row 1 finds no "z" and maps to -1, and row 2 maps to source 0.
        CursorSegment joined = CursorSegment.create(rows("x", "y"), "ean", Arrays.asList("y", "z", "x"));
        assertTrue(joined.isMatched());
        assertEquals(3, joined.getCount());
        joined.moveToFirst();
        assertEquals(1, joined.getWrappedPosition());
        assertEquals("y", joined.getString(0));
        assertTrue(joined.moveToNext());
        assertEquals(-1, joined.getWrappedPosition());
        joined.moveToNext();
        assertEquals("x", joined.getString(0));

        // No key is found in the source, so the segment reports itself unmatched.
        assertFalse(CursorSegment.create(rows("x"), "ean", Arrays.asList("q")).isMatched());
    }
}
