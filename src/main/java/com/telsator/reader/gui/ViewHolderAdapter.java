package com.telsator.reader.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Adapter for the ViewHolder class.
 */
public abstract class ViewHolderAdapter implements Adapter {

    /**
     * After the View has been inserted into the new location within the hierarchy.
     */
    protected abstract void onViewShown(final int position, final View newView);

    /**
     * After the View has been removed from the hierarchy, but before it's recycled.
     */
    protected abstract void onViewHidden(final int position, final View hiddenView);

    /**
     * After the View has been removed from a position, but no longer needs to be accessible
     * within the hierarchy.
     */
    protected abstract void recycleView(final int position, final View newView);

    /**
     * After this View turns up in a new position within the hierarchy
     */
    protected abstract void updateView(final int position, final View oldView, final int oldPosition,
            final View newView);

    /**
     * Used in place of getView, which always throws.
     */
    protected abstract View createView(final int position, final ViewGroup parent);

    protected abstract void onViewAttached(final int position, final View newView);

    protected abstract void onViewDetached(final int position, final View newView);

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // This adapter cannot back a standard AdapterView. Views must come through createView and
        // the attach, show, hide and recycle hooks.
        throw new UnsupportedOperationException("getView without thread information is deprecated for ViewHolderAdapter.");
    }

}
