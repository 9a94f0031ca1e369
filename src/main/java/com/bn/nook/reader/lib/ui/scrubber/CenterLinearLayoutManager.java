/*
 * Keeps the target item centred on screen when the list scrolls to it, both for instant and for
 * animated scrolls. The instant path offsets the item by half of the screen width that remains
 * after centerWidth, so setCenterWidth should be called with the item width first. The animated
 * path uses an inner scroller that lines up the two midpoints.
 */
package com.bn.nook.reader.lib.ui.scrubber;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.CustomLinearLayoutManager;

import reader.theme.ReaderCommonUIUtils;

public class CenterLinearLayoutManager extends CustomLinearLayoutManager {
  private int centerWidth = 0;

  public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public void setCenterWidth(int centerWidth) {
    this.centerWidth = centerWidth;
  }

  @Override
  public void scrollToPosition(int position) {
    // Example: a screen width of 1080 and a centerWidth of 200 give an offset of (1080 - 200) / 2
    // = 440, so the item spans 440 to 640. If centerWidth stays at 0, the item's start lands in
    // the middle of the screen instead.
    scrollToPositionWithOffset(position, (ReaderCommonUIUtils.getScreenWidth() - centerWidth) / 2);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

  private class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
      super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                int snapPreference) {
      // Returns the distance from the view's midpoint to the box's midpoint and ignores
      // snapPreference. For a box of 0..1000 and a view of 700..900 it gives 500 - 800 = -300.
      return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

  }
}
