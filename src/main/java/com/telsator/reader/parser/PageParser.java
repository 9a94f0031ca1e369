/*
 * Builds a ProgressivePage from a horizontalpage or verticalpage element. Its size texts become
 * integer width and height, and pthumb and ppreview are resolved against the base name and stored
 * as page key and image path. The objects found in its objects element are added to the page's DM
 * objects. PagesParser takes the page through getPage and files it by orientation.
 */
package com.telsator.reader.parser;

import org.xml.sax.Attributes;

import com.telsator.reader.issue.ProgressivePage;
import com.telsator.repositories.RepositoryScope;

final class PageParser extends ElementHandler {

	private ProgressivePage page;
	private RepositoryScope repository;
	private ObjectsParser objectsParser;
	private String baseUrl;

	public PageParser(final RepositoryScope repository, String name) {
		this.repository = repository;
		this.baseUrl = name;

		addChild("horizontalpage", this);
		addChild("verticalpage", this);
		addChild("width", this);
		addChild("height", this);
		addChild("pthumb", this);
		addChild("ppreview", this);
		objectsParser = new ObjectsParser(repository, name);
		addChild("objects", objectsParser);
	}

	public final ProgressivePage getPage() {
		return page;
	}

	@Override
	public final void onChildEnd(final String localName, final ElementHandler child) {
		// popObjects must run at the end of each objects element to undo the push made at its
		// start; otherwise the shared ObjectsParser would hand later pages the wrong list.
		if (localName.equals("objects")) {
			page.getDmObjects().addAll(objectsParser.popObjects());
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("horizontalpage") || localName.equals("verticalpage")) {
			page = new ProgressivePage(repository);
			attributes.getValue("id");
			ProgressivePage.doNothing();
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("width")) {
			page.setWidth(IssueLoader.parseCoordinate(value));
		} else if (localName.equals("height")) {
			page.setHeight(IssueLoader.parseCoordinate(value));
		} else if (localName.equals("pthumb")) {
			page.setPageKey(IssueLoader.resolveUrl(this.baseUrl, value));
		} else if (localName.equals("ppreview")) {
			page.setImagePath(IssueLoader.resolveUrl(this.baseUrl, value));
		}
	}

}
