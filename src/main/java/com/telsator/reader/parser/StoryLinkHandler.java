/*
 * Builds a StoryLink at the storylink start. The itemid and pageindex children are parsed as
 * integers into its story and link indices.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.StoryLink;

import org.xml.sax.Attributes;

final class StoryLinkHandler extends BaseHandler {
	private StoryLink storyLink;

	public StoryLinkHandler(ObjectsParser parser) {
		super(parser);
		addChild("itemid", this);
		addChild("pageindex", this);
	}

	@Override
	final DMObject getResult() {
		return storyLink;
	}

	@Override
	public final void setText(String tag, String text) {
		if (tag.equals("itemid")) {
			// Integer.parseInt does not trim, so text with spaces or newlines around the digits,
			// such as " 3", throws NumberFormatException.
			storyLink.setStoryIndex(Integer.parseInt(text));
		} else if (tag.equals("pageindex")) {
			storyLink.setLinkIndex(Integer.parseInt(text));
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		if (tag.equals("storylink")) {
			storyLink = new StoryLink(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository);
		}
	}
}
