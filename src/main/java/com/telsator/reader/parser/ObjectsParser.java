/*
 * Parses objects lists into DMObject lists for pages and hotspots. Each object element resets the
 * id, type and rectangle fields, which the object's child handlers read when they create their
 * objects. The handler that ended last is remembered, and the end of the object adds its result to
 * the current list. A nested objects element pushes the current list, and popObjects, called by
 * the enclosing handler when objects ends, returns the inner list and restores the outer one.
 */
package com.telsator.reader.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.repositories.RepositoryScope;

/**
 * Parses objects/object elements into DMObjects; nested object lists are kept on a stack.
 */
final class ObjectsParser extends ElementHandler {

	private Stack objectsStack = new Stack();
	private List objects;

	/**
	 * Package-visible so the child handlers can read the current object's values; they hold values
	 * only for the object being parsed.
	 */
	String objectId;
	String objectType;
	int x, y, width, height;
	RepositoryScope repository;
	String baseUrl; // base for resolving relative urls
	private BaseHandler lastChild;

	public ObjectsParser(final RepositoryScope repository, final String name) {
		this.repository = repository;
		this.baseUrl = name;

		addChild("storylink", new StoryLinkHandler(this));
		addChild("hotspot", new HotspotParser(this));
		addChild("customobject", new CustomObjectParser(this));
		addChild("scrollarea", new ScrollAreaHandler(this));
		addChild("slideshow", new SlideshowHandler(this));
		addChild("audio", new AudioParser(this));
		addChild("movie", new MovieHandler(this));
		addChild("webelement", new WebElementHandler(this));
		final LinkParser lp = new LinkParser(this);
		addChild("link", lp); // weblink and activeelement with <link>
		addChild("openinternal", lp); // weblink with <openinternal>
		addChild("allowpageswipe", lp); // activeelement with <allowpageswipe>

		addChild("object", this);
		addChild("id", this);
		addChild("type", this);
		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
	}

	@Override
	public final void onChildEnd(final String childName, final ElementHandler child) {
		if (!(child instanceof BaseHandler)) return;
		// If an object has several handled children, only the one that ends last supplies the
		// result.
		this.lastChild = (BaseHandler) child;
	}

	@Override
	public final void setText(final String localName, final String value) {
		if (localName.equals("id")) {
			this.objectId = value;
		} else if (localName.equals("x")) {
			this.x = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("y")) {
			this.y = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("width")) {
			this.width = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("height")) {
			this.height = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("object")) {
			// lastChild is null when no object handler ended inside this object; nothing is added.
			if (lastChild != null) objects.add(lastChild.getResult());
		} else if (localName.equals("type")) {
			objectType = value;
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("object")) {
			this.lastChild = null;
			this.objectId = null;
			this.objectType = null;
			// -1 marks a coordinate not yet given.
			this.x = -1;
			this.y = -1;
			this.width = -1;
			this.height = -1;
		} else if (localName.equals("objects")) {
			// At the outermost objects the pushed list is null, and the matching popObjects
			// restores it.
			objectsStack.push(objects);
			objects = new ArrayList();
		}
	}

	public final List<DMObject> popObjects() {
		final List objects = this.objects;
		this.objects = (List) objectsStack.pop();
		return objects;
	}

}
