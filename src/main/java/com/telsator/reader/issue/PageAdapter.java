/*
 * Supplies Page2 objects to the ViewHolderAdapter-based viewer and turns the adapter's view hooks
 * into page lifecycle calls. Each hook looks up the page at the given position in the list given
 * to setPages and passes it the view cast to ViewGroup, so every page view must be a ViewGroup. A
 * selection change notifies the old page first, then the new page, then the optional
 * PageSelectionListener. The attach and detach hooks also notify the optional
 * PageLifecycleListener after the page. setPages must run before any position-based call, since
 * those calls index the list directly.
 */
package com.telsator.reader.issue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public final class PageAdapter extends ViewHolderAdapter {
    /**
     * Null until setPages is called. getCount and isEmpty treat null as empty, while createView,
     * getItem and every hook would throw a NullPointerException.
     */
    private List<Page2> pages;
    /**
     * Filled by registerDataSetObserver and notified only from setPages. Registering the same
     * observer twice makes it receive each notice twice.
     */
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    private PageLifecycleListener lifecycleListener;
    private PageSelectionListener selectionListener;

    /*
     * (non-Javadoc)
     * @see
     * com.telsator.reader.gui.ViewHolderAdapter#createView(int,
     * android.view.ViewGroup)
     */
    @Override
    protected View createView(int position, ViewGroup parent) {
        // The page builds its view itself from the parent's Context, so this adapter keeps no view
        // state of its own.
        return pages.get(position).createView(parent.getContext());
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#recycleView(int,
     * android.view.View)
     */
    @Override
    protected void recycleView(int position, View view) {
        FlipViewer.logDebug("PageAdapter", "onViewVisible(" + position + ")");
        Page2 page = pages.get(position);
        page.onPageVisible((ViewGroup) view);
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#updateView(int,
     * android.view.View, int, android.view.View)
     */
    @Override
    protected void updateView(int position, View view, int previousPosition, View previousView) {
        FlipViewer.logDebug("PageAdapter", "onViewSelected(" + position + ", " + previousPosition + ")");
        // A previous position of -1 means nothing was selected before, for example on the first
        // selection, so only the new page is told.
        if (previousPosition != -1) {
            Page2 page = pages.get(previousPosition);
            page.onPageNoLongerSelected((ViewGroup) previousView);
        }

        {
            Page2 page = pages.get(position);
            page.onPageSelected((ViewGroup) view);
        }

        // Runs after both pages were updated, so the listener sees the new page already selected.
        if (selectionListener != null) {
            selectionListener.onPageChanged(position);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#onViewDetached(int,
     * android.view.View)
     */
    @Override
    protected void onViewDetached(int position, View view) {
        FlipViewer.logDebug("PageAdapter", "onViewDissapearingStopped(" + position + ")");
        Page2 page = pages.get(position);
        page.onPageDisappearingStopped((ViewGroup) view);

        // The page is told first, then the listener.
        if (lifecycleListener != null) {
            lifecycleListener.onViewDisappearingStopped();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#onViewAttached(int,
     * android.view.View)
     */
    @Override
    protected void onViewAttached(int position, View view) {
        FlipViewer.logDebug("PageAdapter", "onViewDissapearing(" + position + ")");
        Page2 page = pages.get(position);
        page.onPageDisappearing((ViewGroup) view);

        // As in onViewDetached, the page reacts before the listener.
        if (lifecycleListener != null) {
            lifecycleListener.onViewDisappearing();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#onViewHidden(int,
     * android.view.View)
     */
    @Override
    protected void onViewHidden(int position, View view) {
        FlipViewer.logDebug("PageAdapter", "onViewNonVisible(" + position + ")");
        Page2 page = pages.get(position);
        page.onPageNonVisible((ViewGroup) view);
    }

    /*
     * (non-Javadoc)
     * @see com.telsator.reader.gui.ViewHolderAdapter#onViewShown(int,
     * android.view.View)
     */
    @Override
    protected void onViewShown(int position, View view) {
        FlipViewer.logDebug("PageAdapter", "onViewRecycled(" + position + ")");
        Page2 page = pages.get(position);
        page.onPageRecycled((ViewGroup) view);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return (pages == null) ? 0 : pages.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // No ids are provided, which matches hasStableIds returning false; callers must not ask
        // for them.
        throw new UnsupportedOperationException("getItemId() not implemented.");
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return pages == null || pages.isEmpty();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void setPages(List<Page2> pages) {
        // Observers are invalidated before the list is swapped. onChanged follows only for a
        // non-null list, so setPages(null) leaves observers invalidated with a count of 0.
        for (int i = 0, size = observers.size(); i < size; i++) {
            observers.get(i).onInvalidated();
        }
        this.pages = pages;
        if (pages != null) {
            for (int i = 0, size = observers.size(); i < size; i++) {
                observers.get(i).onChanged();
            }
        }
    }
    
    /**
     * Passing null removes the listener; the hooks check for null before calling it.
     */
    public void setLifecycleListener(PageLifecycleListener listener) {
        this.lifecycleListener = listener;
    }
    
    public void setSelectionListener(PageSelectionListener listener) {
        this.selectionListener = listener;
    }
}
