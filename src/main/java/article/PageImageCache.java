/*
 * Caches decoded page images in two fixed pools of reusable slots: six low-res slots and two
 * high-res slots. Page n always maps to slot n % 6 or n % 2, so loading a page evicts whatever
 * page last used that slot. getPage tries the high-res slot first unless lowresOnly is set, then
 * falls back to the low-res slot. Each slot allocates its backing byte array on its first fill and
 * reuses it afterwards. Each pool has its own lock, and reset only marks slots empty without
 * freeing their arrays.
 */
package article;

import android.util.SparseArray;

import com.bn.nook.cloud.iface.Log;

import drp.content.ContentReader;
import drp.content.DrpConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import reader.content.Page2;
import reader.content.PageBitmap;

/**
 * Keeps a cache of recently used drp page images, either high res, low res, or
 * both.
 */
public class PageImageCache {

	/**
	 * Low-res pool keyed 0..5; page n uses the slot at n % 6, so pages 1 and 7 share a slot.
	 */
	private SparseArray lowresBuffers;
	/**
	 * High-res pool keyed 0..1; page n uses the slot at n % 2.
	 */
	private SparseArray hiresBuffers;
	private ArrayList pages;
	private SparseArray pageIndexMap;
	private Object lowresLock = new Object();
	private Object hiresLock = new Object();
	/**
	 * Holds the lazily created blank page from getBlankPage; it is not part of either pool.
	 */
	private PageBitmap hiresBuffer;

	/**
	 * Every slot starts with index -1, which matches no valid page index, so the first lookup for
	 * any page fills its slot.
	 */
	public PageImageCache(ArrayList<Page2> pages) {
		this.lowresBuffers = new SparseArray(6);
		this.hiresBuffers = new SparseArray(2);
		this.pages = pages;

		this.pageIndexMap = new SparseArray(6);

		for (int i = 0; i < 6; ++i) {
			PageBitmap lowresBuffer = new PageBitmap();
			lowresBuffer.index = -1;
			this.lowresBuffers.append(i, lowresBuffer);
		}

		for (int i = 0; i < 2; ++i) {
			PageBitmap hiresBuffer = new PageBitmap();
			hiresBuffer.buffer = null;
			hiresBuffer.index = -1;
			this.hiresBuffers.append(i, hiresBuffer);
		}
	}

	/**
	 * Allocates the backing array on first use (20971520 bytes, or 5242880 when lowRes) and lets
	 * the content reader decode into it in place. Returns false on allocation failure or when the
	 * reader returns null. It never changes buffer.index; callers stamp the index only after a
	 * true result.
	 */
	private boolean fillBuffer(String pageUrl, PageBitmap buffer, boolean lowRes) {
		if (buffer.buffer == null) {
			// low res pages get the smaller backing buffer
			int bytes = 20971520;
			if (lowRes) {
				bytes = 5242880;
			}
			try {
				buffer.buffer = ByteBuffer.wrap(new byte[bytes]);
			} catch (OutOfMemoryError e) {
				// no memory for the backing buffer, so the page cannot be filled
				return false;
			}
		}
		// The reader writes pixel data into the array and returns width and height in its first
		// two entries.
		int bytes[] = ContentReader.getInstance().fillImageBufferFromBytes(pageUrl, buffer.buffer.array());
		if (bytes == null) {
			return false;
		}
		buffer.width = bytes[0];
		buffer.height = bytes[1];
		return true;
	}

	/**
	 * Allocates two bytes per pixel; for the 1x1 blank page that is a 2-byte array.
	 */
	private ByteBuffer createBlankBuffer(int width, int height) {
		byte[] buffer = new byte[width * height * 2];
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				buffer[(((i * height) + j) * 2) + 0] = 0;
				buffer[(((i * height) + j) * 2) + 1] = 0;
			}
		}

		return ByteBuffer.wrap(buffer);
	}

	/**
	 * Only the index markers are reset. The backing arrays stay allocated and are overwritten by
	 * the next fill.
	 */
	public void reset() {
		for (int i = 0; i < 6; ++i) {
			((PageBitmap)this.lowresBuffers.valueAt(i)).index = -1;
		}
		this.pageIndexMap.clear();
		for (int i = 0; i < 2; ++i) {
			((PageBitmap)this.hiresBuffers.valueAt(i)).index = -1;
		}
	}

	public int getPageCount() {
		return this.pages.size();
	}

	/**
	 * Built once and then shared. Index -100 differs from the -1 empty marker and from any real
	 * page index.
	 */
	public synchronized PageBitmap getBlankPage() {
		if (this.hiresBuffer == null) {
			this.hiresBuffer = new PageBitmap();
			this.hiresBuffer.buffer = createBlankBuffer(1, 1);
			this.hiresBuffer.width = 1;
			this.hiresBuffer.height = 1;
			this.hiresBuffer.index = -100;
		}
		return this.hiresBuffer;
	}

	/**
	 * Returns null for an out-of-range index. Example: index 7 checks high-res slot 1, then
	 * low-res slot 1, and a fill there evicts page 1.
	 */
	public PageBitmap getPage(int index, boolean lowresOnly) {
		if (index < 0 || index >= this.pages.size()) {
			return null;
		}

		String pageUrl = ((Page2) this.pages.get(index)).getImageUrl();
		if (!lowresOnly) {
			synchronized (this.hiresLock) {
				PageBitmap found = (PageBitmap)this.hiresBuffers.valueAt(index % 2);
				if (found.index == index) {
					Log.d("ContentImageProvider", "hires get index = " + index);
					return found;
				}

				// If the high-res fill fails, control falls through to the low-res path.
				if (fillBuffer(pageUrl, found, false)) {
					Log.d("ContentImageProvider", "hires fillImage index = " + index);
					synchronized (this.hiresLock) {
						found.index = index;
					}
					return found;
				}
			}
		}

		PageBitmap buffer;
		synchronized (this.lowresLock) {
			buffer = (PageBitmap)this.lowresBuffers.valueAt(index % 6);

			// A hit needs both a matching index and an allocated array.
			if (buffer.index == index) {
				if (buffer.buffer != null) {
					Log.d("ContentImageProvider", " lowres get index = " + index);
					return buffer;
				}
			}
		}

		if (pageUrl == null) {
			return null;
		}

		// The size of a newly allocated array follows lowresOnly. Reaching here after a high-res
		// attempt (lowresOnly false) allocates the larger size.
		synchronized (this.lowresLock) {
			if (fillBuffer(pageUrl, buffer, lowresOnly)) {
				Log.d("ContentImageProvider", " lowres fillImage index = " + index);
				((PageBitmap)this.lowresBuffers.valueAt(index % 6)).index = index;
				return buffer;
			}
		}

		if (DrpConstants.debugEnabled) {
			Log.e("ContentImageProvider", " [DRP]     [failed to fill data in in ImageBuffer] ");
		}
		return null;
	}

	/**
	 * True for any non-null list, including an empty one.
	 */
	public boolean hasPages() {
		return this.pages != null;
	}

}
