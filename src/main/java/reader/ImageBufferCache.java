/*
 * Holds image data for the pages of an image book in two fixed rings of BufferState slots: six
 * forward and two backward. Each slot's end records which page index it currently holds, with -1
 * meaning none. getBuffer picks a slot by index modulo the ring size and reuses it when end
 * matches; otherwise it refills it from ContentReader and falls back to a shared blank buffer.
 * Image dimensions are cached the same way in six slots and feed computeInsets and computeTrim.
 * Those measure how much padding each image needs at a target aspect ratio. forwardLock and
 * backwardLock guard their rings during lookup and fill.
 */
package reader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import app.drp.ImageUtils;
import app.renrevex.BufferState;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;

import reader.model.Page2;

import reader2.ContentReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ImageBufferCache {
    private SparseArray forwardBuffers = new SparseArray(6);
    private SparseArray backwardBuffers = new SparseArray(2);
    /**
     * Six size slots shared by index modulo 6. setPages replaces it, and resetBuffers clears it.
     */
    private SparseArray sizeCache;
    private Object forwardLock = new Object();
    private Object backwardLock = new Object();
    private Activity activity;
    /**
     * Lazily created blank buffer that getBlankBuffer hands out when no page data is available.
     */
    private BufferState buffer;
    private ArrayList pages;
    /**
     * While set, computeTrim reports zero trims.
     */
    private boolean paused;

    /**
     * index records which page this size belongs to, because several pages share one slot.
     */
    private class ImageSizeEntry {
        float height;
        int index;
        float width;

        public ImageSizeEntry(int index, float[] size) {
            this.index = index;
            this.width = size[0];
            this.height = size[1];
        }
    }

    /**
     * Every slot starts with end -1, so no page index matches until a fill succeeds. Backing
     * arrays are allocated later by fillBuffer.
     */
    public ImageBufferCache(ArrayList<Page2> pages, Activity activity) {
        this.pages = pages;
        this.activity = activity;
        this.sizeCache = new SparseArray(6);
        for (int i = 0; i < 6; i++) {
            BufferState bufferState = new BufferState();
            bufferState.end = -1;
            this.forwardBuffers.put(i, bufferState);
        }
        for (int i = 0; i < 2; i++) {
            BufferState bufferState = new BufferState();
            bufferState.buffer = null;
            bufferState.end = -1;
            this.backwardBuffers.put(i, bufferState);
        }
    }

    /**
     * 用给定路径的图片数据填充缓存。
     *
     * @param path The path to the image file.
     * @param isImageGen <code>true</code>时使用较小的缓存。
     * @return <code>true</code>为成功填充，<code>false</code>失败。
     */
    private boolean fillBuffer(String path, BufferState bufferState, boolean isImageGen) {

        // A slot keeps its backing array across fills, so only its first fill allocates: 5 MiB
        // when isImageGen is true, 20 MiB otherwise.
        if (bufferState.buffer == null) {

            int buffBackingSize = isImageGen ? 1024 * 5 * 1024 : 1024 * 20 * 1024;
            byte[] backing = null;
            try {
                backing = new byte[buffBackingSize];
                bufferState.buffer = ByteBuffer.wrap(backing);

            } catch (OutOfMemoryError error) {
                // On allocation failure the Glide cache is cleared on the UI thread and a GC is
                // requested.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NookApplication.clearGlideCache();
                    }
                });
                System.gc();
                // Without the backing array the page cannot be filled.
                return false;
            }
        }
        ContentReader reader = ContentReader.getInstance();
        // Fills the slot's existing array. header[0] and header[1] become marker and start, and
        // the caller sets end to the page index.
        int[] header = reader.fillImageBufferFromBytes(path, bufferState.buffer.array());
        if (header != null) {
            bufferState.marker = header[0];
            bufferState.start = header[1];

            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns width * height * 2 zero bytes, two per pixel; a 1x1 buffer is two bytes.
     */
    private ByteBuffer createBlankBuffer(int width, int height) {
        byte[] pixels = new byte[width * height * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dstPos = (y * height + x) * 2;
                pixels[dstPos] = (byte) 0x0;
                pixels[dstPos + 1] = (byte) 0x0;
            }
        }
        return ByteBuffer.wrap(pixels);
    }

    /**
     * Marks every slot empty and drops the cached sizes, but keeps the backing arrays for reuse,
     * unlike clearBuffers.
     */
    public void resetBuffers() {
        int i = 0;
        while (true) {
            if (i < 6) {
                ((BufferState) this.forwardBuffers.valueAt(i)).end = -1;
                i++;
            } else {
                this.sizeCache.clear();
                int i2 = 0;
                while (i2 < 2) {
                    ((BufferState) this.backwardBuffers.valueAt(i2)).end = -1;
                    i2++;
                }
                return;
            }
        }
    }

    /**
     * 获取页数。
     *
     * @return 返回图片的页数。
     */
    public int getPageCount() {
        if (this.pages == null) {
            return 0;
        }
        return this.pages.size();
    }

    /**
     * 获取空白填充 {@link BufferState BufferState}。
     *
     * @return 返回空白填充的<code>BufferState<code/>。
     */
    public synchronized BufferState getBlankBuffer() {
        // end -100 never equals a page index, so the blank buffer is never taken for a cached
        // page.
        if (this.buffer == null) {
            this.buffer = new BufferState();
            this.buffer.buffer = createBlankBuffer(1, 1);
            this.buffer.marker = 1;
            this.buffer.start = 1;
            this.buffer.end = -100;
        }
        return this.buffer;
    }

    /**
     * 获取图片资源的大小。
     * <code>size</code>为宽高组成的数组。
     */
    public boolean getImageSize(int index, float[] size) {
        if (this.pages == null || index < 0 || index >= this.pages.size()) {
            return false;
        }
        // Pages 2 and 8 both map to slot 2; the entry's index shows which of them is cached there.
        int idx = index % 6;
        ImageSizeEntry e;
        if (idx < this.sizeCache.size()) {
            e = (ImageSizeEntry) this.sizeCache.valueAt(idx);
        } else {
            e = null;
        }
        if (e == null || e.index != index) {
            // On a miss the bounds are decoded from the page's image URL. A null result fails
            // without changing the cache.
            BitmapFactory.Options options = ImageUtils.decodeBoundsOptions(((Page2) this.pages.get(index)).getImageUrl());
            if (options == null) {
                return false;
            }
            size[0] = (float) options.outWidth;
            size[1] = (float) options.outHeight;
            this.sizeCache.put(idx, new ImageSizeEntry(index, size));
        } else {
            size[0] = e.width;
            size[1] = e.height;
        }
        return true;
    }

    /**
     * 获取正向或后向的缓存。
     *
     * @return 返回<code>BufferState<code/>。
     */
    public BufferState getBuffer(int index, boolean forward) {
        BufferState rc;
        // Any index past the last page gets the blank buffer.
        if (index > this.pages.size() - 1) {
            return getBlankBuffer();
        }
        String url = ((Page2) this.pages.get(index)).getImageUrl();

        // Backward requests try the two-slot ring first; a failed fill falls through to the
        // forward ring.
        if (!forward) {
            synchronized (this.backwardLock) {
                BufferState state = (BufferState) this.backwardBuffers.valueAt(index % 2);
                if (state.end == index) {
                    return state;
                }
                if (fillBuffer(url, state, false)) {
                    synchronized (this.backwardLock) {
                        state.end = index;
                    }
                    return state;
                }
            }
        }

        // A hit returns the slot already holding this page without refilling.
        synchronized (this.forwardLock) {
            rc = (BufferState) this.forwardBuffers.valueAt(index % 6);
            if (rc.end == index) {
                rc = (BufferState) this.forwardBuffers.valueAt(index % 6);
                return rc;
            }
        }

        // With no cached slot and no image URL, the result is null rather than the blank buffer.
        if (url == null) {
            return null;
        }
        synchronized (this.forwardLock) {
            rc = (BufferState) this.forwardBuffers
                    .valueAt(index % 6);
            // The forward flag is passed as isImageGen, so forward fills use 5 MiB backings and
            // backward fills 20 MiB. The slot is filled under the lock, so two requests for the
            // same slot do not write it at once.
            if (fillBuffer(url, rc, forward)) {
                rc.end = index;
                return rc;
            }
        }
        // NOTIZ: filling image memory buffer was unsuccessful a blank
        // image is returned
        if (DrpConstants.debugEnabled) {
            Log.e("ContentImageProvider",
                    " [DRP]     [failed to fill data in in ImageBuffer] ");
        }
        return getBlankBuffer();
    }

    /**
     * 计算index附近页面（index - 3 到 index + 2）图片留白比例的最小值。
     *
     * @param index              中心页的索引。
     * @param desiredAspectRatio 期望宽高比。
     * @param trim               数组参数，存储结果，trim[0]为宽方向，trim[1]为高方向。
     * @param surroundsIndex     需要检查图片能否解码的页索引。
     */
    public synchronized void computeTrim(int index, float desiredAspectRatio, float[] trim, int surroundsIndex) {
        if (this.pages == null) {
            return;
        }
        float[] dstSize = new float[]{1.0f, 1.0f};
        // If the surrounding page's bounds cannot be decoded, both trims are set to 0.
        if (surroundsIndex >= 0 && surroundsIndex <= this.pages.size() - 1
                && ImageUtils.decodeBoundsOptions(((Page2) this.pages.get(surroundsIndex)).getImageUrl()) == null) {
            trim[0] = 0.0f;
            trim[1] = 0.0f;
            return;
        }
        // Index values from -1 through the page count are accepted. Neighbours outside the list
        // simply have no size.
        if (this.paused || index < -1 || (this.pages != null && index > this.pages.size())) {
            trim[0] = 0.0f;
            trim[1] = 0.0f;
            return;
        }

        // Trims only decrease from what the caller passed in, so the caller should start them at
        // 1. A neighbour without a size contributes 1. Insets of 0.2 and 0.1 across the window
        // leave 0.1.
        for (int i = index - 3; i < index + 3; i++) {
            computeInsets(i, desiredAspectRatio, dstSize);
            trim[0] = Math.min(trim[0], dstSize[0]);
            trim[1] = Math.min(trim[1], dstSize[1]);
            dstSize[0] = 1.0f;
            dstSize[1] = 1.0f;
        }

    }

    /**
     * 计算图片在期望宽高比下的留白比例，并将结果存储在参数buff中。
     *
     * @param desiredAspectRatio 期望宽高比。
     */
    public synchronized void computeInsets(int i, float desiredAspectRatio, float[] buff) {

        // buff first receives the image size, then is overwritten with insets. At 800x600 and
        // ratio 1.0, w/h is 1.33, which exceeds 1, so dW = dH = 800. buff becomes 0 and (800 -
        // 600) / 800 = 0.25. When no size is available, both values are 1.
        if (getImageSize(i, buff)) {

            float w = buff[0];
            float h = buff[1];
            float dW, dH;

            if (w / h > desiredAspectRatio) {
                dH = w / desiredAspectRatio;
                dW = w;
            } else {
                dW = h * desiredAspectRatio;
                dH = h;
            }
            buff[0] = (dW - w) / dW;
            buff[1] = (dH - h) / dH;
        } else {
            buff[0] = 1.0f;
            buff[1] = 1.0f;
        }
    }

    /**
     * 如果页面列表不为null，返回true，反之false；
     */
    public boolean hasPages() {
        return this.pages != null;
    }

    /**
     * Unlike resetBuffers, this also drops the backing arrays so the next fill reallocates, and it
     * leaves the size cache alone.
     */
    public void clearBuffers() {
        int i = 0;
        while (true) {
            if (i < 6) {
                ((BufferState) this.forwardBuffers.valueAt(i)).end = -1;
                ((BufferState) this.forwardBuffers.valueAt(i)).buffer = null;
                i++;
            } else {
                int i2 = 0;
                while (i2 < 2) {
                    ((BufferState) this.backwardBuffers.valueAt(i2)).end = -1;
                    ((BufferState) this.backwardBuffers.valueAt(i2)).buffer = null;
                    i2++;
                }
                System.gc();
                return;
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 设置图片 {@link Page2 Page2} 数组。
     *
     * @param pages 数组。
     */
    public void setPages(ArrayList<Page2> pages) {
        // Buffer slots keep their end values, so a slot that matches an index can return the
        // previous list's data until resetBuffers or clearBuffers runs.
        this.pages = pages;
        this.sizeCache = new SparseArray(6);
    }

}
