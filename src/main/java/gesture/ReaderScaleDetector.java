/*
 * A ScaleGestureDetector that logs every touch event and passes it on to the standard scale
 * handling only while two or more pointers are down.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.bn.nook.cloud.iface.Log;

public class ReaderScaleDetector extends ScaleGestureDetector {

    public ReaderScaleDetector(Context context, OnScaleGestureListener gestureListener) {
        super(context, gestureListener);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("ReaderScaleGestureDetector", "onTouchEvent: event.getAction() = " + event.getAction() + ", event.getPointerCount() = " + event.getPointerCount());
        
        // Single-touch events never reach the parent detector and are reported as not consumed.
        if (event.getPointerCount() <= 1){
            return false;
        } else{
            return super.onTouchEvent(event);
        }
    }

}
