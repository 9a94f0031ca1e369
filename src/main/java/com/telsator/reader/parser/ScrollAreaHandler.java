/*
 * Builds a ScrollArea, taking its frame from the shared ObjectsParser fields at the scrollarea
 * start. A contentcoordinates child goes to a RectParser, whose four values are copied into the
 * content bounds when that child ends. Direct x, y, width and height children also set the content
 * bounds, so whichever ends last wins. The nested objects element is handed to the same
 * ObjectsParser, and the objects it gathered are moved into the area.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.ScrollArea;

import org.xml.sax.Attributes;

final class ScrollAreaHandler extends BaseHandler {
	private ScrollArea scrollArea;
	private RectParser contentCoordinates;

	public ScrollAreaHandler(ObjectsParser parser) {
		super(parser);
		addChild("url", this);
		contentCoordinates = new RectParser();
		addChild("contentcoordinates", contentCoordinates);
		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
		// This is the same ObjectsParser passed to the constructor, so nested objects are parsed
		// by the shared parser and reported back through onChildEnd.
		addChild("objects", this.objectsParser);
	}

	@Override
	final DMObject getResult() {
		return scrollArea;
	}

	@Override
	public final void onChildEnd(String childName, ElementHandler childHandler) {
		// Compares by identity. Children that route to this handler itself never reach here,
		// because the dispatcher skips onChildEnd when child and parent are the same object.
		if (childHandler == objectsParser) {
			// popObjects hands over the objects collected inside this objects element, so they
			// belong to the scroll area rather than its parent.
			scrollArea.getDmObjects().addAll(objectsParser.popObjects());
		} else if (childName.equals("contentcoordinates")) {
			scrollArea.setContentX(contentCoordinates.getX());
			scrollArea.setContentY(contentCoordinates.getY());
			scrollArea.setContentWidth(contentCoordinates.getWidth());
			scrollArea.setContentHeight(contentCoordinates.getHeight());
		}
	}

	@Override
	public final void setText(String tag, String text) {
		// These set the content bounds, not the area's own frame, which came from the parser at
		// creation.
		if (tag.equals("x")) {
			scrollArea.setContentX(IssueLoader.parseCoordinate(text));
		} else if (tag.equals("y")) {
			scrollArea.setContentY(IssueLoader.parseCoordinate(text));
		} else if (tag.equals("width")) {
			scrollArea.setContentWidth(IssueLoader.parseCoordinate(text));
		} else if (tag.equals("height")) {
			scrollArea.setContentHeight(IssueLoader.parseCoordinate(text));
		} else if (tag.equals("url")) {
			// The url is resolved against the parser's baseUrl and stored as the area's name.
			scrollArea.setName(IssueLoader.resolveUrl(objectsParser.baseUrl, text));
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		if (tag.equals("scrollarea")) {
			scrollArea = new ScrollArea(objectsParser.objectId, objectsParser.x, objectsParser.y,
					objectsParser.width, objectsParser.height, objectsParser.repository);
			attrs.getValue("id");
		}
	}
}
