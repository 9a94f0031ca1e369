/*
 * Shows an image view on a page at the object's bounds, with click handling by an
 * ActionClickListener and touch handling by a GestureTouchListener. createView adds the view and
 * asks the reader cache for the url image scaled by scaleX and scaleY, delivered to a
 * FrameImageCallback. Unload and recycle remove the view again, and saveState returns null, so
 * nothing is restored.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;

public final class CloseButtonObject extends DMObject {
    private String url;
    ImageView closeIcon;
    boolean iconShown;
	Hotspot hotspot;

	@Override
    public void onPageInView() {
    }

	@Override
    public void onPageOutOfView() {
    }

    @Override
    public Bundle saveState () {
        return null;
    }

	@Override
    public void onPageDisappearing(FrameLayout pageLayout) {
    }

	@Override
    public void onPageDisappearingStopped(FrameLayout pageLayout) {
    }

    /**
     * Removes the view before clearing its drawable and reference. It does nothing when no view
     * exists, so repeated unload and recycle calls are harmless.
     */
    private void removeIcon( FrameLayout pageLayout ) {
        if ( closeIcon != null ) {
            pageLayout.removeView( closeIcon );
            closeIcon.setImageDrawable( null );
            closeIcon = null;
        }
    }

	@Override
	public void onPageUnload(FrameLayout pageLayout) {
        FlipViewer.logDebug( "Close", "onPageNoLongerSelected()" );
        removeIcon(pageLayout);
	}

	@Override
	public void onPageLoad(FrameLayout pageLayout) {
    }

	@Override
	public void onPageRecycled(FrameLayout pageLayout) {
        removeIcon( pageLayout );
	}

    @Override
    public void createView(FrameLayout pageLayout, Bundle savedState) {
        FlipViewer.logDebug( "Close", "onPageSelected()#url = " + url );
        closeIcon = new ImageView( pageLayout.getContext() );

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( getWidth(), getHeight() );
        layoutParams.setMargins(getLeft(), getTop(), 0, 0 );
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // The image is set through FrameImageCallback rather than here.
        repositories.getReaderCache().loadScaledBitmap(url, scaleX, scaleY, new FrameImageCallback(this));

        closeIcon.setLayoutParams(layoutParams);
        // Unlike AudioObject, the gesture listener is attached whatever the swipe setting is.
        closeIcon.setOnTouchListener(new GestureTouchListener(repositories.getReaderSettings()));
        closeIcon.setOnClickListener( new ActionClickListener( this ) );
        pageLayout.addView( closeIcon );
    }

	public void setHotspot ( Hotspot h ) {
		hotspot = h;
	}

	public void setUrl ( String url ) {
		this.url = url;
	}

	public void setIconShown ( boolean show ) {
		iconShown = show;
	}

	public CloseButtonObject(RepositoryScope repositories) {
		super(repositories);
	}

}
