/*
 * Gives grid cells a top margin between rows and no other offset. Items from startPosition up to,
 * but not including, the last endCount items count as cells, and all others get zero offsets. The
 * margin is a dimension resource, the larger variant when useLargeMargin is set.
 */
package com.lorvoro.lib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.DimensionIds;

import com.bn.nook.app.NookApplication;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int startPosition;
    private int endCount;
    private boolean useLargeMargin;

    public GridItemDecoration(int spanCount, int startPosition, int endCount, boolean useLargeMargin) {
        this.spanCount = spanCount;
        this.startPosition = startPosition;
        this.endCount = endCount;
        this.useLargeMargin = useLargeMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int itemMargin = NookApplication.getContext().getResources().getDimensionPixelSize(useLargeMargin ? DimensionIds.library_grid_item_larger_margin : DimensionIds.library_grid_item_margin);

        if (index >= startPosition && index < state.getItemCount() - endCount) {
            int newIndex = index - startPosition;
            outRect.right = 0;
            outRect.left = 0;
            outRect.bottom = 0;

            // The first spanCount cells form the top row: with startPosition 1 and spanCount 3,
            // indexes 1 to 3 get top 0 and index 4 gets the margin.
            if (newIndex < spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = itemMargin;
            }
        } else {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }

}
