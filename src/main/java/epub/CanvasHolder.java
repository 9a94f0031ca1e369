/*
 * Gives access to a Canvas and a call to invalidate it.
 */
package epub;

import android.graphics.Canvas;

public interface CanvasHolder {
	public Canvas getCanvas();
	public void invalidateCanvas();
}
