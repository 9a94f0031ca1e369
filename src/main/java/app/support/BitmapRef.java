package app.support;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * A bitmap shared between the renderers, counted by reference: create() holds the first
 * reference, getBitmap(), acquire(), acquireBitmap() and retain() take one more, release() and
 * releaseBitmap() give one back, and the last release recycles the bitmap. Callers synchronize on
 * getLock() around their use. The tag names the caller in the log.
 */
public final class BitmapRef {
    private static final String TAG = "BitmapRef";

    private final Object lock = new Object();
    private Bitmap bitmap;
    private int count;

    private BitmapRef(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.count = bitmap == null ? 0 : 1;
    }

    public static BitmapRef create(Bitmap bitmap, String tag) {
        Log.d(TAG, "create " + tag);
        return new BitmapRef(bitmap);
    }

    public Object getLock() {
        return lock;
    }

    /** Takes a reference and gives the bitmap, or null once it was recycled. */
    public Bitmap getBitmap(String tag) {
        synchronized (lock) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            count++;
            return bitmap;
        }
    }

    public Bitmap acquire(String tag) {
        return getBitmap(tag);
    }

    public Bitmap acquireBitmap(String tag) {
        return getBitmap(tag);
    }

    public void retain(String tag) {
        synchronized (lock) {
            if (bitmap != null) {
                count++;
            }
        }
    }

    public void release(String tag) {
        synchronized (lock) {
            if (bitmap == null) {
                return;
            }
            if (--count <= 0) {
                Log.d(TAG, "recycle " + tag);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                count = 0;
            }
        }
    }

    public void releaseBitmap(String tag) {
        release(tag);
    }
}
