/*
 * Builds a Popup from a popup element inside a hotspot. Its rectangle comes from the x, y, width
 * and height texts, and its name from the url text resolved against the base passed in.
 * HotspotParser attaches it to the hotspot and later gives it the objects parsed inside that
 * hotspot.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.Popup;
import com.telsator.repositories.RepositoryScope;

import org.xml.sax.Attributes;

final class PopupParser extends ElementHandler {

	private Popup popup;
	private RepositoryScope repository;
	private String baseUrl;

	public PopupParser(final RepositoryScope repository, final String name) {
		this.repository = repository;
		this.baseUrl = name;

		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
		addChild("url", this);
	}

	final Popup getPopup() {
		return popup;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		// Each popup element replaces the previous Popup, so HotspotParser must read it when the
		// element ends.
		if (localName.equals("popup")) {
			popup = new Popup(repository);
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {

		if (localName.equals("x")) {
			popup.setLeft(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("y")) {
			popup.setTop(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("width")) {
			popup.setWidth(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("height")) {
			popup.setHeight(IssueLoader.parseCoordinate(value));

		} else if (localName.equals("url")) {
			popup.setName(IssueLoader.resolveUrl(this.baseUrl, value));

		}

	}

}
