/*
 * Runnable that hides the presenter's toolbar, passing true to hide, each time it runs.
 */
package com.telsator;

final class ToolbarRunnable implements Runnable {
    private ReaderPresenter presenter;

    ToolbarRunnable(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.presenter.toolbar.hide(true);
    }
}
