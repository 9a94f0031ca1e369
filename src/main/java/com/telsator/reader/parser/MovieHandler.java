/*
 * Builds a Video from a movie element. onStart creates it from the position, size and repository
 * held on the shared ObjectsParser. Each registered child element is routed back to this same
 * handler, whose setText sets the matching property.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Video;

import org.xml.sax.Attributes;

final class MovieHandler extends BaseHandler {
	private Video movie;

	public MovieHandler(ObjectsParser parser) {
		super(parser);
		addChild("url", this);
		addChild("autoplay", this);
		addChild("autofullscreen", this);
		addChild("moviecontrols", this);
	}

	@Override
	final DMObject getResult() {
		return movie;
	}

	@Override
	public final void setText(String tag, String text) {
		// Also called with the movie end tag's own text, which matches no branch and is ignored.
		if (tag.equals("url")) {
			movie.setVideoUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, text));
		} else if (tag.equals("autoplay")) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text
			// gives false.
			movie.setAutoPlay(Boolean.parseBoolean(text));
		} else if (tag.equals("autofullscreen")) {
			movie.setFullScreen(Boolean.parseBoolean(text));
		} else if (tag.equals("moviecontrols")) {
			movie.setShowControls(Boolean.parseBoolean(text));
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		// onStart also fires for the child tags, because this handler stays current for them; only
		// the movie tag creates the object.
		if (tag.equals("movie")) {
			movie = new Video(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository);
			attrs.getValue("id");
		}
	}
}
