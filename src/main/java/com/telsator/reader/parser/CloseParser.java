/*
 * Builds a CloseButtonObject from a close element inside a hotspot. onStart creates it, and
 * setText fills its rectangle, its url (resolved against the base given to the constructor) and
 * the closeall flag. HotspotParser reads it through getClose after the element ends and stores it
 * on the hotspot as its button.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.CloseButtonObject;
import com.telsator.repositories.RepositoryScope;

import org.xml.sax.Attributes;

final class CloseParser extends ElementHandler {

	private CloseButtonObject close;
	private RepositoryScope repository;
	private String baseUrl;

	public CloseParser(final RepositoryScope repository, final String name) {
		this.repository = repository;
		this.baseUrl = name;

		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
		addChild("url", this);
		addChild("closeall", this);
	}

	final CloseButtonObject getClose() {
		return close;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		// A new object replaces the field at each close element, so getClose returns only the most
		// recent one.
		if (localName.equals("close")) {
			close = new CloseButtonObject(repository);
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {

		if (localName.equals("x")) {
			close.setLeft(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("y")) {
			close.setTop(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("width")) {
			close.setWidth(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("height")) {
			close.setHeight(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("url")) {
			close.setUrl(IssueLoader.resolveUrl(this.baseUrl, value));

		} else if (localName.equals("closeall")) {
			// Any closeall text other than "true" in some case sets false.
			close.setIconShown(Boolean.parseBoolean(value));
		}

	}

}
