/*
 * Builds one ActiveArea from an activearea element. onStart creates the object, and setText then
 * fills its rectangle from the x, y, width and height texts. It also sets the image key from url,
 * resolved against the base passed in. HotspotParser reads the result through getActiveArea once
 * the element ends.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.ActiveArea;
import com.telsator.repositories.RepositoryScope;

import org.xml.sax.Attributes;

final class ActiveAreaParser extends ElementHandler {

	private ActiveArea activeArea;
	private RepositoryScope repository;
	private String baseUrl;

	public ActiveAreaParser(final RepositoryScope repository, final String name) {
		this.repository = repository;
		this.baseUrl = name;

		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
		addChild("url", this);
	}

	final ActiveArea getActiveArea() {
		return activeArea;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("activearea")) {
			activeArea = new ActiveArea(repository);
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {

		if (localName.equals("x")) {
			// parseCoordinate parses as a float and truncates toward zero, so "500" and "500.0"
			// both give 500 and "12.7" gives 12.
			activeArea.setLeft(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("y")) {
			activeArea.setTop(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("width")) {
			activeArea.setWidth(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("height")) {
			activeArea.setHeight(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("url")) {
			activeArea.setImageKey(IssueLoader.resolveUrl(this.baseUrl, value));
		}

	}

}
