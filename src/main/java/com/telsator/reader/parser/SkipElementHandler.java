package com.telsator.reader.parser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Ignores an unhandled element and everything inside it, then hands the
 * reader back to the parent handler.
 */
final class SkipElementHandler extends DefaultHandler {
	private ContentHandler parentHandler;
	/**
	 * Starts at 1 because the skipped element's start tag reached the dispatcher before this
	 * handler took over.
	 */
	private int depth = 1;
	private XMLReader reader;

	public SkipElementHandler(ContentHandler parentHandler, XMLReader reader) {
		this.parentHandler = parentHandler;
		this.reader = reader;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		depth--;
		if (depth == 0) {
			reader.setContentHandler(parentHandler);
			// Reset so the same instance can skip the next unknown element.
			depth = 1;
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
	}
}
