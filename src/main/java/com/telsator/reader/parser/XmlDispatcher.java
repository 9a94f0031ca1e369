/*
 * Drives a SAX parse through a tree of ElementHandlers. startElement looks the element's local
 * name up in the current handler's children, pushes the current handler and switches to the child.
 * endElement gives the buffered text to the current handler, pops its parent and notifies the
 * parent unless the two are the same object. Elements with no registered handler are handed to a
 * SkipElementHandler, which swallows the subtree and then restores this dispatcher. The stack,
 * current handler and text buffer are per-instance state, so one dispatcher parses one stream at a
 * time.
 */
package com.telsator.reader.parser;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlDispatcher extends DefaultHandler {
	private Stack<ElementHandler> handlerStack = new Stack<ElementHandler>();
	private ElementHandler currentHandler;
	private XMLReader xmlReader;
	private CharArrayWriter textBuffer = new CharArrayWriter();
	private SkipElementHandler skipHandler;

	public XmlDispatcher() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the reader fill in localName, which is the key used for every
		// children lookup.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		xmlReader = parser.getXMLReader();
		// Do not resolve external entities declared in the parsed document
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the reader does not support these features
		}
		// Created once and reused; it resets its own depth after each skipped subtree.
		skipHandler = new SkipElementHandler(this, xmlReader);
	}

	public final void parse(InputStream stream, ElementHandler root) throws IOException,
			SAXException {
		currentHandler = root;
		xmlReader.setContentHandler(this);
		InputSource source = new InputSource(stream);
		xmlReader.parse(source);
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// SAX may split one text node into several calls, so the chunks are appended until the
		// next start tag.
		textBuffer.write(ch, start, length);
	}

	@Override
	public final void endElement(String namespace, String localName, String qName) {
		ElementHandler child = currentHandler;
		// The buffer is reset only at start tags, so a parent's text includes the text since its
		// last child started. For <a><b>x</b>y</a>, b gets "x" and a gets "xy".
		String tagValue = textBuffer.toString();
		child.setText(localName, tagValue);
		currentHandler = handlerStack.pop();
		// Handlers that register themselves for their child tags get no onChildEnd for those
		// children.
		if (child != currentHandler) {
			currentHandler.onChildEnd(localName, child);
		}
	}

	@Override
	public final void startElement(String namespace, String localName, String qName,
			Attributes attributes) {
		textBuffer.reset();
		ElementHandler child = currentHandler.children.get(localName);
		if (child != null) {
			// The parent is pushed so that endElement can restore it when this element closes.
			handlerStack.push(currentHandler);
			currentHandler = child;
		} else {
			// No handler registered for this element: skip its subtree
			xmlReader.setContentHandler(skipHandler);
		}
		// This also runs for a skipped element: the unchanged current handler sees the skipped
		// tag's start. Nothing is pushed for it, and the skipped subtree's end events, including
		// its own end, go to the skip handler, so the stack stays balanced.
		currentHandler.onStart(localName, attributes);
	}
}
