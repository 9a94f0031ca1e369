/*
 * Gathers meta elements into a map. onStart takes the property attribute without its "ofip:"
 * prefix as the key, and setText stores the element's text under it.
 */
package com.telsator.reader.parser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

final class MetadataParser extends ElementHandler {

	private Map metadata;
	private String metaKey;

	public MetadataParser() {
		addChild("meta", this);
	}

	public final Map<String, String> getMetadata() {
		return metadata;
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("meta")) {
			if (metaKey != null) {
				metadata.put(metaKey, value);
			}
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("meta")) {
			metaKey = attributes.getValue("property");
			// For "ofip:title" the key is "title"; a property without the prefix gives null and
			// its text is skipped.
			metaKey = metaKey.startsWith("ofip:") ? metaKey.substring(5) : null;
		} else if (localName.equals("metadata")) {
			metadata = new HashMap();
		}
	}
}
