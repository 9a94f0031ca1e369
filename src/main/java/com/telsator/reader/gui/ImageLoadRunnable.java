package com.telsator.reader.gui;

import android.app.Activity;

/**
 * Thread responsible for loading images for this ViewHolder.
 */
final class ImageLoadRunnable implements Runnable {
    final ViewHolder holder;
    /**
     * Volatile because it is set on the loader thread and cleared on the UI thread. It keeps at
     * most one LoadedPagesRunnable pending.
     */
    volatile boolean scheduled;

    ImageLoadRunnable(final ViewHolder holder) {
        this.holder = holder;
        this.scheduled = false;
    }

    @Override
    public final void run() {
        final Thread imageLoaderThread = Thread.currentThread();
        final LoadedPagesRunnable loadedPagesRunnable = new LoadedPagesRunnable(this);

        synchronized (this.holder.loaderLock) {
            // Wait for initialization of the adapter to complete before trying to load
            // anything.
            if (this.holder.dataDirty) {
                try {
                    // This is a single wait, and an interrupt here is ignored.
                    this.holder.loaderLock.wait();
                } catch (final InterruptedException e) {
                    // An interruption while waiting here is ignored.
                }
            }
        }

        synchronized (this.holder.loaderLock) {
            // Main loading loop
            while (!imageLoaderThread.isInterrupted()) {
                final int pageNumber;

                // Take the job to load an image
                try {
                    // An interrupt from take is re-raised so the while condition ends the loop.
                    pageNumber = this.holder.loadQueue.take();
                } catch (final InterruptedException e1) {
                    imageLoaderThread.interrupt();
                    continue;
                }

                if (!this.holder.dataDirty) {
                    // Page states: 1 -> 2 while loading, 3 once loaded; 5 -> 6 while
                    // unloading, 0 once unloaded.
                    if (this.holder.pageStates.compareAndSet(pageNumber, 1, 2)) {
                        try {
                            this.holder.loadedPages[pageNumber] = this.holder.loadPage(pageNumber);
                        } catch (final OutOfMemoryError e) {
                            // On OutOfMemoryError the page returns to state 1, so a later job for
                            // it can retry.
                            this.holder.loadedPages[pageNumber] = null;
                            this.holder.pageStates.set(pageNumber, 1);
                        }

                        // Communicate the page load to the UI thread.
                        if (this.holder.loadedPages[pageNumber] != null) {
                            this.holder.pageStates.set(pageNumber, 3);
                            // While a post is pending, no other post is made. LoadedPagesRunnable
                            // scans every page, so several loads share one post. getContext must
                            // be an Activity.
                            if (!this.scheduled) {
                                this.scheduled = true;
                                ((Activity) this.holder.getContext()).runOnUiThread(loadedPagesRunnable);
                            }
                        }
                    } else if (this.holder.pageStates.compareAndSet(pageNumber, 5, 6)) {

                        this.holder.unloadPage(pageNumber);
                        this.holder.pageStates.set(pageNumber, 0);
                    }

                    synchronized (this.holder.queueLock) {
                        // Wakes one thread waiting on queueLock after each finished job.
                        this.holder.queueLock.notify();
                    }
                } else {
                    try {
                        // Another thread is dirtying the data of the ViewHolder.
                        // Therefore we need to wait until it is done.
                        this.holder.loaderLock.wait();
                    } catch (final InterruptedException e) {
                        imageLoaderThread.interrupt();
                    }
                }
            }
        }
    }
}
