package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Slide;
import com.telsator.reader.dmobjects.SlideShow;

import org.xml.sax.Attributes;

/**
 * Builds a SlideShow. Each slide element adds one Slide, filled from its inpage and fullscreen
 * children.
 */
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
		// setText for "slide" runs at the slide's end tag, after its children, so the finished
		// slide is appended here and cleared.
		if (tag.equals("slide")) {
			slideshow.getSlides().add(slide);
			slide = null;
		} else if (tag.equals("inpage")) {
			// Assumes an enclosing slide element, whose onStart created the slide.
			slide.setThumbnailUrl(IssueLoader.resolveUrl(parser.baseUrl, text));
		} else if (tag.equals("fullscreen")) {
			slide.setFullscreenUrl(IssueLoader.resolveUrl(parser.baseUrl, text));
		}
	}

	@Override
	public final void onStart(String tag, Attributes attrs) {
		if (tag.equals("slideshow")) {
			slideshow = new SlideShow(parser.objectId, parser.x, parser.y, parser.width, parser.height, parser.repository);
		} else if (tag.equals("slide")) {
			slide = new Slide();
			attrs.getValue("id");
		}
	}
}
