package com.bn.nook.widget;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the shop and library mosaics. Like CustomGridLayoutManager, a layout
 * pass that fails on an index that the adapter has just lost is logged and skipped.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private static final String TAG = "CustomStaggeredGridLayoutManager";

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }
}
