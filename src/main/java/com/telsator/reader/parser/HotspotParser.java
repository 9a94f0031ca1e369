/*
 * Builds Hotspot objects, which may nest. Each hotspot element pushes the hotspot being built onto
 * hotspotStack and starts a new one, linked to the outer hotspot. Child handlers supply the active
 * area, popup and close button. A nested objects element goes to the shared ObjectsParser, whose
 * list ends up in the popup. getResult returns the finished hotspot and pops the outer one back,
 * so every hotspot start needs a matching getResult.
 */
package com.telsator.reader.parser;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

import com.telsator.reader.FlipViewer;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;

final class HotspotParser extends BaseHandler {

	private Hotspot hotspot;
	private ActiveAreaParser activeAreaParser;
	private PopupParser popupParser;
	private CloseParser closeParser;
	private Stack hotspotStack = new Stack();

	public HotspotParser(final ObjectsParser parent) {
		super(parent);

		addChild("url", this);
		addChild("autopopup", this);

		this.activeAreaParser = new ActiveAreaParser(objectsParser.repository, objectsParser.baseUrl);
		addChild("activearea", activeAreaParser);

		this.popupParser = new PopupParser(objectsParser.repository, objectsParser.baseUrl);
		addChild("popup", popupParser);

		this.closeParser = new CloseParser(objectsParser.repository, objectsParser.baseUrl);
		addChild("close", closeParser);

		addChild("objects", objectsParser);
	}

	@Override
	DMObject getResult() {
		final Hotspot result = hotspot;
		// Restores the enclosing hotspot, or null at the outermost level, so that later children
		// reach it.
		hotspot = (Hotspot) hotspotStack.pop();
		return result;
	}

	@Override
	public final void onChildEnd(final String childName, final ElementHandler child) {
		if (child == activeAreaParser) {
			hotspot.setActiveArea(activeAreaParser.getActiveArea());
		} else if (child == popupParser) {
			hotspot.setPopup(popupParser.getPopup());
		} else if (child == closeParser) {
			hotspot.setButton(closeParser.getClose());
		} else if (child == objectsParser) {
			// popObjects runs even without a popup, which keeps ObjectsParser's stack balanced
			// with the push made when objects started; the list is dropped when no popup came
			// first.
			final List<DMObject> dmObjects = objectsParser.popObjects();
			if (hotspot.getPopup()!=null) {
				hotspot.getPopup().setDmObjects(dmObjects);
			}
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("hotspot")) {
			Hotspot previousHotspot = hotspot;
			hotspotStack.push(previousHotspot);

			// The first argument is the nesting depth: the outermost hotspot sees a stack holding
			// [null], size 1, so depth 0, and one nested inside it gets depth 1.
			hotspot = new Hotspot(hotspotStack.size() - 1, objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository);
			FlipViewer.logDebug("MagazineParser", "A hotspot is created = " + hotspot.getPageId() + ", depthLevel = " + hotspot.getPriority());
			if (previousHotspot != null) {
				hotspot.setPreviousHotspot(previousHotspot);
			}
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("url")) {
			hotspot.setImagePath(IssueLoader.resolveUrl(objectsParser.baseUrl, value));
		} else if (localName.equals("autopopup")) {
			hotspot.setRestoreOnLoad(Boolean.parseBoolean(value));
		}
	}

}
