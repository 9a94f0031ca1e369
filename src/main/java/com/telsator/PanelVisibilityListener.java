/*
 * Forwards layout changes to the presenter: when a layout exists it calls getTop, but only while
 * autoFlip is set, and otherwise it always calls getWidth.
 */
package com.telsator;

import com.telsator.events.LayoutListener;

final class PanelVisibilityListener implements LayoutListener {
    private ReaderPresenter presenter;

    PanelVisibilityListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.telsator.events.LayoutListener
    public final void onLayoutChanged(boolean exist) {
        if (exist) {
            if (this.presenter.autoFlip) {
                this.presenter.getTop();
            }
        } else {
            this.presenter.getWidth();
        }
    }
}
