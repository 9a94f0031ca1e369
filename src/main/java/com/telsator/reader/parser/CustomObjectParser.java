/*
 * Creates a CustomDMObject for a customobject element from the id, rectangle and base url that
 * ObjectsParser holds for the current object. It then stores the classtype text as the custom
 * class type and passes the parameters text to setObjectName. ObjectsParser obtains the object
 * through getResult when the object ends.
 */
package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.CustomDMObject;
import com.telsator.reader.dmobjects.DMObject;

import org.xml.sax.Attributes;

final class CustomObjectParser extends BaseHandler {

	private CustomDMObject customObject;

	public CustomObjectParser(final ObjectsParser parent) {
		super(parent);
		addChild("classtype", this);
		addChild("parameters", this);
	}

	@Override
	DMObject getResult() {
		return customObject;
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("customobject")) {
			customObject = new CustomDMObject(objectsParser.objectId, objectsParser.x, objectsParser.y, objectsParser.width, objectsParser.height, objectsParser.repository, objectsParser.baseUrl);
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("classtype")) {
			customObject.setCustomClassType(value);

		} else if (localName.equals("parameters")) {
			customObject.setObjectName(value);

		}
	}

}
