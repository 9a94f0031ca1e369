/*
 * Receives the position of each newly selected page from PageAdapter.
 */
package com.telsator.reader.issue;

public interface PageSelectionListener {
    public void onPageChanged(int position);
}
