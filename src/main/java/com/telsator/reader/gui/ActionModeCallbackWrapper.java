/*
 * Wraps another ActionMode.Callback and forwards all four callbacks to it unchanged. When the
 * action mode is destroyed it also tells the owning ReaderView's action mode listener and
 * FlipViewer, if set, so that both can react after the wrapped callback has finished its own
 * teardown.
 */
package com.telsator.reader.gui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.telsator.reader.FlipViewer;

final class ActionModeCallbackWrapper implements ActionMode.Callback {

    private ReaderView readerView;
    private ActionMode.Callback wrappedCallback;

    ActionModeCallbackWrapper(final ReaderView readerView, final ActionMode.Callback wrappedCallback) {
        this.readerView = readerView;
        this.wrappedCallback = wrappedCallback;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        return wrappedCallback.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        return wrappedCallback.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        wrappedCallback.onDestroyActionMode(mode);

        // The listener is notified only after the wrapped callback's destroy has run, and it is
        // checked for null because the ReaderView may have none set.
        if (readerView.actionModeListener != null) {
            readerView.actionModeListener.onActionModeFinishing();
        }

        // Communicate the destroy to the FlipViewer
        final FlipViewer flipViewer = readerView.flipViewer;
        // The FlipViewer field may be null, in which case no selection sync happens.
        if (flipViewer != null) {
            flipViewer.syncSelection();
        }
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return wrappedCallback.onPrepareActionMode(mode, menu);
    }

}
