/*
 * Turns an audio element inside an object into an AudioObject, seeded with the id and rectangle
 * that ObjectsParser has read for the enclosing object. setText sets the resolved audio url and
 * maps the other child texts onto the object's setters. ObjectsParser collects the object through
 * getResult.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.AudioObject;
import com.telsator.reader.dmobjects.DMObject;

import org.xml.sax.Attributes;

final class AudioParser extends BaseHandler {

	private AudioObject audio;

	public AudioParser(final ObjectsParser parent) {
		super(parent);
		addChild("url", this);
		addChild("autoplay", this);
		addChild("title", this);
		addChild("description", this);
		addChild("backgroundaudio", this);
	}

	@Override
	DMObject getResult() {
		return audio;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("audio")) {
			// ObjectsParser resets x, y, width and height to -1 at each object, so any of them not
			// given before the audio element starts reaches the AudioObject as -1.
			audio = new AudioObject(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository);
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {

		if (localName.equals("url")) {
			audio.setAudioUrl(IssueLoader.resolveUrl(objectsParser.baseUrl, value));
		} else if (localName.equals("autoplay")) {
			// Boolean.parseBoolean gives true only for "true" in any case; empty or other text
			// gives false.
			audio.setLocked2(Boolean.parseBoolean(value));
		} else if (localName.equals("title")) {
			audio.setAltUrl(value);
		} else if (localName.equals("description")) {
			audio.setProxyUrl(value);
		} else if (localName.equals("backgroundaudio")) {
			audio.setLocked(Boolean.parseBoolean(value));
		}
	}

}
