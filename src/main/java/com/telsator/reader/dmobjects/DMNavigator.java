package com.telsator.reader.dmobjects;

import com.telsator.apis.reader.dmobjects.DMNavigationInterface;
import com.telsator.reader.issue.IssueScrollListener;

/**
 * Implementation of the DMNavigationInterface.
 * <p>
 * Supplied to external DMObjects during initialization.
 */
final class DMNavigator implements DMNavigationInterface {

	private IssueScrollListener navigator = null;

	/**
	 * Creates the navigator
	 * @param navigator Issue scroll listener.
	 */
	public DMNavigator(IssueScrollListener navigator) {
		super();
		this.navigator = navigator;
	}

	/**
	 * Scroll to a page.
	 * Calls scrollTo on the owner.
	 */
	@Override
	public final void gotoPage(int sectionIndex, int pageIndex){
		// Section and page indices are passed through unchanged. navigator is not null-checked, so
		// it must be supplied at construction.
		navigator.scrollTo(sectionIndex, pageIndex, null);
	}
}
