package buffers;

import java.nio.ByteBuffer;

import com.koushikdutta.async.ByteBufferList;

/**
 * BufferSizer picks the size of new buffers from the last reported size,
 * kept between a minimum and the pool's maximum
 */
public class BufferSizer {
    // Starting buffer size
    int size = 0;
    int minSize = 4 * 1024;
    final int maxSize = ByteBufferList.MAX_ITEM_SIZE;

    /** Allocate the default
     * @return the buffer allocated
     */
    public ByteBuffer allocateDefault() {
        // size starts at 0 and only setSize raises it, so until then this returns a buffer of
        // minSize.
        return allocate(size);
    }

    /**
     * Allocate a buffer based upon the "requested" size
     * @param requested the buffer size
     * @return the buffer
     */
    public ByteBuffer allocate(int requested) {
        // Clamp into [minSize, maxSize]. With minSize 4096, a request of 0 gives 4096. If minSize
        // is set above maxSize, maxSize wins.
        int allocSize = Math.min(Math.max(requested, minSize), maxSize);
        return ByteBufferList.obtain(allocSize);
    }

    /**
     * Minimum buffer size
     * @return min buffer size
     */
    public int getMinSize() {
        return minSize;
    }

    /** Set the minimum buffer size
     * @param minSize the minimum size
     * @return this (for chaining)
     */
    public BufferSizer setMinSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    /**
     * Set the default size from the last reported size
     * @param size the last reported size
     */
    public void setSize(long size) {
        // Always 2X;
        this.size = (int) Math.min(size * 2, maxSize);
    }
}
