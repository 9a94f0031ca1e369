/*
 * Enables the toolbar's share action once the reader reaches the page whose number equals the id
 * of the issue's current article. It never disables the action. removeListener detaches this
 * listener from the repository store.
 */
package com.telsator;

import com.telsator.reader.dmobjects.callbacks.ObjectCallback;
import com.telsator.toolbar.ToolbarAction;

final class ShareListener implements ObjectCallback {
    private ReaderPresenter presenter;

    @Override // com.telsator.reader.dmobjects.callbacks.ObjectCallback
    public final void removeListener() {
        this.presenter.repository.getStore().removeListener(this);
    }

    ShareListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // com.telsator.reader.dmobjects.callbacks.ObjectCallback
    public final void onPageReached(int currentPageIndex) {
        // Pages reported for other articles leave the share action unchanged.
        if (this.presenter.issue.getArticle(this.presenter.issue.getCurrentArticleIndex()).getId() == currentPageIndex) {
            this.presenter.toolbar.setActionEnabled(ToolbarAction.SHARE, true);
        }
    }
}
