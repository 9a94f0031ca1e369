/*
 * Builds either a WebLink or a WebPageObject from one link element, chosen by the type text
 * ObjectsParser read earlier for the object. Both are seeded with the object's id and rectangle
 * and IssueLoader's static base url. Link text is resolved against ObjectsParser's own base.
 * getResult returns whichever field is set and clears it.
 */
package com.telsator.reader.parser;

import org.xml.sax.Attributes;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.WebLink;
import com.telsator.reader.dmobjects.WebPageObject;

final class LinkParser extends BaseHandler {
	private WebLink weblink;
	private WebPageObject activeElement;

	public LinkParser(final ObjectsParser parent) {
		super(parent);
		addChild("link", this);
	}

	@Override
	DMObject getResult() {
		if (weblink != null) {
			final WebLink result = weblink;
			weblink = null;
			return result;
		} else if (activeElement != null) {
			final WebPageObject result = activeElement;
			activeElement = null;
			return result;
		}
		return null;
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("link")) {
			if (weblink != null) {
				weblink.setUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, value));
			} else if (activeElement != null) {
				activeElement.setUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, value));
			}
		} else if (localName.equals("openinternal")) {
			if (weblink != null) {
				weblink.setStarted(Boolean.parseBoolean(value));
			}
		} else if (localName.equals("allowpageswipe")) {
			if (activeElement != null) {
				// Only "horizontal" or "both" set true; "vertical" or anything else sets false.
				activeElement.setFitToScreen(value.equals("horizontal") || value.equals("both"));
			}
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("link")) {
			// objectType is null when no type element came before link, and equals then throws
			// NullPointerException; any type other than these two creates nothing.
			if (objectsParser.objectType.equals("weblink")) {
				weblink = new WebLink(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository, IssueLoader.baseUrl);
				activeElement = null;
			} else if (objectsParser.objectType.equals("activeelement")) {
				activeElement = new WebPageObject(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository, IssueLoader.baseUrl);
				weblink = null;
			}
		}
	}

}
