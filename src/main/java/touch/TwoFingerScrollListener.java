/*
 * Callback receiving a direction flag when a two-finger swipe completes.
 */
package touch;

public interface TwoFingerScrollListener {
    void onDirectionChanged(boolean direction);
}
