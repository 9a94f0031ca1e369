package app.layout;

import app.curl.CurlTexture;

public class CompactLayoutSpec extends BaseLayoutItem {
	
	private int width;
	private int height;
	private CurlTexture bounds;
	
	public CompactLayoutSpec(
			int aWidth,
			int aHeight,
			CurlTexture aBounds) {
		// Passes false, while FullLayoutSpec passes true.
		super(false, null);
		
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
