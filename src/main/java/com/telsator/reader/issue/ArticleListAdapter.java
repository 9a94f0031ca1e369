/*
 * Serves one vertical page pager per issue in a list of issues. createView builds a
 * VerticalViewHolder backed by a new PageAdapter holding that issue's pages, and updateView moves
 * selection from the previous holder to the new one. Lifecycle callbacks from ViewHolderAdapter
 * are forwarded to the holder. Observers are kept in this class's own list, which setIssues
 * notifies directly.
 */
package com.telsator.reader.issue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.gui.VerticalViewHolder;
import com.telsator.reader.gui.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ArticleListAdapter extends ViewHolderAdapter {
      private ArrayList<Issue> issues;
      private HolderInitializer holderInitializer;
      private SelectionListener selectionListener;
      /**
       * The touch and scroll handlers are copied into each PageAdapter when its view is created,
       * so only handlers set before then reach that view.
       */
      private PageLifecycleListener touchHandler;
      private PageSelectionListener scrollHandler;
      private ArrayList<DataSetObserver> observers = new ArrayList<>();

      @Override
      protected final View createView(int position, ViewGroup parent) {
            // The holder starts disabled; only updateView enables the selected one.
            VerticalViewHolder holder = new VerticalViewHolder(parent.getContext(), null);
            PageAdapter adapter = new PageAdapter();
            adapter.setLifecycleListener(touchHandler);
            adapter.setSelectionListener(scrollHandler);
            holder.setAdapter(adapter);
            holder.setEnabled(false);
            adapter.setPages(issues.get(position).getPages());
            // When set, holderInitializer receives each new holder after its adapter and pages are
            // in place.
            if (holderInitializer != null) {
                  holderInitializer.onViewHolderBound(holder);
            }

            return holder;
      }

      @Override
      protected final void recycleView(int position, View view) {
            ((VerticalViewHolder)view).recycle();
      }

      @Override
      protected final void updateView(int position, View view, int oldPosition, View oldView) {
            VerticalViewHolder holder = (VerticalViewHolder)view;
            VerticalViewHolder oldHolder;
            // An oldPosition of -1 means there is no previous selection. Otherwise the old
            // holder's current page is told it is no longer selected, and the holder is reset to
            // page 0 without animation and disabled.
            if (oldPosition != -1) {
                  oldHolder = (VerticalViewHolder)oldView;
                  issues.get(oldPosition).getPage(oldHolder.getCurrentPage()).onPageNoLongerSelected((ViewGroup)oldHolder.getPageView());
                  oldHolder.setCurrentPage(0);
                  oldHolder.setEnabled(false);
                  oldHolder.scrollToPage(0, false);
            }

            holder.setEnabled(true);
            // The newly selected holder's current page is set to 1, and refresh runs after the
            // selection listener has seen the change.
            holder.setCurrentPage(1);
            if (selectionListener != null) {
                  selectionListener.onArticlePageSelected(position, oldPosition);
            }

            holder.refresh();
      }

      public final void setHolderInitializer(HolderInitializer initializer) {
            holderInitializer = initializer;
      }

      public final void setSelectionListener(SelectionListener listener) {
            selectionListener = listener;
      }

      public final void setTouchHandler(PageLifecycleListener handler) {
            touchHandler = handler;
      }

      public final void setScrollHandler(PageSelectionListener handler) {
            scrollHandler = handler;
      }

      public final void setIssues(ArrayList<Issue> newList) {
            int i;
            // Observers first get onInvalidated, and onChanged follows only for a non-null list.
            // Setting null therefore leaves them invalidated, with getCount returning 0.
            int size = observers.size();
            for(i = 0; i < size; ++i) {
                  observers.get(i).onInvalidated();
            }

            issues = newList;
            if (newList != null) {
                  size = observers.size();
                  for(i = 0; i < size; ++i) {
                        observers.get(i).onChanged();
                  }
            }

      }

      @Override
      protected final void onViewAttached(int position, View view) {
            ((VerticalViewHolder)view).attach();
      }

      @Override
      protected final void onViewDetached(int position, View view) {
            ((VerticalViewHolder)view).detach();
      }

      @Override
      protected final void onViewHidden(int position, View view) {
            ((VerticalViewHolder)view).hide();
      }

      @Override
      protected final void onViewShown(int position, View view) {
            ((PageAdapter)((VerticalViewHolder)view).getPageAdapter()).setPages((List)null);
      }

      @Override
      public final int getCount() {
            // A null issue list counts as empty.
            return issues == null ? 0 : issues.size();
      }

      @Override
      public final Object getItem(int position) {
            return issues.get(position);
      }

      @Override
      public final long getItemId(int position) {
            return (long)position;
      }

      @Override
      public final int getItemViewType(int position) {
            return 1;
      }

      @Override
      public final int getViewTypeCount() {
            return 1;
      }

      @Override
      public final boolean hasStableIds() {
            return true;
      }

      @Override
      public final boolean isEmpty() {
            return issues == null || issues.isEmpty();
      }

      @Override
      public final void registerDataSetObserver(DataSetObserver observer) {
            // Observers are stored here rather than handed to the base class, and setIssues sends
            // their notifications.
            observers.add(observer);
      }

      @Override
      public final void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
      }
}
