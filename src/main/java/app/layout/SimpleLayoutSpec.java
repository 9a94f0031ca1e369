package app.layout;

import app.curl.CurlTexture;

public class SimpleLayoutSpec extends AbstractLabeledItem {
	
	private int width;
	private int height;
	private CurlTexture bounds;
	
	public SimpleLayoutSpec(
			int aWidth,
			int aHeight,
			CurlTexture aBounds,
			String aLabel) {
		// Always false here, while LayoutSpec passes true.
		super(false, aLabel);
		
		this.width = aWidth;
		this.height = aHeight;
		// Keeps its own copy of the given bounds.
		this.bounds = new CurlTexture(aBounds);
		
	}
		
	/**
	 * Returns the held copy itself, not a new one.
	 */
	public CurlTexture getBounds() {
		return this.bounds;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
}
