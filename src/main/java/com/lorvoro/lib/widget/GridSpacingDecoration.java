/*
 * Spaces grid cells with the list item margin on the top, right and bottom, and on the left for
 * every column but the first. Items before startPosition and the last endCount items get zero
 * offsets.
 */
package com.lorvoro.lib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.DimensionIds;

import com.bn.nook.app.NookApplication;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int startPosition;
    private int endCount;

    public GridSpacingDecoration(int spanCount, int startPosition, int endCount) {
        this.spanCount = spanCount;
        this.startPosition = startPosition;
        this.endCount = endCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int itemMargin = NookApplication.getContext().getResources().getDimensionPixelSize(DimensionIds.library_list_item_margin);
        if(index >= startPosition && index < state.getItemCount() - endCount) {
            // The column test needs a positive spanCount; with startPosition 1 and spanCount 2,
            // indexes 1 and 3 get left 0 and index 2 gets the margin.
            if((index - startPosition) % spanCount == 0) {
                outRect.left = 0;
            } else {
                outRect.left = itemMargin;
            }
            outRect.right = itemMargin;
            outRect.bottom = itemMargin;
            outRect.top = itemMargin;

        } else {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }


}
