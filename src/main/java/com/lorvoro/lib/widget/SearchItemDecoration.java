/*
 * Separates search result rows with a bottom offset of half the search_item_margin resource,
 * leaving the other sides at zero. Items before startPosition and the last endCount items get no
 * offset.
 */
package com.lorvoro.lib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.DimensionIds;

import com.bn.nook.app.NookApplication;

public class SearchItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int startPosition;
    private int endCount;

    public SearchItemDecoration(int spacing, int startPosition, int endCount) {
        this.spacing = spacing;
        this.startPosition = startPosition;
        this.endCount = endCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (-1), returned for a view no longer in the adapter, falls to the zero branch
        // when startPosition is not negative.
        int index = parent.getChildAdapterPosition(view);
        int itemMargin = NookApplication.getContext().getResources().getDimensionPixelSize(DimensionIds.search_item_margin);
        if(index >= startPosition && index < state.getItemCount() - endCount) {
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
            // Integer division rounds down, so a 15 px margin gives a 7 px gap.
            outRect.bottom = itemMargin / 2;
        } else {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }
}
