/*
 * Recognises a two-finger drag in which both fingers move the same vertical way, and checks on a
 * finger lift whether it ended as a swipe. onTouchEvent returns true while such a drag is being
 * tracked, and TouchGestureDetector uses that answer to set twoFingerScrolling. The listener is
 * called only when a lift follows a tracked drag and either finger has moved more than slopPx
 * along x from where the second finger came down.
 */
package touch;

import android.view.MotionEvent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;

public class TwoFingerScrollDetector {
    private TwoFingerScrollListener listener;
    private int slopPx;
    private boolean twoFingerActive;
    /**
     * Pointer y positions from the previous accepted move, rebased on every move.
     */
    private float startY0, startY1;
    /**
     * Pointer 0's y when the second finger came down, kept for the final direction.
     */
    private float anchorY0;
    private float currentY0, currentY1;
    private float startX0, startX1;

    private static final float MIN_SEPARATION_PX = 20f;

    public TwoFingerScrollDetector(int slopPx) {
        if (DrpConstants.debugEnabled) {
            Log.d("TwoFingerScrollDetector", " [DRP]      [TwoFingerScrollDetector] ");
        }
        this.slopPx = slopPx;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so pointer down and up match whichever finger
        // changed.
        int action = ev.getAction() & 0xff;

        switch (action) {
            default:
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startX0 = ev.getX(0);
                startX1 = ev.getX(1);
                currentY0 = ev.getY(0);
                currentY1 = ev.getY(1);
                float yRange = Math.abs(currentY0 - currentY1);
                float xRange = Math.abs(startX0 - startX1);
                float magnitude = (float) Math.sqrt( Math.pow(startX0-startX1, 2) + Math.pow(currentY0-currentY1, 2) );
                // The fingers must start more than 20 px apart; e.g. offsets of 12 and 16 give
                // exactly 20 and are rejected.
                if( magnitude > MIN_SEPARATION_PX ){
                    startY0 = ev.getY(0);
                    startY1 = ev.getY(1);
                    anchorY0 = startY0;
                    twoFingerActive = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if( twoFingerActive ){
                    if( ev.getPointerCount() < 2 ){
                        break;
                    }
                    float magnitude2 = (float) Math.sqrt( Math.pow(ev.getX(0)-ev.getX(1), 2) + Math.pow(ev.getY(0)-ev.getY(1), 2) );
                    if( magnitude2 > MIN_SEPARATION_PX ){
                        float dy0 = startY0 - ev.getY(0);
                        float dy1 = startY1 - ev.getY(1);
                        // fingers moving in opposite directions
                        if( (dy0 < 0 || dy1 < 0) && (dy0 > 0 || dy1 > 0) ){
                            twoFingerActive = false;
                            break;
                        }
                        startY0 = ev.getY(0);
                        startY1 = ev.getY(1);
                        return true;
                    }
                    twoFingerActive = false;
                    break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A plain ACTION_UP has one pointer, so only the lift of a finger that is not the
                // last can complete a swipe.
                if( twoFingerActive && listener != null && ev.getPointerCount() > 1 ){
                    if( Math.abs(ev.getX(0) - startX0) > slopPx || Math.abs(ev.getX(1) - startX1) > slopPx ){
                        // getY() reads pointer 0, so true means it ended above its starting y.
                        listener.onDirectionChanged(anchorY0 - ev.getY() > 0);
                        twoFingerActive = false;
                        return true;
                    }else{
                        twoFingerActive = false;
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                twoFingerActive = false;
                break;
        }

        return false;
    }

    public void setListener(TwoFingerScrollListener listener) {
        this.listener = listener;
    }
}
