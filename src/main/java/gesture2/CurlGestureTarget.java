package gesture2;

import com.bn.nook.reader.curlOGL.CurlView;

/**
 * This interface represents a class that is the target of gesture actions.
 * 
 */
public interface CurlGestureTarget {
	
	void onTap  ( float x, float y );
	void onDragMove ( float x, float y, float dX, float dY );
	void onDragEnd ( float x, float y );
	/**
	 * dirX is 1 when the finger moved left and -1 otherwise, as the detector sends it.
	 */
	void onSwipe ( float x, float y, int dirX ) ;
	CurlView getCurlView ();
	void onFlingTo ( float velocity );
	void onTapFlip ( float x, float y, float scaleX, float scaleY, float offsetX, float offsetY );
	
}
