package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the reader's own adapter views: a ViewGroup whose children show the items of an adapter
 * from firstPosition on. The selection is kept by position and by row id, so that after the data
 * changes (or a saved state is restored) the next layout finds the same row again.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {
    private static final long NO_ROW = Long.MIN_VALUE;

    /** Adapter position of the first child. */
    protected int firstPosition;
    protected int itemCount;
    protected int oldItemCount;
    protected int selectedPosition = -1;
    protected long selectedRowId = NO_ROW;
    protected int nextSelectedPosition = -1;
    protected long nextSelectedRowId = NO_ROW;
    protected int oldSelectedPosition = -1;
    protected long oldSelectedRowId = NO_ROW;
    /** Set when the adapter's data changed; the next layout calls handleDataChanged. */
    protected boolean dataChanged;
    /** Set when the selection is to be found again by syncRowId, or else at syncPosition. */
    protected boolean needSync;
    protected long syncRowId = NO_ROW;
    protected int syncPosition;
    protected int syncMode;

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public int getCount() {
        return itemCount;
    }

    public int getSelectedItemPosition() {
        return nextSelectedPosition;
    }

    public long getSelectedItemId() {
        return nextSelectedRowId;
    }

    protected void setSelectedPositionInt(int position) {
        selectedPosition = position;
        selectedRowId = rowIdAt(position);
    }

    protected void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
        nextSelectedRowId = rowIdAt(position);
    }

    /** The view takes focus only while it has items. */
    protected void updateItemCount() {
        setFocusable(itemCount > 0);
    }

    /** An empty view has no selection to keep. */
    protected void updateEmptyState() {
        if (itemCount == 0) {
            needSync = false;
            oldSelectedPosition = -1;
            oldSelectedRowId = NO_ROW;
        }
    }

    /**
     * Moves the selection to where it stands in the changed data: the row it had when a sync was
     * asked for, else the same position, kept within the new count.
     */
    protected void handleDataChanged() {
        dataChanged = false;
        if (itemCount == 0) {
            setSelectedPositionInt(-1);
            setNextSelectedPositionInt(-1);
            needSync = false;
            return;
        }
        int position = nextSelectedPosition;
        if (needSync) {
            needSync = false;
            position = findRow(syncRowId, syncPosition);
        }
        position = Math.max(0, Math.min(position, itemCount - 1));
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
    }

    private int findRow(long rowId, int fallback) {
        T adapter = getAdapter();
        if (adapter != null && rowId != NO_ROW) {
            for (int i = 0; i < itemCount; i++) {
                if (adapter.getItemId(i) == rowId) {
                    return i;
                }
            }
        }
        return fallback;
    }

    private long rowIdAt(int position) {
        T adapter = getAdapter();
        return adapter == null || position < 0 || position >= itemCount ? NO_ROW : adapter.getItemId(position);
    }

    /** Marks the data changed and asks for a layout, remembering the selected row to find again. */
    protected class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = getAdapter().getCount();
            if (nextSelectedRowId != NO_ROW) {
                needSync = true;
                syncMode = 0;
                syncRowId = nextSelectedRowId;
                syncPosition = nextSelectedPosition;
            }
            updateItemCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = 0;
            needSync = false;
            setSelectedPositionInt(-1);
            setNextSelectedPositionInt(-1);
            updateItemCount();
            updateEmptyState();
            requestLayout();
        }
    }
}
