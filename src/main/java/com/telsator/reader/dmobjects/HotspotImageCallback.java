/*
 * Bitmap load callback that sets the loaded image, wrapped in a TiledBitmapDrawable, on the
 * hotspot's imageView; a failed load is ignored.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.bitmap.ResourceCallback;

final class HotspotImageCallback implements ResourceCallback {

	private Hotspot hotspot;

	HotspotImageCallback(Hotspot hotspot) {
		super();
		this.hotspot = hotspot;
	}

	@Override
	public final void onFailure() {
	}

	@Override
	public final void onLoaded(String key, Object object) {
		Bitmap bitmap = (Bitmap) object;
		hotspot.imageView.setImageDrawable(new TiledBitmapDrawable(bitmap));
	}
}
