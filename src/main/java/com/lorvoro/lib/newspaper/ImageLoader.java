/*
 * Loads images stored as entries inside zip archives into ImageViews off the main thread, using
 * the supplied ImageCache for memory and disk caching. On a memory miss, loadImage creates a
 * BitmapWorkerTask and puts an AsyncDrawable on the view that weakly references that task, so the
 * view records which load it is waiting for. The task tries the disk cache and otherwise decodes
 * the entry with a subsampling pass. It can turn near-white pixels transparent, stores the result
 * in the caches, and sets the bitmap only if the view still points at that task. While paused, new
 * tasks are queued until setPaused(false) starts them.
 */
package com.lorvoro.lib.newspaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ImageLoader {

    private static RectF scratchRectB = new RectF();
    private static RectF scratchRectA = new RectF();
    private static final Matrix scratchMatrix = new Matrix();
    private Context context;
    private ImageCache cache;
    private boolean paused;
    private List pendingTasks = new ArrayList();

    public ImageLoader(Context context, ImageCache cache) {
        this.context = context;
        this.cache = cache;
    }

    /**
     * These static bridges let the inner BitmapWorkerTask reach the loader's cache and private
     * helpers.
     */
    static ImageCache getCache(ImageLoader loader) {
        return loader.cache;
    }

    static String cacheKeyFor(ImageLoader loader, String zipFile, String zipEntry, int width, int height) {
        return loader.makeCacheKey(zipFile, zipEntry, width, height);
    }

    static Bitmap decodeStream(InputStream inputstream, BitmapFactory.Options options) {
        return decodeBitmap(inputstream, options);
    }

    static BitmapWorkerTask getBitmapTask(ImageView imageview) {
        return findTask(imageview);
    }

    static BitmapFactory.Options getSampledOptions(InputStream inputstream, int maxWidth, int maxHeight) {
        return readSampledOptions(inputstream, maxWidth, maxHeight);
    }

    /**
     * Returns 1 unless both limits are positive and the image exceeds one of them. Otherwise the
     * ratio comes from the height when the image is wider than tall, and from the width when it is
     * not. For example, a 1600x1200 image with limits 400x300 gives round(1200/300) = 4, so it
     * decodes at a quarter of each dimension.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int i = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            int j = options.outWidth;
            int k = options.outHeight;
            if (k > maxHeight || j > maxWidth) {
                if (j > k)
                    i = Math.round((float) k / (float) maxHeight);
                else
                    i = Math.round((float) j / (float) maxWidth);
            }
        }
        return i;
    }

    private static Bitmap decodeBitmap(InputStream inputstream, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(inputstream, null, options);
    }

    /**
     * Yields null for a null view or for any drawable other than an AsyncDrawable, such as the
     * bitmap set once a load finishes.
     */
    private static BitmapWorkerTask findTask(ImageView imageview) {
        BitmapWorkerTask bitmapworkertask;
        if (imageview != null) {
            Drawable drawable = imageview.getDrawable();
            if (drawable instanceof AsyncDrawable)
                bitmapworkertask = ((AsyncDrawable) drawable).getTask();
            else
                bitmapworkertask = null;
        } else {
            bitmapworkertask = null;
        }
        return bitmapworkertask;
    }

    /**
     * The bounds-only decode fills outWidth and outHeight without allocating pixels, but it
     * consumes the stream, so the caller must open a fresh stream for the real decode.
     */
    private static BitmapFactory.Options readSampledOptions(InputStream inputstream, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputstream, null, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Joins the last path component of the archive and of the entry with the requested size. For
     * example, "/data/books/paper.epub", "OEBPS/images/p1.jpg", width 200 and height 100 give
     * "paper.epub_p1.jpg_h100w200". When a name has no separator, lastIndexOf returns -1 and the
     * whole string is used.
     */
    private String makeCacheKey(String zipFile, String zipEntry, int width, int height) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int k = 1 + zipFile.lastIndexOf(File.separator); k < zipFile.length(); k++)
            stringbuilder.append(zipFile.charAt(k));

        stringbuilder.append("_");
        for (int i1 = 1 + zipEntry.lastIndexOf(File.separator); i1 < zipEntry.length(); i1++)
            stringbuilder.append(zipEntry.charAt(i1));

        stringbuilder.append("_");
        stringbuilder.append((new StringBuilder()).append("h").append(height).append("w").append(width).toString());
        return stringbuilder.toString();
    }

    /**
     * Returns false when the view is already loading an entry with the same name; the archive path
     * is not compared. Otherwise it cancels any older task on the view and returns true so the
     * caller starts a new one.
     */
    public boolean cancelPotentialWork(String zipEntry, ImageView view) {
        BitmapWorkerTask bitmapworkertask = findTask(view);
        if (bitmapworkertask != null) {
            if (zipEntry.equals(bitmapworkertask.entryName))
                return false;
            bitmapworkertask.cancel(true);
        }
        return true;
    }

    public void display(String zipFile, String zipEntry, ImageView view, boolean removeWhite) {
        loadImage(zipFile, zipEntry, view, removeWhite, 0, 0);
    }

    public void loadImage(String zipFile, String zipEntry, ImageView view, boolean removeWhite, int width, int height) {
        // Throws IllegalArgumentException for a null view, an empty archive path or entry name, or
        // an entry name ending in a separator.
        if (view != null && !TextUtils.isEmpty(zipFile) && !TextUtils.isEmpty(zipEntry) && zipEntry.lastIndexOf(File.separator) + 1 != zipEntry.length()) {
            String cacheKey = makeCacheKey(zipFile, zipEntry, width, height);
            // The white-removed variant is cached in memory under a "_rw" suffix so both variants
            // of one image can coexist. The disk cache only receives the unmodified decode under
            // the plain key.
            Bitmap bitmap = cache.getFromMemory(removeWhite ? cacheKey + "_rw" : cacheKey);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                if (cancelPotentialWork(zipEntry, view)) {
                    BitmapWorkerTask bitmapworkertask = new BitmapWorkerTask(view, zipFile, zipEntry, width, height, removeWhite);
                    // The AsyncDrawable must be on the view before the task runs, because later
                    // cancelPotentialWork calls and the check in onPostExecute both find the task
                    // through it.
                    AsyncDrawable asyncdrawable = new AsyncDrawable(context.getResources(), bitmapworkertask);
                    view.setImageDrawable(asyncdrawable);
                    if (paused)
                        pendingTasks.add(bitmapworkertask);
                    else
                        bitmapworkertask.execute(new Void[0]);
                }

            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Resuming executes only queued tasks still in the PENDING state, since an AsyncTask may be
     * executed once, and then empties the queue.
     */
    public void setPaused(boolean pauseValue) {
        if (pauseValue) {
            paused = true;
        } else {
            paused = false;
            for (Iterator iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
                BitmapWorkerTask bitmapworkertask = (BitmapWorkerTask) iterator.next();
                if (bitmapworkertask.getStatus() == android.os.AsyncTask.Status.PENDING)
                    bitmapworkertask.execute(new Void[0]);
            }

            pendingTasks.clear();
        }
    }

    /**
     * A placeholder without a bitmap that links a view to its loading task; the weak reference
     * keeps the drawable from holding the task alive.
     */
    private static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference taskReference;

        public BitmapWorkerTask getTask() {
            return (BitmapWorkerTask) taskReference.get();
        }

        public AsyncDrawable(Resources resources, BitmapWorkerTask bitmapworkertask) {
            super(resources);
            taskReference = new WeakReference(bitmapworkertask);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        boolean removeWhite;
        final WeakReference imageViewReference;
        int reqHeight;
        int reqWidth;
        String entryName;
        String path;

        /**
         * Sums the squared differences of the red, green and blue channels of two packed colors;
         * alpha is ignored.
         */
        private double colorDistanceSquared(int color, int other) {
            int red = 0xff & color >> 16;
            int green = 0xff & color >> 8;
            int blue = 0xff & color;
            double redDistance = Math.pow(red - (other >> 16 & 0xff), 2D);
            double greenDistance = Math.pow(green - (other >> 8 & 0xff), 2D);
            return redDistance + greenDistance + Math.pow(blue - (other & 0xff), 2D);
        }

        @Override
        protected Bitmap doInBackground(Void... avoid) {
            String cacheKey = ImageLoader.cacheKeyFor(ImageLoader.this, path, entryName, reqWidth, reqHeight);
            Bitmap bitmap = ImageLoader.getCache(ImageLoader.this).getFromDiskCache(cacheKey);
            if (bitmap == null) {
                InputStream inputstream = null;
                ZipFile zipfile = null;
                try {
                    zipfile = new ZipFile(path);
                    ZipEntry zipentry = zipfile.getEntry(entryName);
                    // Returning here still runs the finally block that closes the archive, but it
                    // skips the disk cache write and the placeholder below.
                    if (zipentry == null) {
                        return null;
                    }
                    inputstream = zipfile.getInputStream(zipentry);
                    // The bounds pass has consumed the stream, so the entry is reopened for the
                    // real decode.
                    BitmapFactory.Options options = ImageLoader.getSampledOptions(inputstream, reqWidth, reqHeight);
                    inputstream.close();
                    inputstream = zipfile.getInputStream(zipentry);
                    bitmap = ImageLoader.decodeStream(inputstream, options);
                } catch (IOException e) {
                    String message = (new StringBuilder()).append("doInBackground: ").append(e).toString();
                    Log.e("ImageHelper", message);
                    CrashTracker.leaveBreadcrumb(message);
                } finally {
                    if (inputstream != null) {
                        try {
                            inputstream.close();
                        } catch (IOException ioexception) {
                            Log.e("ImageHelper", (new StringBuilder()).append("doInBackground: Failed to close the InputStream: ").append(ioexception).toString());
                        }
                    }
                    if (zipfile != null) {
                        try {
                            zipfile.close();
                        } catch (IOException ioexception) {
                            Log.e("ImageHelper", (new StringBuilder()).append("doInBackground: Failed to close the ZipFile: ").append(ioexception).toString());
                        }
                    }
                }
                ImageLoader.getCache(ImageLoader.this).putToDiskCache(cacheKey, bitmap);
            }
            // Without a decoded image, a blank ARGB bitmap of the requested size is used when both
            // sizes are positive. With sizes of 0 the task yields null, and onPostExecute leaves
            // the view's placeholder alone.
            if (bitmap == null) {
                if (reqWidth <= 0 || reqHeight <= 0)
                    return null;
                bitmap = Bitmap.createBitmap(reqWidth, reqHeight, android.graphics.Bitmap.Config.ARGB_8888);
            } else if (removeWhite) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap cleaned = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
                // Pixels within distance 45 of white (squared distance at most 2025; -1 is
                // 0xFFFFFFFF) become fully transparent, and the rest are copied. For example,
                // (230, 230, 230) is 3*25^2 = 1875 from white and is cleared.
                for (int k = 0; k < width; k++) {
                    for (int l = 0; l < height; l++)
                        if (colorDistanceSquared(bitmap.getPixel(k, l), -1) <= 2025D)
                            cleaned.setPixel(k, l, 0);
                        else
                            cleaned.setPixel(k, l, bitmap.getPixel(k, l));

                }

                bitmap = cleaned;
            }
            // Storing the result, placeholder included, lets a later loadImage with the same key
            // skip the task.
            ImageLoader.getCache(ImageLoader.this).putInMemory(removeWhite ? cacheKey + "_rw" : cacheKey, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is set only if the task was not cancelled and the view, if still
            // reachable, still carries this task's AsyncDrawable, so a view reassigned to another
            // entry never shows the older image.
            if (!isCancelled() && bitmap != null && imageViewReference != null) {
                ImageView imageview = (ImageView) imageViewReference.get();
                BitmapWorkerTask bitmapworkertask = ImageLoader.getBitmapTask(imageview);
                if (imageview != null && bitmapworkertask == this)
                    imageview.setImageBitmap(bitmap);
            }
        }

        private BitmapWorkerTask(ImageView imageView, String path, String entryName, int width, int height, boolean removeWhite) {
            reqWidth = width;
            reqHeight = height;
            imageViewReference = new WeakReference(imageView);
            this.path = path;
            this.removeWhite = removeWhite;
            this.entryName = entryName;
        }

    }

}
