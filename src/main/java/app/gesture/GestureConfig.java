/*
 * Fixed fling velocity threshold and gesture re-enable delay, in milliseconds.
 */
package app.gesture;

public abstract class GestureConfig {
	public static float getFlingVelocityThreshold() {
		return 1000f;
	}
	
	public static long getGestureDelayMillis() {
		return 4000;
	}
}
