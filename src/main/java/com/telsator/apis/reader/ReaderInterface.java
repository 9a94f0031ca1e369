/*
 * Exposes the reader's current article and page, and navigation to pages.
 */
package com.telsator.apis.reader;

public interface ReaderInterface {
	int getCurrentArticleIndex();
	int getCurrentPageIndex();
	void gotoPage(int pageIndex, int articleIndex, String sender);
}
