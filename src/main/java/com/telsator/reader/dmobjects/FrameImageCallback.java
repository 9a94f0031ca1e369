/*
 * Bitmap load callback that sets the loaded image, wrapped in a TiledBitmapDrawable, as the close
 * button's closeIcon drawable; a failed load leaves the icon unchanged.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class FrameImageCallback implements ResourceCallback {

	private CloseButtonObject closeButton;

	FrameImageCallback(CloseButtonObject closeButton) {
		super();
		this.closeButton = closeButton;
	}

	@Override
	public final void onFailure() {
	}

	@Override
	public final void onLoaded(String key, Object object) {
		// The loaded object is cast to a Bitmap, so any other type throws ClassCastException.
		Bitmap bitmap = (Bitmap) object;
		closeButton.closeIcon.setImageDrawable(new TiledBitmapDrawable(bitmap));
	}
}
