/*
 * Fetch task that builds a BitmapHolder for one page through ImageLoader. It hands the holder to
 * the handler as the message object, with 910 as arg1.
 */
package pool;

import android.os.Message;

import com.bn.nook.reader.ui.ImageLoader;

import reader.content.BitmapHolder;

public class PageFetchTask extends FetchTask {
	private String FileName;
	private String PageId;
	private boolean isSpreadable;
	private int Width;
	private int Height;

	private int pageIndex;
	private BitmapHolder pageData;

	public PageFetchTask(String filename, String pageId, int pageIndex,
			boolean isSpreadable, int width, int height) {
		this.FileName = filename;
		this.PageId = pageId;
		this.pageIndex = pageIndex;
		this.isSpreadable = isSpreadable;
		this.Width = width;
		this.Height = height;
	}

	@Override
	protected Message createMessage(int type) {
		if (pageData != null && handler != null) {
			return handler.obtainMessage(type,
					910, 0, pageData);
		}

		return null;
	}

	@Override
	public void fetch() {
		// Changes the priority of the current pool thread, which persists for later tasks reused
		// on that thread.
		android.os.Process.setThreadPriority(1);
		pageData = new BitmapHolder();
		// pageIndex is also stored as the holder's sample size.
		pageData.setSampleSize(this.pageIndex);

		// Spreadable pages are scaled to Width and Height; other pages load through loadImagePair.
		// Both paths get true only for pageIndex 0.
		if (this.isSpreadable) {
			pageData.setBitmap(ImageLoader.loadScaled(this.FileName,
					this.PageId, this.pageIndex == 0 ? true : false, Width,
					Height));
		} else {
			pageData.setBitmap(ImageLoader.loadImagePair(this.FileName,
					this.PageId, this.pageIndex == 0 ? true : false));
		}
	}

}
