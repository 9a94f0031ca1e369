/*
 * Reorders the rows of a product cursor by a recency score, highest first, and wraps the result in
 * a LimitedCursor. sortCursor drives the flow. buildRecencyKeys walks every row through
 * collectKeys, which turns each row into a ProductModel and pairs its score from
 * computeRecencyScore with the row's position. The pairs are sorted, reversed, flattened by
 * toPositions and handed to CursorSegment.reorder. The shared Collator is used only for String
 * keys, which the recency path never produces because it always returns a Long.
 */
package com.lorvoro.library.common.dao;

import android.content.Context;
import android.database.Cursor;

import app.cursor.CursorSegment;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CursorSorter {
    private Collator collator;

    public CursorSorter() {
        collator = Collator.getInstance();
        // SECONDARY strength makes String keys differ on accents but not on case alone, so "apple"
        // and "Apple" compare equal.
        collator.setStrength(Collator.SECONDARY);
    }

    /**
     * Pairs a sort value with the cursor row it came from, so rows can be reordered after sorting
     * the keys alone.
     */
    private class SortKey<T> implements Comparable<SortKey<T>> {
        private int position;
        private Comparable sortValue;

        public SortKey(Comparable<T> sortValue, int position) {
            this.sortValue = sortValue;
            this.position = position;
        }

        @Override
        public int compareTo(SortKey<T> other) {
            Comparable myKey = sortValue;
            Comparable otherKey = other.sortValue;
            if (myKey == null && otherKey == null) {
                return 0;
            }
            if (myKey == null) {
                return 1;
            }
            if (otherKey == null) {
                return -1;
            }
            if (myKey.getClass() == String.class) {
                return collator.compare(myKey, otherKey);
            }
            return sortValue.compareTo(otherKey);
        }

        public int getPosition() {
            return position;
        }
    }

    private interface KeyExtractor<T> {
        Comparable<T> extractKey(ProductModel product);
    }

    /**
     * Leaves the cursor moved past its last row, and an empty cursor gives an empty list. Rows
     * whose key is null are dropped unless includeNullKeys is true.
     */
    private <T> List<SortKey<T>> collectKeys(Cursor cursor, KeyExtractor<T> extractor, boolean includeNullKeys) {
        List<SortKey<T>> result = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                ProductModel product = ProductUtils.productFromCursor(cursor);
                Comparable<T> key = extractor.extractKey(product);
                if (includeNullKeys || key != null) {
                    result.add(new SortKey<>(key, cursor.getPosition()));
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    private <T> List<SortKey<T>> collectAllKeys(Cursor cursor, KeyExtractor<T> extractor) {
        // Passes false, so rows with a null key are left out; the recency extractor never returns
        // null, so every row is kept there.
        return collectKeys(cursor, extractor, false);
    }

    private List<SortKey<Long>> buildRecencyKeys(final Context context, Cursor cursor) {
        // now is read once so that every row's age is measured against the same instant.
        final long now = System.currentTimeMillis();
        return collectAllKeys(cursor, product -> computeRecencyScore(context, now, product));
    }

    /**
     * Returns 0 for app products, for products with no positive added time and for products with
     * no positive size. Otherwise the score is (size in whole MiB + age in whole days) * age. For
     * example, 10485760 bytes added 5 days ago gives (10 + 5) * 5 = 75, and a product added under
     * a day ago scores 0.
     */
    private static Comparable computeRecencyScore(Context context, long nowMillis, ProductModel product) {
        if (product.isAppProduct()) {
            return Long.valueOf(0);
        }
        // Takes the later of the two added times, so a product with only one of them set still
        // gets an age.
        long dateAdded = Math.max(product.getDateAdded(), product.getTimeAdded());
        if (dateAdded <= 0) {
            return Long.valueOf(0);
        }
        long size = product.getSize(context);
        if (size <= 0) {
            return Long.valueOf(0);
        }
        long ageInDays = (nowMillis - dateAdded) / 86400000L;
        return Long.valueOf((size / 1048576 + ageInDays) * ageInDays);
    }

    private static <T> int[] toPositions(List<SortKey<T>> keys) {
        // A null list yields an empty array rather than failing.
        if (keys == null) {
            return new int[0];
        }
        int count = keys.size();
        int[] positions = new int[count];
        for (int i = count - 1; i >= 0; i--) {
            positions[i] = keys.get(i).getPosition();
        }
        return positions;
    }

    public LimitedCursor sortCursor(Context context, Cursor cursor) {
        List<SortKey<Long>> keys = buildRecencyKeys(context, cursor);
        // The ascending sort is stable, so after the reverse, rows with equal scores come out in
        // the opposite of their cursor order.
        Collections.sort(keys);
        Collections.reverse(keys);
        // positions[i] is the original row index that appears at position i of the reordered
        // cursor.
        Cursor sorted = CursorSegment.reorder(cursor, toPositions(keys));
        return new LimitedCursor(sorted, sorted.getColumnNames());
    }
}
