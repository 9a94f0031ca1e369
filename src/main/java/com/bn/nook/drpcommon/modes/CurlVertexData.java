/*
 * Plain holder for a page's curl vertex data and texture ids, where both textures and the page
 * index start at -1 instead of Java's default 0.
 */
package com.bn.nook.drpcommon.modes;

import java.nio.ByteBuffer;

public class CurlVertexData {
	protected int vertexCount;
	protected float curlRadius;
	protected float curlHeight;
	protected int curlSteps;
	protected ByteBuffer vertexBuffer;
	protected int frontTexture;
	protected int backTexture;
	protected int pageIndex;

	public CurlVertexData() {
		super();
		this.frontTexture = -1;
		this.backTexture = -1;
		this.pageIndex = -1;
	}
}
