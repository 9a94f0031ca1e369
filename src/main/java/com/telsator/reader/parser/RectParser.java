package com.telsator.reader.parser;

import org.xml.sax.Attributes;

/**
 * Parses the x, y, width and height elements.
 */
final class RectParser extends ElementHandler {

	/**
	 * Each field stays 0 until its element is seen.
	 */
	private int x;
	private int y;
	private int width;
	private int height;

	public RectParser() {
		addChild("x", this);
		addChild("y", this);
		addChild("width", this);
		addChild("height", this);
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {}

	@Override
	public final void setText(String localName, String value) {
		// Uses parseCoordinate, as the other coordinate fields do, so decimal text such as
		// "500.0" is accepted.
		if (localName.equals("x")) {
			this.x = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("y")) {
			this.y = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("width")) {
			this.width = IssueLoader.parseCoordinate(value);
		} else if (localName.equals("height")) {
			this.height = IssueLoader.parseCoordinate(value);
		}
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

}
