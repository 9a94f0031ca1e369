package com.telsator.reader.parser;

import com.telsator.reader.dmobjects.DMObject;

/**
 * Base for object handlers that read the shared parent ObjectsParser's current id, type, rect,
 * repository and base.
 */
abstract class BaseHandler extends ElementHandler {

	ObjectsParser objectsParser;

	public BaseHandler(final ObjectsParser parent) {
		objectsParser = parent;
	}

	/**
	 * Call after one of the onXXX callbacks have returned to receive the parsed data.
	 * @return the parsed data.
	 */
	abstract DMObject getResult();

}
