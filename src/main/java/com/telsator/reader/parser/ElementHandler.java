/*
 * Forms one node of a handler tree that XmlDispatcher walks, feeding it start, text and child-end
 * events.
 */
package com.telsator.reader.parser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class ElementHandler {
	Map<String, ElementHandler> children = new HashMap<String, ElementHandler>();

	/**
	 * Keyed by local name. Registering the same name again replaces the earlier handler.
	 */
	public final void addChild(String localName, ElementHandler handler) {
		children.put(localName, handler);
	}

	abstract public void setText(String tag, String text);

	abstract public void onStart(String tag, Attributes attributes);

	public void onChildEnd(String name, ElementHandler handler) {
	}

}
