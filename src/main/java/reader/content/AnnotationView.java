/*
 * An ImageView that also holds an Annotation2 and integer x and y offsets; the class only stores
 * and returns these values and does not use them itself.
 */
package reader.content;

import android.content.Context;
import android.widget.ImageView;

import reader.annotation.Annotation2;

public class AnnotationView extends ImageView {
	private Annotation2 annotation;
	/**
	 * Both offsets stay 0 until their setters are called.
	 */
	private int xOffset;
	private int yOffset;
	
	public AnnotationView(Context context) {
		super(context);
	}

	public Annotation2 getAnnotation() {
		return this.annotation;
	}

	public int getXOffset() {
		return this.xOffset;
	}

	public int getYOffset() {
		return this.yOffset;
	}

	public void setAnnotation(Annotation2 annotation) {
		this.annotation = annotation;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

}
