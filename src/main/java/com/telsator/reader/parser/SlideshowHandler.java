/*
 * Builds a SlideShow. A slideshow start creates it, and each slide start creates a fresh Slide.
 * The inpage and fullscreen children set that slide's URLs. When the slide ends, the slide is
 * appended to the show and cleared.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Slide;
import com.telsator.reader.dmobjects.SlideShow;

import org.xml.sax.Attributes;

final class SlideshowHandler extends BaseHandler {
	private SlideShow slideshow;
	private Slide slide;

	public SlideshowHandler(ObjectsParser parser) {
		super(parser);
		addChild("slide", this);
		addChild("inpage", this);
		addChild("fullscreen", this);
	}

	@Override
	final DMObject getResult() {
		return slideshow;
	}

	@Override
	public final void setText(String tag, String text) {
		// The slide end event arrives here through setText, which is what commits the slide.
		// inpage and fullscreen must therefore appear inside a slide, since slide is null outside
		// one.
		if (tag.equals("slide")) {
			slideshow.getSlides().add(slide);
			slide = null;
		} else if (tag.equals("inpage")) {
			slide.setThumbnailUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, text));
		} else if (tag.equals("fullscreen")) {
			slide.setFullscreenUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, text));
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		if (tag.equals("slideshow")) {
			slideshow = new SlideShow(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository);
		} else if (tag.equals("slide")) {
			slide = new Slide();
			attrs.getValue("id");
		}
	}
}
