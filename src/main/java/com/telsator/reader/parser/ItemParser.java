/*
 * Builds one Issue per item element, which IssueParser appends to the issue's articles. The simple
 * child texts go to the Issue setters as mapped in setText. The hyperlinks list becomes its
 * metadata, and pages parsed by PagesParser are added to its landscape and portrait page lists.
 */
package com.telsator.reader.parser;

import org.xml.sax.Attributes;

import com.telsator.reader.issue.Issue;
import com.telsator.repositories.RepositoryScope;

final class ItemParser extends ElementHandler {

	private Issue item;
	private HyperlinksParser hyperlinksParser;
	private PagesParser pagesParser;
	private RepositoryScope repository;

	public ItemParser(final RepositoryScope repository, String name) {
		this.repository = repository;

		addChild("id", this);
		addChild("category", this);
		addChild("title", this);
		addChild("description", this);
		addChild("author", this);
		addChild("intent", this);

		this.hyperlinksParser = new HyperlinksParser();
		addChild("hyperlinks", hyperlinksParser);
		this.pagesParser = new PagesParser(repository, name);
		addChild("pages", pagesParser);
	}

	public final Issue getItem() {
		return item;
	}

	@Override
	public final void onChildEnd(final String localName, final ElementHandler child) {
		// The page lists are added to, not replaced; getHorizontalPages and getVerticalPages stay
		// null until PagesParser has seen a pages start.
		if (localName.equals("pages")) {
			if (pagesParser.getHorizontalPages() != null) {
				item.getLandscapePages().addAll(pagesParser.getHorizontalPages());
			}
			if (pagesParser.getVerticalPages() != null) {
				item.getPortraitPages().addAll(pagesParser.getVerticalPages());
			}
		} else if (localName.equals("hyperlinks")) {
			item.setMetadata(hyperlinksParser.getHyperlinks());
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("item")) {
			item = new Issue(repository);
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("id")) {
			// Integer.parseInt throws NumberFormatException for text such as "3.0" or blank text,
			// unlike parseCoordinate.
			item.setId(Integer.parseInt(value));
		} else if (localName.equals("category")) {
			item.setTitle(value);
		} else if (localName.equals("title")) {
			item.setKicker(value);
		} else if (localName.equals("description")) {
			item.setDate(value);
		} else if (localName.equals("author")) {
			// author is ignored
		} else if (localName.equals("intent")) {
			item.setThumbUrl(value);
		}
	}

}
