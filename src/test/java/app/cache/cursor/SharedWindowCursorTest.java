/*
 * Wraps an in-memory SQLite query in CachedRootCursor and SharedWindowCursor, then reads it with a
 * plain moveToNext loop, expecting all three rows in order.
 */
package app.cache.cursor;

import static org.junit.Assert.assertEquals;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cached query's cursor, read as any cursor is read. */
@RunWith(RobolectricTestRunner.class)
public class SharedWindowCursorTest {

    @Test
    public void theUsualMoveToNextLoopReadsEveryRow() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (name TEXT)");
        db.execSQL("INSERT INTO t VALUES ('a'), ('b'), ('c')");
        Cursor rows = db.rawQuery("SELECT name FROM t ORDER BY name", null);
        // Asks for the count before wrapping, so the SQLite cursor has already run its query.
        rows.getCount();
        Cursor cursor = new SharedWindowCursor(new CachedRootCursor((CrossProcessCursor) rows));

        List<String> names = new ArrayList<>();
        // The loop starts from before the first row, so the first moveToNext must land on a.
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }

        assertEquals(Arrays.asList("a", "b", "c"), names);
        cursor.close();
        db.close();
    }
}
