/*
 * Bitmap load callback that sets the loaded image, wrapped in a TiledBitmapDrawable, on the
 * popup's imageView; a failed load is ignored.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class PopupImageCallback implements ResourceCallback {

	private Popup popup;

	PopupImageCallback(Popup popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onFailure() {
	}

	@Override
	public final void onLoaded(String key, Object object) {
		Bitmap bitmap = (Bitmap) object;
		popup.imageView.setImageDrawable(new TiledBitmapDrawable(bitmap));
	}
}
