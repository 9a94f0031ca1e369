/*
 * Callbacks a gesture detector invokes for taps, long presses, scrolls, flings, pinch scaling and
 * two-finger swipes, carrying view coordinates, distances or velocities.
 */
package touch;

public interface GestureListener {
    void onDoubleTap(float x, float y);
    void onSingleTapConfirmed(float x, float y);
    void onFling(float x, float y, float velocityX, float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
    void onScaleBegin(float scaleFactor);
    void onScroll(float x, float y, float distanceX, float distanceY);
    void onTouchUp(float x, float y);
    void onLongPress(float x, float y);
    void onTwoFingerScrollEnd();
    void onHorizontalScroll(float x, float y, boolean horizontal);
    void onScrollCancelled();
}
