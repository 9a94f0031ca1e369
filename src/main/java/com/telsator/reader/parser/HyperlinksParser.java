/*
 * Collects an item's hyperlinks as MetaEntry values. A hyperlinks element starts a new list, and
 * each hyperlink element starts a new entry whose intent text becomes the key and url text the
 * value. setText for hyperlink itself appends the entry. ItemParser reads the list after the
 * element ends.
 */
package com.telsator.reader.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.telsator.reader.issue.MetaEntry;

final class HyperlinksParser extends ElementHandler {

	private List hyperlinks;
	private MetaEntry hyperlink;

	public HyperlinksParser() {
		addChild("hyperlink", this);
		addChild("url", this);
		addChild("intent", this);
	}

	public final List<MetaEntry> getHyperlinks() {
		return hyperlinks;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("hyperlinks")) {
			hyperlinks = new ArrayList();
		} else if (localName.equals("hyperlink")) {
			hyperlink = new MetaEntry();
			attributes.getValue("id");
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("url")) {
			hyperlink.setValue(value);
		} else if (localName.equals("intent")) {
			hyperlink.setKey(value);
		} else if (localName.equals("hyperlink")) {
			hyperlinks.add(hyperlink);
		}
	}

}
