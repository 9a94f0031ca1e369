/*
 * Sorts an item's pages by orientation. One PageParser handles both horizontalpage and
 * verticalpage, and onChildEnd adds its page to the list that matches the element name. A pages
 * element starts both lists fresh, and ItemParser copies them into the item when pages ends.
 */
package com.telsator.reader.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;

import com.telsator.reader.issue.ProgressivePage;
import com.telsator.repositories.RepositoryScope;

final class PagesParser extends ElementHandler {


	private PageParser pageParser;
	private List horizontalPages;
	private List verticalPages;

	public PagesParser(final RepositoryScope repository, String name) {
		addChild("page", this);

		this.pageParser = new PageParser(repository, name);
		addChild("horizontalpage", pageParser);
		addChild("verticalpage", pageParser);
	}

	public final Collection<ProgressivePage> getHorizontalPages() {
		return horizontalPages;
	}

	public final Collection<ProgressivePage> getVerticalPages() {
		return verticalPages;
	}

	@Override
	public final void setText(String localName, String value) {}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("pages")) {
			this.horizontalPages = new ArrayList();
			this.verticalPages = new ArrayList();
		}
	}

	@Override
	public final void onChildEnd(final String localName, final ElementHandler child) {
		// The page must be taken here, before the next page element replaces it in the shared
		// PageParser.
		if (localName.equals("horizontalpage")) {
			horizontalPages.add(pageParser.getPage());
		} else if (localName.equals("verticalpage")) {
			verticalPages.add(pageParser.getPage());
		}
	}

}
