/*
 * Holds one scrubber page as a quad of four vertices with six floats each, copied into a direct
 * float buffer in native byte order. updateVertices moves some corners from the inherited position
 * and widens the quad when spreadRight is set, then copies the array into a new buffer.
 */
package com.bn.nook.drpcommon.components.gl.scrubber;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import pages.PageItem;

class PageQuad extends PageItem {

	/**
	 * Field initializers run after super(), so vertices is filled before allocateVertexBuffer
	 * reads it.
	 */
	public PageQuad(boolean spreadLeft) {
		super();
		allocateVertexBuffer();
		spreadRight = spreadLeft;
	}

	private void allocateVertexBuffer() {
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices).position(0);
	}

	// four vertices of six floats each
	private final float vertices[] = { 0.0f, 0.7f, 0.0f, 1.0f, 1.0f, 0.0f,
									  0.0f, -0.8f, 0.0f, 1.0f, 1.0f, 1.0f,
									  1.0f, -0.8f, 0.0f, 1.0f, 0.0f, 1.0f,
									  1.0f, 0.7f, 0.0f, 1.0f, 0.0f, 0.0f
	};
	
	protected FloatBuffer floatBuffer;
	protected Buffer rawBuffer;
	
	protected int pageSlot;
	protected FloatBuffer vertexBuffer;
	protected int pageWidth;
	protected float scaledWidth;
	private boolean spreadRight;

	protected float left;
	protected float right;
	protected float offsetX;

	@Override
	public void updateVertices() {
		if (spreadRight) {
			// Floats 1 and 19 follow position; with position 0.5 they become 0.2 here and -0.3 in
			// the other branch.
			vertices[1] = vertices[19] = -0.8f + position * 2.0f;
			vertices[12] = vertices[18] = 2.0f;
		} else {
			vertices[1] = vertices[19] = -0.8f + position;
			vertices[12] = vertices[18] = 1.0f;
		}
		// Each update allocates a new direct buffer instead of rewriting the old one.
		allocateVertexBuffer();
	}
	
	public void release() {
	}

}
