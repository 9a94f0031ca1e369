/*
 * Handles the retry button on a page's download error overlay by requeueing downloads and
 * rebuilding the page view.
 */
package com.telsator.reader.issue;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private ProgressivePage page;

    RetryClickListener(ProgressivePage page) {
        this.page = page;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Without a download interface, a click does nothing and the error overlay stays.
        if (page.downloadInterface != null) {
            page.downloadInterface.requeueDownloads();
            page.hasError = false;
            page.refreshView(false);
        }
    }
}
