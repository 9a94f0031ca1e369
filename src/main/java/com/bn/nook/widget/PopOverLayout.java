/*
 * A linear layout that draws its first two children in swapped order, so the first child is drawn
 * over the second.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PopOverLayout extends LinearLayout {
   // Draws the second child before the first; the rest keep their order.
   private static final int[] DRAWING_ORDER = new int[]{1, 0, 2, 3};

   public PopOverLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.setChildrenDrawingOrderEnabled(true);

   }

   public PopOverLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setChildrenDrawingOrderEnabled(true);

   }

   /**
    * i is the drawing step and the returned value is the index of the child drawn at that step;
    * the table has entries for four children.
    */
   protected int getChildDrawingOrder(int childCount, int i) {
      return DRAWING_ORDER[i];
   }
}
