/*
 * Shows one page of the swipe gallery as an ImageView, fed by the manager's shared bitmapLoading
 * and bitmapCache maps. attachView looks up a BitWrapper for its position. If none exists,
 * loadBitWrapper2 queues a request in bitmapLoading, notifies that monitor and waits on
 * bitmapCache for the result. populateBitWrapper then runs on a single background executor, moves
 * the wrapper's BitmapRef into this view and posts populateBitmap to the UI thread to install the
 * drawable. Each BitmapRef's lock guards drawing against recycling, and cleanUp or cacheBitmapRef
 * give up the held ref.
 */
package com.bn.nook.reader.swipe;

import reader.theme.DebugFlags;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.reader.ReadingProgress;
import app.reader.video.ImageRegion;
import app.support.BitmapRef;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.BitWrapper;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pool.PriorityThreadPool;
import pool.TileRunnable;

import reader.content.PageVideos;

import reader.theme.DebugFlags;

@SuppressLint("AppCompatCustomView")
public class SwipeViewItem extends ImageView
{
    private static final String TAG = "SwipeViewItem";

    /**
     * Static, so the populateBitWrapper jobs of every page view run one at a time, in submission
     * order.
     */
    private static final Executor executor =
        Executors.newSingleThreadExecutor();

    /**
     * The ref whose bitmap this view shows. It is volatile because the executor thread, the UI
     * thread and the loading path read and swap it without a common lock.
     */
    private volatile BitmapRef bitmapRef;

    /**
     * Wrapper from the manager's cache for the attached position. After populateBitWrapper runs,
     * its BitmapRef is null because ownership moved into bitmapRef.
     */
    private BitWrapper bitWrapper;

    public interface TalkBackListener
    {
        void onTalkBackLines(AdobeNativeInterface.TextBox[] textLines);
    }

    /**
     * Draws while holding the ref's lock and skips drawing once the bitmap is recycled, so a
     * recycle under the same lock cannot happen mid-draw. With a null ref it draws with no
     * locking.
     */
    public class ViewBitmapDrawable extends BitmapDrawable
    {
        private final BitmapRef bitmapRef;

        ////////////////////////////////////////////////////////////////////////////////////////
        public ViewBitmapDrawable(Resources res, Bitmap bitmap, BitmapRef ref)
        {
            super(res, bitmap);
            bitmapRef = ref;
        }

        //////////////////////////////////////////////////////////////////////////////////
        @Override
        public void draw(Canvas canvas)
        {
            if(bitmapRef != null)
            {
                Log.d(TAG, "draw: before synchronized mBmRef.getLock()");
                synchronized(bitmapRef.getLock())
                {
                    // Checked inside the lock; a check before it could go stale before super.draw
                    // runs.
                    if(getBitmap().isRecycled())
                    {
                        Log.w(TAG, "draw return");
                        Log.d(TAG, "draw: after synchronized mBmRef.getLock()");
                        return;
                    }

                    if(DebugFlags.verbose)
                        Log.d(TAG, "super.draw, bmRef : " + bitmapRef);
                    super.draw(canvas);

                    if(DebugFlags.verbose)
                        Log.d(TAG, "super.draw done, bmRef : " + bitmapRef);
                }
                Log.d(TAG, "draw: after synchronized mBmRef.getLock()");
            }
            else
            {
                if(DebugFlags.verbose)
                    Log.d(TAG, "super.draw without BitmapReference");
                super.draw(canvas);

                if(DebugFlags.verbose)
                    Log.d(TAG, "super.draw done without BitmapReference");
            }
        }
    }

    protected SwipeViewItem(Context context, SwipeManager pManager, ReadingProgress pSettings)
    {
        super(context);
        mManager = pManager;
        settings = pSettings;

        // The scale type is set once from the settings given here.
        applyScaleType();
    }

    //////////////////////////////////////////////////////////////////////////////////
    private void cacheBitmapRef()
    {
        if(DebugFlags.verbose)
            Log.d(TAG, "cacheBitmap: mBitmapRef = " + bitmapRef);
        // Snapshot of the volatile field, re-checked under the lock, so that when two threads race
        // only one hands the ref to page state and releases it.
        final BitmapRef ref = bitmapRef;
        if(ref != null)
        {
            Log.d(TAG, "cacheBitmapRef: before synchronized mBitmapRef.getLock()");
            synchronized(ref.getLock())
            {
                if(bitmapRef == ref)
                {
                    mManager.getPageState().cacheBitmapRef(ref);
                    ref.release("(field) SwipeViewItem.cacheBitmapRef");
                    bitmapRef = null;
                }
            }
            Log.d(TAG, "cacheBitmapRef: after synchronized mBitmapRef.getLock()");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    private boolean hasBigImage(String location, int bitmapW, int bitmapH)
    {
        // In DRP mode every page counts as having a big image, and the region check is skipped.
        boolean hasBigImage = settings.isDrp();
        if(hasBigImage)
            return true;

        if(TextUtils.isEmpty(location) || bitmapW <= 0 || bitmapH <= 0)
            return false;

        PageVideos pv = mManager.getPageState().getImagePageByLocation(location);
        if(pv == null || !pv.hasAnnotations())
            return false;

        // A region is big when its area exceeds half the bitmap's area, e.g. 1000x1500 gives
        // 750*1000=750000, so a 900x900 region (810000) qualifies; the first match stops the loop.
        int halfRectSize = (bitmapH / 2) * bitmapW;
        for(ImageRegion ir : pv.getAnnotations())
        {
            long imageSize = ir.getWidth() * ir.getHeight();
            if(DebugFlags.verbose)
                Log.d(TAG, "hasBigImage: halfRectSize = " + halfRectSize +
                    ", imageSize=" + imageSize);
            hasBigImage = imageSize > halfRectSize;
            if(hasBigImage)
                break;
        }
        return hasBigImage;
    }

    //////////////////////////////////////////////////////////////////////////////////
    private ReaderActivity getActivity()
    {
        return mManager.getReaderActivity();
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void populateBitmap(final BitmapRef pRef, final Bitmap bitmap, final boolean applyScale,
        final ReaderActivity activity, final boolean isTalkBackRequired)
    {
        Log.d(TAG, "populateBitWrapper: before synchronized bitmapRef.getLock() 1");
        synchronized(pRef.getLock())
        {
            if(bitmap.isRecycled())
            {
                Log.d(TAG, "populateBitWrapper return, Bitmap.isRecycled");
                return;
            }

            if(applyScale)
            {
                // Compact layout shows a big image at 80% size, e.g. 1000x1500 becomes 800x1200;
                // the new scaled bitmap is still drawn under pRef's lock.
                final int targetW = (int)(bitmap.getWidth()*0.8f);
                final int targetH = (int)(bitmap.getHeight()*0.8f);
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetW, targetH, false);
                Log.d(TAG, "populateBitWrapper, setImageBitmap, scale bitmap to " + targetW + "x" + targetH);
                setBitmapDrawable(scaledBitmap, pRef);
            }
            else
            {
                Log.d(TAG, "populateBitWrapper, setImageBitmap original");
                setBitmapDrawable(bitmap, pRef);
            }
            // The tag holds the unscaled bitmap even when a scaled copy is displayed.
            setTag(bitmap);
            if(activity.isAudioBookMode())
                loadPDFTiles(isTalkBackRequired);
        }
        Log.d(TAG, "populateBitWrapper: after synchronized bitmapRef.getLock() 1");
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void populateBitWrapper(final boolean isTalkBackRequired)
    {
        Log.d(TAG, "populateBitWrapper: before synchronized mManager.mBitmapCache");
        synchronized(mManager.bitmapCache)
        {
            final ReaderActivity activity = getActivity();
            if(bitWrapper != null && bitWrapper.getBitmapRef() != null && activity != null)
            {
                final BitmapRef pRef = bitWrapper.getBitmapRef();
                final Bitmap bitmap = pRef.getBitmap("(field) SwipeViewItem.populateBitWrapper");
                if(bitmap != null)
                {
                    Log.d(TAG, "populateBitWrapper b size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                    final String location = bitWrapper.getLocation();
                    final boolean applyScale = activity.isCompactLayoutSupported(settings) &&
                        hasBigImage(location, bitmap.getWidth(), bitmap.getHeight());

                    // The previously shown ref goes back to page state before the new one is
                    // adopted, so this view holds at most one ref.
                    cacheBitmapRef();
                    bitmapRef = pRef;
                    // Clearing the wrapper's ref marks it as consumed, which is how attachView
                    // later tells a displayed wrapper from a fresh one.
                    bitWrapper.setBitmapRef(null);
                    activity.runOnUiThread(() -> populateBitmap(pRef, bitmap, applyScale, activity, isTalkBackRequired));
                }
                else
                {
                    Log.w(TAG, "populateBitWrapper, Null mBitmap");
                    Log.d(TAG, "populateBitWrapper: before synchronized bitmapRef.getLock() 2");
                    // Without a bitmap the ref is given up at once and nothing is displayed.
                    synchronized(pRef.getLock())
                    {
                        pRef.release("(field) SwipeViewItem.populateBitWrapper");
                    }
                    Log.d(TAG, "populateBitWrapper: after synchronized bitmapRef.getLock() 2");
                }
            }
        }
        Log.d(TAG, "populateBitWrapper: after synchronized mManager.mBitmapCache");
        if(DebugFlags.verbose)
            Log.d(TAG, "populateBitWrapper: New mBitmapRef = " + bitmapRef);
    }

    //////////////////////////////////////////////////////////////////////////////////
    private void notifyTalkBackLines(AdobeNativeInterface.TextBox[] textLines)
    {
        listener.onTalkBackLines(textLines);
    }

    //////////////////////////////////////////////////////////////////////////////////
    private void loadBitWrapper2(final int position)
    {
        final ReaderActivity activity = getActivity();
        if(activity == null || activity.isFinishing())
        {
            //
            // If activity is finishing, ignore displaying image
            //
            Log.d(TAG, "loadBitWrapper: ReaderActivity is finishing...");
            return;
        }

        Log.d(TAG, "loadBitWrapper: before synchronized mManager.mBitmapLoading");
        synchronized(mManager.bitmapLoading)
        {
            Log.d(TAG, "mManager.mBitmapLoading.get(position) = " +
                mManager.bitmapLoading.get(position));

            // Only one request per position is queued; if one is already pending, only the waiting
            // phase runs.
            if(mManager.bitmapLoading.get(position) == null)
            {
                BitmapRef bmpRef;
                int width;
                int height;

                // Releases the currently shown ref first so page state can reuse it for the new
                // retain.
                cacheBitmapRef();

                if(ReadingProgress.getInstance().isPdf())
                {
                    // The PDF page size is fetched from page state once and reused by later loads
                    // of this view.
                    if(viewSize == null)
                    {
                        viewSize = new PointF();
                        mManager.getPageState().getPdfSize(viewSize);
                    }

                    final PointF viewSize = this.viewSize;
                    width = (int)viewSize.x;
                    height = (int)viewSize.y;
                }
                else
                {
                    // For non-PDF content the requested size comes from these two activity values
                    // as they stand.
                    width = activity.getChapterCount();
                    height = activity.getTotalChapters();
                }

                if(DebugFlags.verbose)
                    Log.d(TAG, "loadBitWrapper(" + Integer.toHexString(hashCode()) + "): " +
                        width + "x" + height);

                // Read before the retain so the direction code below compares against the position
                // at request time.
                final int currentPosition = mManager.getCurrentPosition();
                try
                {
                    bmpRef = mManager.getPageState().retainBitmapRef(width, height);
                    Log.d(TAG, "bmpRef = " + bmpRef);
                    if(bmpRef == null)
                        return;

                    Log.d(TAG, "loadBitWrapper: before synchronized bmpRef.getLock() 1");
                    synchronized(bmpRef.getLock())
                    {
                        // The release tagged printSize below pairs with this getBitmap call, which
                        // is only used to log the size.
                        final Bitmap cachedBmp = bmpRef.getBitmap("SwipeViewItem.loadBitWrapper_printSize");
                        if(cachedBmp != null)
                            Log.d(TAG,
                                "loadBitWrapper bmp size: " + cachedBmp.getWidth() + "x" + cachedBmp.getHeight());
                        else
                            Log.d(TAG, "loadBitWrapper bmp == null");
                        bmpRef.release("SwipeViewItem.loadBitWrapper_printSize");
                    }
                    Log.d(TAG, "loadBitWrapper: after synchronized bmpRef.getLock() 1");
                }
                catch(OutOfMemoryError ex)
                {
                    // On out-of-memory the Glide cache is cleared and the retain is tried once
                    // more; off the UI thread the clear is only queued and may not finish before
                    // the retry.
                    getActivity().runOnUiThread(NookApplication::clearGlideCache);
                    bmpRef = mManager.getPageState().retainBitmapRef(width, height);
                    if(bmpRef == null)
                        return;
                }

                Log.d(TAG, "position = " + position + ", currentPosition = " +
                    currentPosition);
                // Direction code relative to the current page: 2 ahead, 0 behind, 1 for the
                // current one, e.g. position 5 with current 4 gives 2.
                if(position > currentPosition)
                {
                    mManager.bitmapLoading.put(position,
                        new BitWrapper(bmpRef, null, position, 2,
                            currentPosition));
                }
                else if(position < currentPosition)
                {
                    mManager.bitmapLoading.put(position,
                        new BitWrapper(bmpRef, null, position, 0,
                            currentPosition));
                }
                else
                {
                    mManager.bitmapLoading.put(position,
                        new BitWrapper(bmpRef, null, position, 1,
                            currentPosition));
                }

                Log.d(TAG, "loadBitWrapper: before synchronized bmpRef.getLock() 2");
                synchronized(bmpRef.getLock())
                {
                    // Drops the hold from retainBitmapRef now that bmpRef is stored in the queued
                    // BitWrapper.
                    bmpRef.release("SwipeViewItem.loadBitWrapper");
                }
                Log.d(TAG, "loadBitWrapper: after synchronized bmpRef.getLock() 2");

                // Must be called while holding the bitmapLoading monitor, or Java throws
                // IllegalMonitorStateException; it wakes one thread waiting on that monitor.
                mManager.bitmapLoading.notify();
                Log.d(TAG, "mManager.mBitmapLoading notified");
            }
        }
        Log.d(TAG, "loadBitWrapper: after synchronized mManager.mBitmapLoading");

        Log.d(TAG, "loadBitWrapper: before synchronized mManager.mBitmapCache");
        synchronized(mManager.bitmapCache)
        {
            // wait releases the bitmapCache monitor so the loader can store the wrapper and
            // notify. It is a single wait, not a loop, so after a 5 s timeout (30 s when EpdUtils
            // is enabled) the lookup below may still be null.
            if(mManager.bitmapCache.get(position) == null)
            {
                Log.d(TAG, "loadBitWrapper: mBitmapCache BEFORE wait() for position: " + position);
                try
                {
                    // Wait for loader thread to complete loading by setting bitWrapper to
                    // the requested position.
                    if(!EpdUtils.isEnabled())
                        mManager.bitmapCache.wait(5000);
                    else
                        mManager.bitmapCache.wait(30*1000);
                }
                catch(InterruptedException ex)
                {
                    // The interrupt is swallowed; message 24 is sent only when verbose logging is
                    // on.
                    if(DebugFlags.verbose)
                    {
                        Log.w(TAG, "loadBitWrapper: " + ex.toString());
                        activity.sendHandlerMessage(24, 0, 0, null);
                    }
                }
                Log.d(TAG, "loadBitWrapper: mBitmapCache AFTER wait() for position: " + position);
            }

            bitWrapper = (BitWrapper) mManager.bitmapCache.get(position);
            if(DebugFlags.verbose)
                Log.d(TAG, "loadBitWrapper(" + Integer.toHexString(hashCode()) +
                    "): mBitWrapper = {" + bitWrapper + "}");

            // Type 1 marks the current page (see the direction codes above); an empty, non-null
            // location for it triggers message 23.
            if(bitWrapper != null && bitWrapper.getType() == 1 &&
                bitWrapper.getLocation() != null && bitWrapper.getLocation().isEmpty())
            {
                Log.w(TAG, "loadBitWrapper, the current location is empty");
                activity.sendHandlerMessage(23, 0, 0, null);
            }
        }
        Log.d(TAG, "loadBitWrapper: after synchronized mManager.mBitmapCache");
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void loadPDFTiles(boolean isTalkBackRequired)
    {
        // Non-reloadable pool tasks are cleared first, and a tile task is submitted only while
        // this view holds a ref.
        PriorityThreadPool.getInstance().clearNonReloadable(isTalkBackRequired);

        if(bitmapRef != null)
        {
            Log.d(TAG, "loadPDFTiles: before synchronized mBitmapRef.getLock()");
            synchronized(bitmapRef.getLock())
            {
                final Bitmap bitmap = bitmapRef.getBitmap("SwipeViewItem.loadPDFTiles");
                if(bitmap != null)
                    Log.d(TAG, "loadPDFTiles mBitmap size: " + bitmap.getWidth() +
                        "x" + bitmap.getHeight());
                bitmapRef.release("SwipeViewItem.loadPDFTiles");
            }
            Log.d(TAG, "loadPDFTiles: after synchronized mBitmapRef.getLock()");

            submitTileTask();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void populateBitWrapperAsync(final boolean isTalkBackRequired)
    {
        executor.execute(() -> populateBitWrapper(isTalkBackRequired));
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void recycleBitWrapper(int jump)
    {
        // Takes the wrapper out of the cache and applies it to page state; bitWrapper keeps the
        // removed wrapper, or null if there was none.
        Log.d(TAG, "recycleBitWrapper: before synchronized mManager.mBitmapCache");
        synchronized(mManager.bitmapCache)
        {
            bitWrapper = (BitWrapper) mManager.bitmapCache.get(jump);
            mManager.bitmapCache.remove(jump);

            if(bitWrapper != null)
            {
                if(DebugFlags.verbose)
                    Log.d(TAG, "recycleBitWrapper: mBitWrapper = " + bitWrapper);

                bitWrapper.applyTo(mManager.getPageState());
            }
        }
        Log.d(TAG, "recycleBitWrapper: after synchronized mManager.mBitmapCache");
    }

    //
    // Submit tile task
    //
    //////////////////////////////////////////////////////////////////////////////////////
    private void submitTileTask()
    {
        // Priority is the pool's current counter value; requeueReady runs after submitUnique so
        // the new task is considered.
        final int priority = PriorityThreadPool.getCounterValue();
        final TileRunnable tileRunnable = new TileRunnable(
            bitmapRef, priority, 0, this, bitWrapper, null);

        PriorityThreadPool.getInstance().submitUnique(tileRunnable);
        PriorityThreadPool.getInstance().requeueReady();
    }

    private void applyScaleType()
    {
        // PDF is tested before DRP, so PDF settings use MATRIX even when DRP is also set.
        if(settings.isPdf())
            setScaleType(ImageView.ScaleType.MATRIX);
        else if(settings.isDrp())
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        else
            setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    protected boolean attachView(int position, boolean isTalkBackRequired)
    {
        // With TalkBack the cached wrapper is dropped first, so the cache read below finds nothing
        // and the page is loaded anew.
        if(isTalkBackRequired)
            recycleBitWrapper(position);

        Log.d(TAG, "attachView: before synchronized mManager.mBitmapCache");
        synchronized(mManager.bitmapCache)
        {
            bitWrapper = (BitWrapper) mManager.bitmapCache.get(position);
        }
        Log.d(TAG, "attachView: after synchronized mManager.mBitmapCache");

        Log.d(TAG, "attachView, position : " + position + ", mBitWrapper : " + bitWrapper);

        // Returns false when, after one load attempt, the wrapper, its ref or its location is
        // missing; on success the drawable is installed later by the executor and UI thread.
        if(bitWrapper == null)
        {
            loadBitWrapper2(position);

            if(bitWrapper == null || bitWrapper.getBitmapRef() == null
                || bitWrapper.getLocation() == null)
            {
                if(DebugFlags.verbose)
                {
                    Log.w(TAG, "attachView: return false due to mBitWrapper is invalid #1");
                    Log.w(TAG, "attachView: mBitWrapper = " + bitWrapper);
                }
                return false;
            }

            populateBitWrapperAsync(isTalkBackRequired);
        }
        else
        {
            // A wrapper whose ref is null was already consumed by populateBitWrapper, so it is
            // removed and loaded again.
            if(bitWrapper.getBitmapRef() == null)
            {
                // Invalid BitWrapper: drop it from the cache and reload the image data.
                if(DebugFlags.verbose)
                    Log.i(TAG, "attachView: Invalid BitWrapper, reload it...");
                recycleBitWrapper(position);
                loadBitWrapper2(position);
            }

            if(bitWrapper == null || bitWrapper.getLocation() == null
                || bitWrapper.getBitmapRef() == null)
            {
                if(DebugFlags.verbose)
                {
                    Log.w(TAG, "attachView: return false due to mBitWrapper is invalid #2");
                    Log.w(TAG, "attachView: mBitWrapper = " + bitWrapper);
                }
                return false;
            }
            populateBitWrapperAsync(isTalkBackRequired);
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    public void cleanUp()
    {
        // Leaves early while the pool is disabled globally; the ref and drawable stay until
        // releaseRendering re-enables the pool and cleanUp runs again.
        boolean isLogEnabled = DebugFlags.verbose;
        if(isLogEnabled)
            Log.d(TAG, "cleanUp: mBitmapRef = " + bitmapRef);

        if(!PriorityThreadPool.isEnabledGlobally())
            return;

        final BitmapRef ref = bitmapRef;
        if(ref != null)
        {
            Log.d(TAG, "cleanUp: before synchronized mBitmapRef.getLock()");
            synchronized(ref.getLock())
            {
                // Releases only if no other thread swapped the field meanwhile, so the ref is not
                // released twice.
                if(bitmapRef == ref)
                {
                    ref.release("(field) SwipeViewItem.cleanUp");
                    bitmapRef = null;
                }
            }
            Log.d(TAG, "cleanUp: after synchronized mBitmapRef.getLock()");
        }
        else
        {
            final Drawable drawable = getDrawable();

            if(isLogEnabled)
                Log.d(TAG, "cleanUp: drawable = " + drawable);

            // With no ref held, a plain bitmap drawable is recycled directly, synchronized on the
            // bitmap itself.
            if(drawable instanceof BitmapDrawable)
            {
                final BitmapDrawable bmDrawable = (BitmapDrawable)drawable;
                final Bitmap bitmap = bmDrawable.getBitmap();

                if(isLogEnabled)
                    Log.d(TAG, "cleanUp: bitmap = " + bitmap);

                if(bitmap != null)
                {
                    Log.d(TAG, "cleanUp: before synchronized bitmap");
                    synchronized(bitmap)
                    {
                        bitmap.recycle();
                    }
                    Log.d(TAG, "cleanUp: after synchronized bitmap");
                }
            }
        }

        // Goes through the override below, so even the cleared state is a ViewBitmapDrawable, here
        // with a null ref and no locking.
        setImageBitmap(null);
        setTag(null);
    }

    public BitWrapper getBitWrapper()
    {
        return bitWrapper;
    }

    public void releaseRendering()
    {
        // Re-enables the pool globally, which lets cleanUp release resources again.
        PriorityThreadPool.setEnabledGlobally(true);
    }

    public void setBitmapDrawable(Bitmap bitmap, BitmapRef pRef)
    {
        setImageDrawable(new ViewBitmapDrawable(getResources(), bitmap, pRef));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // Wraps every plain bitmap set on this view in ViewBitmapDrawable, with no ref and so no
        // locking.
        setImageDrawable(new ViewBitmapDrawable(getResources(), bitmap, null));
    }

    public void setListener(final TalkBackListener pListener)
    {
        listener = pListener;
    }

    public void setTalkBackLines(final AdobeNativeInterface.TextBox[] pTextLines)
    {
        // The message is posted to the UI thread; the listener is read again when the post runs.
        if(listener != null)
            post(() -> notifyTalkBackLines(pTextLines));
    }

    private SwipeManager mManager;
    private TalkBackListener listener;
    private ReadingProgress settings;
    /**
     * Lazily filled PDF page size, shared by all later loads of this view.
     */
    private PointF viewSize;
}
