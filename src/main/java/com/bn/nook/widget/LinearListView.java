/*
 * Lays out every item of a ListAdapter as a direct child view, optionally one page at a time, with
 * dividers from the DividerLinearLayout base. Setting an adapter registers a data set observer, so
 * any change or invalidation rebuilds all children through populateViews, which also swaps the
 * list with an optional empty view. The entries and divider thickness attributes read in the
 * constructor can supply a plain ArrayAdapter and the thickness. Paging state is itemsPerPage and
 * currentPage; with itemsPerPage at zero the whole adapter is shown as one page.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

import resources.AttributeResources;

public class LinearListView extends DividerLinearLayout {
   /**
    * The indexes into this array are the indexes passed to the TypedArray getters below: 0 for
    * entries and 1 for the divider thickness.
    */
   private static  final int[] ATTRS2 = new int[] { android.R.attr.entries, AttributeResources.dividerThickness };
   private ListAdapter adapter;
   private boolean allItemsEnabled;
   private int itemsPerPage = 0;
   private View emptyView;
   private DataSetObserver dataSetObserver;
   private ArrayList pageViews;
   private int currentPage = 0;

   public LinearListView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The observer is created before setAdapter can run further down, since setAdapter registers
      // it with the adapter.
      dataSetObserver = new DataSetObserver() {
         public void onChanged() {
            LinearListView.onAdapterChanged(LinearListView.this);
         }

         public void onInvalidated() {
            LinearListView.onAdapterChanged(LinearListView.this);
         }
      };
      TypedArray a = context.obtainStyledAttributes(attrs, ATTRS2);
      int thickness = a.getDimensionPixelSize(1, 0);
      // A zero thickness leaves the base layout's divider size untouched.
      if (thickness != 0) {
         this.setDividerThickness(thickness);
      }

      CharSequence[] entries = a.getTextArray(0);
      if (entries != null) {
         this.setAdapter(new ArrayAdapter(context, 17367043, entries));
      }

      a.recycle();
   }

   static void onAdapterChanged(LinearListView listView) {
      listView.populateViews();
   }

   static ItemClickListener getClickListener(LinearListView listView) {
      return null;
   }

   public void setOnPageListener(WidgetMarker listener) {
   }

   public ListAdapter getAdapter() {
      return this.adapter;
   }

   public View getEmptyView() {
      return this.emptyView;
   }

   public final ItemClickListener getOnItemClickListener() {
      return null;
   }

   public void setAdapter(ListAdapter lAdapter) {
      // The old adapter is unregistered first so that its later changes no longer rebuild this
      // view.
      if (this.adapter != null) {
         this.adapter.unregisterDataSetObserver(this.dataSetObserver);
      }

      this.adapter = lAdapter;
      if (this.adapter != null) {
         this.adapter.registerDataSetObserver(this.dataSetObserver);
         // Cached here so that populateViews can skip asking the adapter about each position when
         // every item is enabled.
         this.allItemsEnabled = this.adapter.areAllItemsEnabled();
      }

      this.populateViews();
   }

   public void setDividerThickness(int thickness) {
      // In a vertical layout dividers sit between rows and so use a height.
      if (this.getOrientation() == VERTICAL) {
         this.dividerHeight = thickness;
      } else {
         this.dividerWidth = thickness;
      }

      this.requestLayout();
   }

   public void setEmptyView(View v) {
      this.emptyView = v;
      Adapter a = this.getAdapter();
      // With no adapter the list counts as empty, so the empty view shows.
      boolean empty = a == null || a.isEmpty();
      this.updateEmptyState(empty);
   }

   public void setItemsPerPage(int itemsPerPage) {
      this.itemsPerPage = itemsPerPage;
      if (this.adapter != null) {
         this.populateViews();
      }
   }

   public void setOnItemClickListener(ItemClickListener listener) {
   }

   /**
    * Height and width swap when the orientation flips, so a thickness set for one axis follows the
    * rows to the other axis. For example, vertical with dividerHeight 4 and dividerWidth 0 becomes
    * horizontal with dividerWidth 4.
    */
   public void setOrientation(int orientation) {
      if (orientation != this.getOrientation()) {
         int temp = this.dividerHeight;
         this.dividerHeight = this.dividerWidth;
         this.dividerWidth = temp;
      }

      super.setOrientation(orientation);
   }

   private void populateViews() {
      // Every call rebuilds all children from scratch; views are not recycled, because no
      // convertView is passed to the adapter.
      this.removeAllViews();
      boolean empty = this.adapter == null || this.adapter.isEmpty();
      this.updateEmptyState(empty);
      if (this.adapter == null) {
         return;
      }

      this.pageViews = new ArrayList();
      int startIndex = 0;
      int endIndex = this.adapter.getCount();
      // Example: with 5 per page and currentPage 2 the range is 10 to 15, and the loop clips it to
      // the adapter count, so 12 items show only positions 10 and 11.
      if (this.itemsPerPage > 0) {
         startIndex = this.currentPage * this.itemsPerPage;
         endIndex = startIndex + this.itemsPerPage;
      }

      for (int i = startIndex; i < this.adapter.getCount() && i < endIndex; ++i) {
         View convertView = null;
         View itemView = this.adapter.getView(i, convertView, this);
         // Only enabled items receive a click handler.
         if (this.allItemsEnabled || this.adapter.isEnabled(i)) {
            itemView.setOnClickListener(new ItemClickHandler(i));
         }

         // With preventRequestLayout set to true, each item is added without requesting a separate
         // layout pass.
         this.addViewInLayout(itemView, -1, itemView.getLayoutParams(), true);
         this.pageViews.add(itemView);
      }

   }

   /**
    * With an empty view, it and the list swap visibility. Without one,
    * the list stays visible even when empty.
    */
   private void updateEmptyState(boolean empty) {
      if (empty) {
         if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.setVisibility(View.GONE);
         } else {
            this.setVisibility(View.VISIBLE);
         }
      } else {
         if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
         }

         this.setVisibility(View.VISIBLE);
      }

   }

   /**
    * With no paging, this is 1 when there are items and 0 otherwise. Paged counts round up to
    * include a last partial page, so 12 items at 5 per page give 3.
    */
   public int getTotalPageNum() {
      return this.adapter != null ? (this.itemsPerPage == 0 ? (this.adapter.getCount() > 0 ? 1 : 0) : (this.adapter.getCount() + this.itemsPerPage - 1) / this.itemsPerPage) : 0;
   }

   public int getCurrentPageNum() {
      return this.currentPage;
   }

   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // The page view list is dropped on detach; populateViews creates a new one the next time it
      // runs.
      if (this.pageViews != null) {
         this.pageViews.clear();
      }
      this.pageViews = null;
   }

   private class ItemClickHandler implements OnClickListener {
      int position;

      public ItemClickHandler(int position) {
         this.position = position;
      }

      public void onClick(View v) {
         LinearListView.getClickListener(LinearListView.this);
      }
   }

   public interface ItemClickListener {
   }
}
