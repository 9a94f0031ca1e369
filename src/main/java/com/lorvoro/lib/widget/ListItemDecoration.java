/*
 * Separates list rows with a bottom margin read from the library_list_item_margin resource on each
 * call, leaving the other sides at zero. Items before startPosition and the last endCount items
 * get no offset.
 */
package com.lorvoro.lib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources4.DimensionIds;

import com.bn.nook.app.NookApplication;

public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int startPosition;
    private int endCount;

    public ListItemDecoration(int spacing, int startPosition, int endCount) {
        this.spacing = spacing;
        this.startPosition = startPosition;
        this.endCount = endCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int itemMargin = NookApplication.getContext().getResources().getDimensionPixelSize(DimensionIds.library_list_item_margin);
        // With startPosition 1, endCount 1 and 10 items, indexes 1 to 8 get the margin.
        if(index >= startPosition && index < state.getItemCount() - endCount) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = itemMargin;
        } else {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }
}
