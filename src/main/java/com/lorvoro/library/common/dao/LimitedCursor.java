/*
 * Wraps a product cursor so that its reported row count is capped at maxCount, which starts at
 * Integer.MAX_VALUE, while getEffectiveCount can report a separate positive limit.
 */
package com.lorvoro.library.common.dao;

import android.database.Cursor;

import com.bn.nook.model.product.ProductCursor;

public class LimitedCursor extends ProductCursor {
    private int maxCount;
    private int limit;

    public LimitedCursor(Cursor cursor, String[] columnNames) {
        super(cursor, columnNames);
        this.maxCount = Integer.MAX_VALUE;
        this.limit = -1;
    }

    @Override
    public int getCount() {
        return Math.min(getUnlimitedCount(), maxCount);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + getWrappedCursor().hashCode();
    }

    public int getUnlimitedCount() {
        return super.getCount();
    }

    /**
     * A positive limit is returned without checking the row count, so limit 20 over 5 rows gives
     * 20; a limit of 0 or less falls back to getCount.
     */
    public int getEffectiveCount() {
        return limit > 0 ? Math.min(limit, maxCount) : getCount();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
