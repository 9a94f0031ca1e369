package com.telsator.reader.gui;

/**
 * Displays newly loaded pages on the UI thread.
 */
public final class LoadedPagesRunnable implements Runnable {
    private ImageLoadRunnable task;

    public LoadedPagesRunnable(ImageLoadRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        final int end = task.holder.pageCount;
        // scheduled is cleared before the scan. A page reaching state 3 during the scan then
        // schedules a new run instead of being missed.
        task.scheduled = false;
        for (int pageNumber = 0; pageNumber < end; pageNumber++) {

            // Pages in state 3 (loaded) move to state 4 and are shown.
            if (task.holder.pageStates.compareAndSet(pageNumber, 3, 4)) {
                task.holder.showPage(pageNumber);
            }
        }
    }
}
