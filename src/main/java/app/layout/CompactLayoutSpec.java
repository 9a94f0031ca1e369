/*
 * Holds a width, a height and its own GF2Matrix copy, with false as its FlagBase flag.
 */
package app.layout;

import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix;

public class CompactLayoutSpec extends BaseLayoutItem {
	
	private int width;
	private int height;
	private GF2Matrix bounds;
	
	public CompactLayoutSpec(
			int aWidth,
			int aHeight,
			GF2Matrix aBounds) {
		// Passes false as the flag and null for the McElieceParameters argument that
		// BaseLayoutItem takes.
		super(false, null);
		
		this.width = aWidth;
		this.height = aHeight;
		// Keeps its own copy of the given bounds.
		this.bounds = new GF2Matrix(aBounds);
		
	}
		
	public GF2Matrix getBounds() {
		return this.bounds;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
}
