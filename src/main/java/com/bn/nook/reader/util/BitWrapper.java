/*
 * Holds one rendered page image as a BitmapRef, along with that page's number, type, position,
 * location, natural size, rotation and scale. The wrapper keeps one acquire of its own on the
 * stored reference: the constructor or setBitmapRef takes it, and recycle or the next setBitmapRef
 * gives it back. Every other read of the bitmap takes the ref's lock, acquires, reads and releases
 * in one step. Methods that touch the bitmap lock the wrapper first and the BitmapRef second.
 * Pixels can be copied into a reusable byte array, and getByteBuffer serves that copy until
 * recycle clears it.
 */
package com.bn.nook.reader.util;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import app.support.BitmapRef;

import java.nio.ByteBuffer;

public class BitWrapper {
    private int page;
    /**
     * Volatile so unsynchronized readers such as applyTo and toString see the latest reference
     * that setBitmapRef or recycle stored.
     */
    private volatile BitmapRef bitmapRef;
    private byte[] pixelBuffer;
    private int type;
    private String baseLocation;
    private int offset;
    private int screenNumber;
    private PointF naturalSize;
    private String location;
    /**
     * -1 means no rotation has been set; recycle puts it back to -1.
     */
    private int rotation = -1;
    /**
     * Stays 0.0 when the five-argument constructor is used directly, until updateScale runs.
     */
    private double scale;
    private final int sourceIndex;

    public BitWrapper(Bitmap inBitmap, PointF inSize, int pageNum,
                      int bitmapType, int source, double scale) {
        this(BitmapRef.create(inBitmap, "(field) BitWrapper.ctor"), inSize, pageNum, bitmapType, source, scale);
        // After the delegated constructor has taken the wrapper's own acquire, this releases the
        // hold tagged at create time, so the Bitmap that was passed in is not held twice.
        if (this.bitmapRef != null) {
            synchronized (this.bitmapRef.getLock()) {
                this.bitmapRef.releaseBitmap("(field) BitWrapper.ctor");
            }
        }
    }

    public BitWrapper(BitmapRef bitmapRef, PointF inSize, int pageNum,
                      int bitmapType, int source, double scale) {
        this(bitmapRef, inSize, pageNum, bitmapType, source);
        this.scale = scale;
    }

    public BitWrapper(BitmapRef bitmapRef, PointF inSize, int pageNum,
                      int bitmapType, int source) {
        this.bitmapRef = bitmapRef;
        if (bitmapRef != null) {
            // This acquire is never released here; it is the wrapper's own hold, given back in
            // recycle or setBitmapRef.
            Bitmap mBitmap = bitmapRef.acquireBitmap("(field) BitWrapper.ctor");
            if (mBitmap != null) {
                Log.d(TAG, "BitWrapper mBitmap size: " + mBitmap.getWidth() + "x" + mBitmap.getHeight());
            }
        }
        naturalSize = inSize;
        page = pageNum;
        type = bitmapType;
        sourceIndex = source;
    }

    /**
     * A bitmap with a zero byte count counts as absent, as a null or recycled one does.
     */
    static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && (bitmap.getByteCount() != 0);
    }

    public void setPosition(String baseLocation, int offset, int screenNumber) {
        this.baseLocation = baseLocation;
        this.offset = offset;
        this.screenNumber = screenNumber;
    }

    private static final String TAG = "BitWrapper";

    /**
     * Recomputes the scale from the settings' current font size level. It is synchronized with
     * getScale, so readers see either the old value or the new one.
     */
    public synchronized void updateScale() {
        scale = ReaderActivity.getSettings().computeScale(ReaderActivity.getSettings()
                .getFontSizeLevel());
    }

    public synchronized void syncBitmapToBuffer() {
        if (this.bitmapRef == null) {
            return;
        }
        synchronized (this.bitmapRef.getLock()) {
            Bitmap mBitmap = bitmapRef.acquireBitmap("BitWrapper.syncBitmapToBuffer");
            if (isValidBitmap(mBitmap)) {
                // The array is reused when the size still matches. A 600x800 ARGB_8888 bitmap is
                // 600*800*4 = 1,920,000 bytes, so the buffer is reallocated only when that count
                // changes.
                if (pixelBuffer == null || pixelBuffer.length != mBitmap.getByteCount()) {
                    pixelBuffer = new byte[mBitmap.getByteCount()];
                }
                mBitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixelBuffer));
            }
            // The release runs even when the bitmap is invalid, so the acquire above is always
            // balanced.
            bitmapRef.releaseBitmap("BitWrapper.syncBitmapToBuffer");
        }
    }

    public void applyTo(PageBitmapLoader bitmapLoader) {
        // The loader takes the reference before reset runs recycle, which releases the wrapper's
        // hold and nulls the field. In the other order, the loader would get null.
        bitmapLoader.cacheBitmapRef(this.bitmapRef);
        reset();
    }

    public void reset() {
        // Only naturalSize is cleared here; location, page, type and position survive a reset.
        naturalSize = null;
        this.recycle();
    }

    public String getBaseLocation() {
        return baseLocation;
    }

    public synchronized int getBitmapHeight() {
        if (this.bitmapRef == null) {
            return 0;
        }
        synchronized (this.bitmapRef.getLock()) {
            Bitmap mBitmap = this.bitmapRef.acquireBitmap("BitWraper.getBitmapHeight");
            int rt = 0;
            // Returns 0 both without a reference and for a null or recycled bitmap, so callers
            // cannot tell those cases apart.
            if (mBitmap == null || mBitmap.isRecycled()) {
                rt = 0;
            } else {
                rt = mBitmap.getHeight();
            }
            this.bitmapRef.releaseBitmap("BitWraper.getBitmapHeight");
            return rt;
        }
    }

    public int getRotation() {
        return rotation;
    }

    public BitmapRef getBitmapRef() {
        synchronized (this) {
            if (this.bitmapRef != null) {
                synchronized (this.bitmapRef.getLock()) {
                    // The acquire and release exist only for the size log. The caller gets the
                    // live reference, with no extra hold taken on its behalf.
                    Bitmap mBitmap = this.bitmapRef.acquireBitmap("BitWrapper.getBitmapRef");
                    if (mBitmap != null) {
                        Log.d(TAG, "getBitmap mBitmap size: " + mBitmap.getWidth() + "x" + mBitmap.getHeight());
                    }
                    this.bitmapRef.releaseBitmap("BitWrapper.getBitmapRef");
                }
                return this.bitmapRef;
            }
            return null;
        }
    }

    public synchronized int getBitmapWidth() {
        if (this.bitmapRef == null) {
            return 0;
        }
        synchronized (this.bitmapRef.getLock()) {
            Bitmap mBitmap = this.bitmapRef.acquireBitmap("BitWraper.getBitmapWidth");
            int rt = 0;
            if (mBitmap == null || mBitmap.isRecycled()) {
                rt = 0;
            } else {
                rt = mBitmap.getWidth();
            }
            this.bitmapRef.releaseBitmap("BitWraper.getBitmapWidth");

            return rt;
        }
    }

    public synchronized ByteBuffer getByteBuffer() {
        // Once filled, the cached array is returned without looking at the bitmap again. Only
        // syncBitmapToBuffer refreshes it, and only recycle clears it.
        if (this.pixelBuffer != null) {
            // Each call wraps the same backing array in a new ByteBuffer starting at position 0,
            // so all callers share the pixel bytes.
            return ByteBuffer.wrap(this.pixelBuffer);
        }

        if (this.bitmapRef == null) {
            return null;
        }

        synchronized (this.bitmapRef.getLock()) {
            Bitmap mBitmap = this.bitmapRef.acquireBitmap("BitWrapper.getByteBuffer");
            if (isValidBitmap(mBitmap)) {
                pixelBuffer = new byte[mBitmap.getByteCount()];
                mBitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixelBuffer));
            }
            this.bitmapRef.releaseBitmap("BitWrapper.getByteBuffer");
        }
        // Null when there is no valid bitmap to copy.
        return pixelBuffer == null ? null : ByteBuffer.wrap(pixelBuffer);
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public synchronized String getLocation() {
        return location;
    }

    public PointF getNaturalSize() {
        return naturalSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getPage() {
        return page;
    }

    public int getType() {
        return type;
    }

    public int getScreenNumber() {
        return screenNumber;
    }

    public synchronized double getScale() {
        return scale;
    }

    public boolean hasBitmap() {
        synchronized (this) {
            if (this.bitmapRef != null) {
                synchronized (this.bitmapRef.getLock()) {
                    // Uses the same validity rule as isValidBitmap, so a zero-byte bitmap reports
                    // false.
                    Bitmap bitmap = this.bitmapRef.acquireBitmap("BitWrapper.isNotNullBitmap");
                    boolean isNotNull = isValidBitmap(bitmap);

                    this.bitmapRef.releaseBitmap("BitWrapper.isNotNullBitmap");

                    return isNotNull;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Drops the bitmap hold, the pixel copy and the rotation. naturalSize and location are left in
     * place.
     */
    public synchronized void recycle() {
        if (this.bitmapRef != null) {
            synchronized (this.bitmapRef.getLock()) {
                this.bitmapRef.releaseBitmap("(field) BitWrapper.recycle");
            }
        }
        this.bitmapRef = null;
        pixelBuffer = null;
        rotation = -1;
    }

    public void setBitmap(Bitmap inBitmap) {
        // A null bitmap is ignored and the current reference is kept.
        if (inBitmap == null) return;
        BitmapRef bitmapRef = BitmapRef.create(inBitmap, "BitWrapper.setBitmap");
        setBitmapRef(bitmapRef);
        synchronized (bitmapRef.getLock()) {
            // setBitmapRef has taken the wrapper's own acquire, so the hold tagged at create time
            // is released here.
            bitmapRef.releaseBitmap("BitWrapper.setBitmap");
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Scale, rotation and the pixel buffer are not included.
        return "page=" + this.page + ", type=" + this.type + ", baseLocation=" + this.baseLocation + ", offset=" + this.offset + ", screenNumber=" + this.screenNumber + ", location=" + this.location + ", naturalSize=" + this.naturalSize + ", bitmapRef=" + this.bitmapRef;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public synchronized void setBitmapRef(BitmapRef bitmap) {
        // The old reference is released before the new one is stored. Passing null just drops the
        // current bitmap.
        if (this.bitmapRef != null) {
            synchronized (this.bitmapRef.getLock()) {
                this.bitmapRef.releaseBitmap("(field) BitWrapper.setBitmapRef");
            }
        }
        this.bitmapRef = bitmap;
        if (bitmap != null) {
            Bitmap mBitmap = bitmap.acquireBitmap("(field) BitWrapper.setBitmapRef");
            if (mBitmap != null) {
                Log.d(TAG, "setBitmap mBitmap size: " + mBitmap.getWidth() + "x" + mBitmap.getHeight());
            }
        }
    }

    public synchronized void updateLocation(boolean shouldKeepBitmap,
                                            String redisplayLocation, PointF naturalSize) {
        this.location = redisplayLocation;
        setNaturalSize(naturalSize);
        // When the bitmap is not kept, the new location and size stay on the wrapper while the
        // image and pixel copy are dropped.
        if (!shouldKeepBitmap) {
            recycle();
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNaturalSize(PointF naturalSize) {
        this.naturalSize = naturalSize;
    }

    public void setType(int type) {
        this.type = type;
    }
}
