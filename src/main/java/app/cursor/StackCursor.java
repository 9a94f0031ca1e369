/*
 * Groups the rows of a master cursor into stacks and returns a cursor with one row per stack plus
 * one row per unstacked row, each carrying three computed columns. createStackCursor scans the
 * master once and picks a stack key for each row. It records each stack's rows under the master
 * position of that stack's first row. It then builds a CursorSegment per stack and a top-level
 * StackCursor over the first rows, wrapped in a StackItemsCursor. At read time, getCurrentCursor
 * and getCurrentSelector look up the stack segment and selector by the wrapped position, so these
 * maps must stay keyed by master row positions.
 */
package app.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bn.nook.model.product.ProductCursor;
import com.lorvoro.library.common.dao.LibraryDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the rows of a cursor into stacks by the values of the given columns and exposes the
 * stack item count, the stack type and the stack selector as extra columns.
 */
public class StackCursor extends CursorSegment {
    /** Indicate whether a stack should be distinct or not. */
    public enum DistinctMode { DISTINCT, NOT_DISTINCT}

    /**
     * Index of the library_item_id column, resolved only for stack type 3; it is -1 for every
     * other type.
     */
    private final int libraryItemColumn;

    /**
     * Keyed by the master position of each stack's first row. A top-level row that is not a stack
     * has no entry, so getCurrentCursor returns null for it.
     */
    private final SparseArray<CursorSegment> cursors;

    /**
     * Holds the stack value without any appended author, keyed like cursors.
     */
    private final SparseArray<String> stackSelectors;

    private final int stackType;

    /**
     * Computed columns handed to StackItemsCursor; each one reads this cursor's current row when
     * asked.
     */
    public final StackItemsCursor.StackItem[] stackItems = {
        new StackItemsCursor.StackItem("stackItemCount") {
            @Override
            public int getColumnClass() {
                return Cursor.FIELD_TYPE_INTEGER;
            }

            @Override
            public int getIntValue() {
                return getItemCount();
            }

            @Override
            public String getStringValue() {
                return String.valueOf(getItemCount());
            }
        },
        new StackItemsCursor.StackItem("stackType") {
            @Override
            public int getColumnClass() {
                return Cursor.FIELD_TYPE_INTEGER;
            }

            @Override
            public int getIntValue() {
                return getStackType();
            }

            @Override
            public String getStringValue() {
                return String.valueOf(getStackType());
            }
        },
        new StackItemsCursor.StackItem("stackSelector") {
            @Override
            public int getColumnClass() {
                return Cursor.FIELD_TYPE_STRING;
            }

            @Override
            public String getStringValue() {
                return getCurrentSelector();
            }
        },
    };

    private StackCursor(Cursor cursor, int[] covers, int stackType, SparseArray<String> stackSelectors,
                        SparseArray<CursorSegment> stackViews) {
        super(cursor, covers);

        this.stackType = stackType;
        this.stackSelectors = stackSelectors;
        this.cursors = stackViews;

        // getColumnIndex yields -1 rather than throwing when the column is absent.
        if (stackType == 3) {
            int columnIndex = getColumnIndex(ProductCursor.ProductColumn.library_item_id.name());
            this.libraryItemColumn = columnIndex;
        } else {
            this.libraryItemColumn = -1;
        }
    }

    /**
     * Requires the group columns and the seriesId, seriesTitle, product_type, publisher and
     * downloadRestrictionCause columns; a missing one makes getColumnIndexOrThrow throw. The scan
     * moves the master's position, and every returned cursor reads from the same master.
     */
    public static Cursor createStackCursor(Cursor master, int stackType, DistinctMode distinct,
                        LibraryDao.SortOrder sortOrder, boolean ignoreAlphabet, String ... groupColumns) {

        // Determine column ids for groupColumns
        int[] indices = new int[groupColumns.length];
        for (int i = 0; i < groupColumns.length; i++) {
            indices[i] = master.getColumnIndexOrThrow(groupColumns[i]);
        }

        // Determine column ids for product_type, publisher, series_id and series_title

        int seriesIdIndex = master.getColumnIndexOrThrow("seriesId");
        int seriesTitleIndex = master.getColumnIndexOrThrow("seriesTitle");
        int productTypeIndex = master.getColumnIndexOrThrow("product_type");

        int publisherIndex = master.getColumnIndexOrThrow("publisher");

        // The downloadRestrictionCause column has to be present
        master.getColumnIndexOrThrow("downloadRestrictionCause");

        // cursorsMap finds a stack by its key. cursorViews holds the same lists keyed by first
        // position, values holds each stack's value, and allCursorsOrder lists the top-level rows
        // in first-appearance order.
        Map<String, ArrayList<Integer>> cursorsMap = new HashMap<String, ArrayList<Integer>>();
        SparseArray<ArrayList<Integer>> cursorViews = new SparseArray<ArrayList<Integer>>();
        SparseArray<String> values = new SparseArray<String>();
        ArrayList<Integer> allCursorsOrder = new ArrayList<Integer>();

        if (master.moveToFirst()) {
            do {
                String value = null;
                String optValue = null;
                String seriesTitle = master.getString(seriesTitleIndex);
                int productType = master.getInt(productTypeIndex);

                // Takes the first group column whose trimmed value is non-empty. A seriesId of
                // "0", or one whose title is null, "ePeriodical" or "NOOKapps", is skipped.
                // Example: with columns (seriesId, title), a row with seriesId "0" and title "Foo"
                // gets value "Foo".
                for (int gi = 0; gi < indices.length; gi++) {
                    int index = indices[gi];
                    String _value = master.getString(index);
                    if (_value == null || (_value = _value.trim()).equals("")) {
                        continue;
                    }
                    if (index == seriesIdIndex) {
                        if (_value.equals("0") || seriesTitle == null
                                        || seriesTitle.equals("ePeriodical")
                                        || seriesTitle.equals("NOOKapps")) {
                            continue;
                        }
                    }
                    // When sorting by author, stacks are grouped by author (or publisher) name
                    if (sortOrder == LibraryDao.SortOrder.AUTHOR) {
                        String authorOrPublisher = getAuthorOrPublisher(master, productType, publisherIndex);
                        if (ignoreAlphabet) {
                            // group by author or publisher rather than by alphabet
                            value = authorOrPublisher;
                            break;
                        } else if (index == seriesIdIndex) {
                            // series sorted by author: keep the author in the stack key
                            optValue = authorOrPublisher;
                        }
                    }
                    value = _value;
                    break;
                }

                // With ignoreAlphabet the fallback never leaves value null, because
                // getAuthorOrPublisher returns at least a single space.
                if (TextUtils.isEmpty(value)) {
                    if (ignoreAlphabet) {
                        value = getAuthorOrPublisher(master, productType, publisherIndex);
                    }
                }

                // Rows without a stack value stay single entries in distinct mode
                final int position = master.getPosition();
                // In NOT_DISTINCT mode a null value still builds the key "null" through string
                // concatenation, so all such rows share one stack. Example: value "42" and
                // optValue "Jane Doe" give key "42Jane Doe".
                if (distinct == DistinctMode.NOT_DISTINCT || value != null || ignoreAlphabet) {
                    final String stackSelectorValue = (value + (optValue == null ? "" : optValue)); // appending author to make sure same PDS series with different authors are under different stacks when sort by author
                    ArrayList<Integer> cursorIds = cursorsMap.get(stackSelectorValue);

                    boolean isNewCursor = cursorIds == null;

                    if (isNewCursor) {
                        cursorIds = new ArrayList<Integer>();
                        cursorsMap.put(stackSelectorValue, cursorIds);
                        // Only the first row of a stack becomes a top-level row; later rows with
                        // the same key are added to its list at 178.
                        cursorViews.put(position, cursorIds);
                        values.put(position, value);
                        allCursorsOrder.add(position);
                    }

                    cursorIds.add(position);
                } else {
                    // A DISTINCT row without a value stays a single top-level row with no stack
                    // segment.
                    allCursorsOrder.add(position);
                }
            } while (master.moveToNext());
        }

        SparseArray<CursorSegment> cursors = new SparseArray<CursorSegment>();
        int count = cursorViews.size();
        for (int i = 0; i < count; i++) {
            int index = cursorViews.keyAt(i);
            ArrayList<Integer> viewForPos = cursorViews.get(index);

            if (viewForPos.size() > 0) {
                CursorSegment cursorView = new CursorSegment(master, toIntArray(viewForPos));
                cursors.put(index, cursorView);
            }
        }

        // The top-level cursor covers allCursorsOrder, so stacks and single rows keep the master's
        // relative order.
        StackCursor stacks = new StackCursor(master, toIntArray(allCursorsOrder), stackType, values, cursors);
        return new StackItemsCursor(stacks, stacks.stackItems);
    }

    /**
     * The listed product types group by publisher, and all others by the main author's full name.
     * An empty result becomes " " so callers always get a non-empty key.
     */
    private static String getAuthorOrPublisher(Cursor master, int productType, int publisherIndex) {
        String value;
        switch (productType) {
        case 2:
        case 6:
        case 5:
        case 3:
        case 7:
        case 4:
            value = master.getString(publisherIndex);
            break;
        default:
            value = getAuthorFullName(master);
            break;
        }
        if (TextUtils.isEmpty(value)) {
            value = " ";
        }
        return value;
    }

    private static String getAuthorFullName(Cursor master) {
        int firstNameIndex = master.getColumnIndexOrThrow("mainAuthorFirstName");
        int lastNameIndex = master.getColumnIndexOrThrow("mainAuthorLastName");
        String fn = master.getString(firstNameIndex);
        String ln = master.getString(lastNameIndex);
        // Example: first name "Jane" and last name null give "Jane " trimmed to "Jane"; two empty
        // names give "".
        return ((TextUtils.isEmpty(fn) ? "" : fn) + " " + (TextUtils.isEmpty(ln) ? "" : ln))
                        .trim();
    }

    /**
     * Walks the CursorWrapper chain until it reaches a StackCursor and returns that cursor's
     * current stack segment. The result can be null on an unstacked row. A chain with no
     * StackCursor ends in a RuntimeException.
     */
    public static Cursor unwrapCurrentCursor(Cursor cursor) {
        Cursor current = cursor;
        while (!(current instanceof StackCursor) && (current instanceof CursorWrapper)) {
            current = ((CursorWrapper)current).getWrappedCursor();
        }
        if (current instanceof StackCursor) {
            return ((StackCursor)current).getCurrentCursor();
        } else {
            throw new RuntimeException(String.format(
                "Given cursor is neither %1$s nor does it wrap a %1$s", "StackCursor"));
        }
    }

    private static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e.intValue();
        return ret;
    }

    /**
     * A stacked row reports its segment's row count. A single row counts as 1, except under stack
     * type 3 when library_item_id is null, which counts as 0.
     */
    public final int getItemCount() {
        Cursor cursor = null;
        if ((cursor = getCurrentCursor()) == null) {
            // a magazine stack without a library item counts as empty
            return (getStackType() == 3
                        && getString(libraryItemColumn) == null) ? 0 : 1;
        } else {
            return cursor.getCount();
        }
    }

    @Override
    public void close() {
        // The isClosed guard keeps the stack segments from being closed twice. Each segment is
        // closed before the top-level cursor.
        if (!isClosed()) {
            for (int i = 0; i < cursors.size(); i++) {
                int id = cursors.keyAt(i);
                CursorSegment cursorView = this.cursors.get(id);
                cursorView.close();
            }
            super.close();
        }
    }

    public final Cursor getCurrentCursor() {
        return this.cursors.get(getWrappedPosition());
    }

    public final String getCurrentSelector() {
        return this.stackSelectors.get(getWrappedPosition());
    }

    public final int getStackType() {
        return this.stackType;
    }
}
