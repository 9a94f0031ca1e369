/*
 * Fetch task that loads one page image from a PageImageCache on a pool thread. It hands the image
 * to the handler as the message object, with 910 as arg1.
 */
package pool;

import android.os.Message;

import article.PageImageCache;

import com.bn.nook.cloud.iface.Log;

import reader.content.PageBitmap;

public class CurlImageFetchTask extends FetchTask {
	private PageImageCache source;
	private int page;
	private PageBitmap mImageData;
	private boolean forward;

	public CurlImageFetchTask(int page, boolean forward, PageImageCache source) {
		this.page = page;
		this.source = source;
		this.forward = forward;
	}

	@Override
	protected Message createMessage(int type) {
		// Returning null makes FetchTask send an empty message of the same type instead.
		if (mImageData != null && handler != null) {
			return handler.obtainMessage(type,
					910, 0, mImageData);
		}

		return null;
	}

	@Override
	public void fetch() {
		// The cache receives the inverse of forward as its second argument.
		mImageData = source.getPage(page, !forward);
		Log.d("CurlImgFetcher", "mImageData = " + mImageData);
	}
}
