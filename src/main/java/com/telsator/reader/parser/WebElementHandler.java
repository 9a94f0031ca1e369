/*
 * Collects the url, target, allowpageswipe and allowzoom children as plain values, and builds the
 * object only when getResult is called. A target of "inline" yields a WebPageObject. Any other
 * target yields a WebLink, which is marked started only for "popup". All four fields live on the
 * handler between parse events.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.WebLink;
import com.telsator.reader.dmobjects.WebPageObject;

import org.xml.sax.Attributes;

final class WebElementHandler extends BaseHandler {
	private String allowPageSwipe;
	private String target;
	private String url;
	private boolean allowZoom;
	private String webElementId;

	public WebElementHandler(ObjectsParser parser) {
		super(parser);
		addChild("url", this);
		addChild("target", this);
		addChild("allowpageswipe", this);
		addChild("allowzoom", this);
	}

	@Override
	final DMObject getResult() {
		DMObject object;
		// target is compared case-sensitively, and a missing target element leaves it null, so
		// getResult then throws NullPointerException.
		if (target.equals("inline")) {
			// The object gets IssueLoader.baseUrl, while url was already resolved against
			// objectsParser.baseUrl in setText.
			WebPageObject webPage = new WebPageObject(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository, IssueLoader.baseUrl);
			object = webPage;
			// Fits to screen only for "horizontal" or "both"; "vertical", for example, gives
			// false. This path needs an allowpageswipe element, or the null field throws here.
			boolean fitToScreen = allowPageSwipe.equals("horizontal") || allowPageSwipe.equals("both");
			webPage.setFitToScreen(fitToScreen);
			webPage.setZoomEnabled(allowZoom);
			webPage.setUrl(url);
		} else {
			WebLink webLink = new WebLink(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository, IssueLoader.baseUrl);
			object = webLink;
			if (target.equals("popup")) {
				webLink.setStarted(true);
			} else {
				webLink.setStarted(false);
			}
			webLink.setUrl(url);
			webLink.setZoomEnabled(allowZoom);
		}
		return object;
	}

	@Override
	public final void setText(String tag, String text) {
		if (tag.equals("url")) {
			// The url is resolved against the parser's baseUrl as soon as the text arrives.
			url = IssueLoader.resolveUrl(objectsParser.baseUrl, text);
		} else if (tag.equals("target")) {
			target = text;
		} else if (tag.equals("allowpageswipe")) {
			allowPageSwipe = text;
		} else if (tag.equals("allowzoom")) {
			allowZoom = Boolean.parseBoolean(text);
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		if (tag.equals("webelement")) {
			webElementId = attrs.getValue("id");
		}
	}
}
