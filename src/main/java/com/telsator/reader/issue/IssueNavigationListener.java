/*
 * Callback receiving the new and previous article and page indices on each position change, plus a
 * notice when the view disappears.
 */
package com.telsator.reader.issue;

public interface IssueNavigationListener {
    void onPositionChanged(int newArticleIndex, int newPageIndex,
                           int previousArticleIndex, int previousPageIndex);

    void onViewDisappearing();
}
