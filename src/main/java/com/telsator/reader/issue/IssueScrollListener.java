/*
 * Declares requests to scroll to an article and page, with or without a reason.
 */
package com.telsator.reader.issue;

public interface IssueScrollListener {
    void scrollTo(final int articleIndex, final int pageIndex, final String reason);

    void scrollTo(final int articleIndex, final int pageIndex);
}
