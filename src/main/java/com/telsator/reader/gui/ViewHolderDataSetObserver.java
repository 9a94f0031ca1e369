package com.telsator.reader.gui;

import android.database.DataSetObserver;

import com.telsator.reader.FlipViewer;

final class ViewHolderDataSetObserver extends DataSetObserver {
    private ViewHolder holder;

    ViewHolderDataSetObserver(final ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged() {
        FlipViewer.logDebug("ViewHolder", "ViewHolderDataSetObserver#onChanged()");

        holder.handleDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        // The loading threads do not modify any state while this flag is set to true.
        if (!holder.dataDirty) {
            holder.dataDirty = true;
            synchronized (holder.queueLock) {
                // Wake up the image loader if it is waiting for a job.
                if (holder.loadQueue.size() == 0) {
                    // A dummy job wakes a loader blocked in take. The loader then sees dataDirty
                    // and waits instead of loading page 0.
                    holder.loadQueue.add(0);
                }
            }

            // The loader holds loaderLock except while waiting, so the reset runs only once it has
            // stopped.
            synchronized (holder.loaderLock) {
                holder.scroller.forceFinished(true);
                holder.resetPages();

                // Clear all views.
                holder.removeAllViewsInLayout();
            }
        }
    }

}
