/*
 * Builds one stacked thumbnail from up to three cover bitmaps and caches it as a PNG in the app
 * cache directory. A caller describes the stack with StackInfo, fills its bitmaps map, and
 * registers a GeneratorTask under the cache file name with createTask. It then attaches
 * CoverListener callbacks and starts the task with executeTask. The task keeps the usable bitmaps,
 * pads missing ones with a default drawable, and hands them to a fresh StackCoverGenerator, which
 * frames each cover with addBorder, picks RotateLayout or RectangleLayout from the CoverStyle,
 * sizes the canvas from the union of the mapped cover rectangles and draws them. The static
 * cacheMap links file names to pending tasks until onPostExecute removes the entry.
 */
package com.lorvoro.productview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import app.resources5.DrawableRes2;

import com.bumptech.glide.request.target.CustomTarget;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StackCoverGenerator {
    private static final String TAG = "StackCoverGenerator";
    /**
     * Maps a stack's cache file name to its GeneratorTask; it is static, so every caller sees the
     * same tasks, and the entry lives from createTask until onPostExecute or removeTask.
     */
    private static final HashMap cacheMap = new HashMap();
    private static final ArrayList listeners = new ArrayList();
    private CoverStyle style;
    private ArrayList covers;
    private CoverLayout layout;
    private int gapDp = 5;
    /**
     * Per-cover slot size read by RectangleLayout and addBorder; set by setCoverSize, or filled by
     * computeBounds when either is still 0.
     */
    private int coverWidth, coverHeight;

    /**
     * Background job that turns a StackInfo's loaded bitmaps into one stacked cover, saves it only
     * when every cover was real, and hands it to the registered callbacks on the main thread.
     */
    public static class GeneratorTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private ArrayList callbacks = new ArrayList();
        private StackInfo stackInfo;
        private CoverStyle style;
        // Only a stack built from all of its real covers is written to the cache
        private boolean complete = true;

        public GeneratorTask(Context context, StackInfo stackInfo, CoverStyle style) {
            this.context = context;
            this.stackInfo = stackInfo;
            this.style = style;
        }

        /**
         * A listener already present is ignored, so each one is notified at most once.
         */
        public void addCallback(CoverListener callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
            // Captured before release() nulls coverPaths; it drives the padding loop below.
            int needed = stackInfo.coverPaths.size();
            for (String key : (ArrayList<String>) stackInfo.coverPaths) {
                // Bitmaps are looked up by path in stackInfo.bitmaps, which must be filled before
                // execution; a path with no entry yields null.
                Bitmap coverBmp = (Bitmap) stackInfo.bitmaps.get(key);
                if (coverBmp != null) {
                    Log.d(TAG, "GeneratorTask get bitmap height: " + coverBmp.getHeight());
                } else {
                    Log.d(TAG, "GeneratorTask get null bitmap");
                }

                // Null bitmaps and bitmaps of 1000 bytes or fewer are dropped, and the loop below
                // replaces them with the default drawable.
                if (coverBmp == null || coverBmp.getByteCount() <= 1000) {
                    continue;
                }

                bitmapList.add(coverBmp);
            }
            // After this, bitmaps, pathKeys and coverPaths are null; only stackId, cacheFileName
            // and the cover size stay usable.
            stackInfo.release();
            // For example, 3 paths with one missing bitmap keep 2, so complete turns false and the
            // result is returned but not written to the cache file.
            if (needed != bitmapList.size()) {
                complete = false;
            }

            // Padding goes at the end, so the real covers keep their relative order and shift
            // toward index 0, the bottom cover.
            while (bitmapList.size() < needed) {
                bitmapList.add(BitmapFactory.decodeResource(context.getResources(), DrawableRes2.bn_content_default));
            }

            try {
                // setCoverSize must come before addCovers, because addBorder reads the slot size
                // while framing each cover.
                StackCoverGenerator generator = new StackCoverGenerator(style);
                generator.setCoverSize(stackInfo.getCoverWidth(), stackInfo.getCoverHeight());
                generator.addCovers(bitmapList);
                // addCovers has already made framed copies, so the source list is no longer needed
                // here.
                bitmapList.clear();
                Bitmap generatorCover = generator.generate();
                if (generatorCover != null) {
                    Log.d(TAG, "GeneratorTask generatorCover's height: " + generatorCover.getHeight());
                } else {
                    Log.d(TAG, "GeneratorTask generatorCover is null");
                }
                if (complete) {
                    saveCover(stackInfo.getCacheFilePath(context), generatorCover);
                }
                return generatorCover;
            } catch (Exception | OutOfMemoryError e) {
                Log.d(TAG, "GeneratorTask failed. " + e.getMessage());
                System.gc();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap coverBmp) {
            if (coverBmp != null) {
                for (Iterator itr = callbacks.iterator(); itr.hasNext(); ) {
                    CoverListener listener = (CoverListener) itr.next();
                    listener.onCoverGenerated(coverBmp);
                }
            }
            callbacks.clear();
            cacheMap.remove(stackInfo.cacheFileName);
        }

        public void removeCallback(CoverListener callback) {
            callbacks.remove(callback);
        }
    }

    /**
     * One stack: its id, ordered cover paths, the bitmaps loaded for them, the per-cover size, and
     * a cache file name derived from the id and the paths.
     */
    public static class StackInfo {
        public final String stackId;
        public final String cacheFileName;
        public HashMap bitmaps = new HashMap();
        public HashMap pathKeys = new HashMap();
        public ArrayList coverPaths = new ArrayList();
        public int coverWidth = 0, coverHeight = 0;

        public StackInfo(String stackId, List<String> coverPathList) {
            StringBuilder sb = new StringBuilder();
            for (Iterator iter = coverPathList.iterator(); iter.hasNext(); ) {
                String path = (String) iter.next();
                pathKeys.put(path, null);
                coverPaths.add(path);
                sb.append(extractName(path));
            }

            this.stackId = stackId;
            // The name is the hex hash of stackId, an underscore, then the hex hash of the joined
            // path names and ".png"; for example stackId "s" hashes to 115, giving the prefix
            // "73_". The same paths in another order give a different name.
            cacheFileName = idPrefix() + Integer.toHexString(sb.toString().hashCode()) + ".png";
        }

        /**
         * Returns the text from the last slash up to the first underscore, slash included. For
         * "a/b/c_1.jpg", from=3 and to=5 give "/c". If the underscore comes before the slash, as
         * in "x_y/z.jpg", the rest from the slash is kept ("/z.jpg"). With no slash, the whole
         * path is used.
         */
        private String extractName(String path) {
            int from = path.lastIndexOf("/");
            int to = path.indexOf("_");

            if (from >= 0) {
                if (to >= from) {
                    return path.substring(from, to);
                } else {
                    return path.substring(from);
                }
            } else {
                return path;
            }
        }

        public void release() {
            bitmaps.clear();
            bitmaps = null;
            coverPaths.clear();
            coverPaths = null;
            pathKeys.clear();
            pathKeys = null;
        }

        public int getCoverHeight() {
            return coverHeight;
        }

        public int getCoverWidth() {
            return coverWidth;
        }

        /**
         * Every cache file of one stack id starts with this prefix, so clearCacheWithPrefix can
         * delete all of them at once.
         */
        public String idPrefix() {
            return Integer.toHexString(stackId.hashCode()) + "_";
        }

        public String getCacheFilePath(Context context) {
            return context.getCacheDir().getPath() + "/" + cacheFileName;
        }

        /**
         * Becomes the slot size passed to setCoverSize; if either value is left at 0,
         * computeBounds takes it from the first cover instead.
         */
        public void setSize(int width, int height) {
            coverWidth = width;
            coverHeight = height;
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder temp = new StringBuilder();
            temp.append("Stack info:\n");
            temp.append("   ==> Stack ID: ").append(stackId).append("\n");
            // coverPaths is null after release(), so the count is guarded.
            temp.append("   ==> Cover counts: ").append(coverPaths != null ? coverPaths.size() : " clear").append("\n");
            temp.append("   ==> Cover cache file :").append(cacheFileName);

            return temp.toString();
        }
    }

    public enum CoverStyle {
        ROTATE,
        RECTANGLE
    }

    /**
     * Places covers on the output canvas, with index 0 as the bottom cover, 1 the middle and 2 the
     * top. computeBounds first calls the matrix methods at (0, 0) to measure; drawCovers then
     * calls them with offsets taken from those bounds.
     */
    public interface CoverLayout {
        Matrix topCoverMatrix(int left, int top);

        void drawCovers(RectF coverBounds, Canvas canvas, Paint paint);

        Matrix middleCoverMatrix(int left, int top);

        Matrix bottomCoverMatrix(int left, int top);
    }

    /**
     * Lays covers upright, each scaled to fit a slot 5% of coverWidth narrower than the one
     * before, with right edges stepping 5% to the right and all bottoms on one line.
     */
    private class RectangleLayout implements CoverLayout {

        /**
         * Fits to fitWidth unless the height would reach fitHeight. For example, a 200x300 bitmap
         * into 180x400 gives 0.9 and a height of 270, which is kept. Into 180x250, 270 >= 250, so
         * the scale becomes 250/300, about 0.833.
         */
        private float fitScale(Bitmap bitmap, float fitWidth, float fitHeight) {
            float scale = fitWidth / bitmap.getWidth();
            if (bitmap.getHeight() * scale >= fitHeight) {
                scale = fitHeight / bitmap.getHeight();
            }
            return scale;
        }

        @Override
        public Matrix topCoverMatrix(int left, int top) {
            if (covers.size() != 3) {
                return null;
            }

            Bitmap coverBitmap = (Bitmap) covers.get(2);
            // With coverWidth 200, offsetX is 10 and fitWidth is 160, four steps narrower than the
            // slot.
            int offsetX = (int) (coverWidth * 0.05);
            float fitWidth = coverWidth - offsetX * 3 - offsetX;
            float fitHeight = coverHeight;
            float scale = fitScale(coverBitmap, fitWidth, fitHeight);

            // Puts the right edge at coverWidth - left and the bottom edge at top, so the top
            // cover reaches furthest right.
            int dx = (coverWidth - Math.round(coverBitmap.getWidth() * scale)) - left;
            int dy = top - Math.round(coverBitmap.getHeight() * scale);

            Matrix rv = new Matrix();
            Matrix translateMatrix = new Matrix();
            translateMatrix.setTranslate(dx, dy);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, 0, 0);
            // setConcat(translate, scale) applies the scale first and then the shift, so dx and dy
            // are in output pixels.
            rv.setConcat(translateMatrix, scaleMatrix);
            return rv;
        }

        @Override
        public void drawCovers(RectF coverBounds, Canvas canvas, Paint paint) {
            int left = (int) coverBounds.left;
            // At (0, 0) the covers extend upward into negative y, so coverBounds.top is negative;
            // negating it moves their shared bottom edge to the canvas bottom, and subtracting
            // left moves the leftmost cover to x = 0.
            int top = (int) coverBounds.top * -1;

            // Drawn from the highest index down, so covers.get(0) is painted last and sits in
            // front; any other count draws nothing.
            switch (covers.size()) {
                case 1:
                    canvas.drawBitmap((Bitmap) covers.get(0), layout.bottomCoverMatrix(left, top), paint);
                    break;
                case 2:
                    canvas.drawBitmap((Bitmap) covers.get(1), layout.middleCoverMatrix(left, top), paint);

                    canvas.drawBitmap((Bitmap) covers.get(0), layout.bottomCoverMatrix(left, top), paint);
                    break;
                case 3:
                    canvas.drawBitmap((Bitmap) covers.get(2), layout.topCoverMatrix(left, top), paint);

                    canvas.drawBitmap((Bitmap) covers.get(1), layout.middleCoverMatrix(left, top), paint);

                    canvas.drawBitmap((Bitmap) covers.get(0), layout.bottomCoverMatrix(left, top), paint);
                    break;
            }
        }

        @Override
        public Matrix middleCoverMatrix(int left, int top) {
            if (covers.size() != 2 && covers.size() != 3) {
                return null;
            }

            Bitmap coverBitmap = (Bitmap) covers.get(1);
            int offsetX = (int) (coverWidth * 0.05);
            float fitWidth = (coverWidth - offsetX * 2) - offsetX;
            float fitHeight = coverHeight;
            float scale = fitScale(coverBitmap, fitWidth, fitHeight);

            int dx = (coverWidth - offsetX - Math.round(coverBitmap.getWidth() * scale)) - left;
            int dy = top - Math.round(coverBitmap.getHeight() * scale);

            Matrix rv = new Matrix();
            Matrix translateMatrix = new Matrix();
            translateMatrix.setTranslate(dx, dy);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, 0, 0);
            rv.setConcat(translateMatrix, scaleMatrix);
            return rv;
        }

        @Override
        public Matrix bottomCoverMatrix(int left, int top) {
            // Returns null for 0 or more than 3 covers; computeBounds uses the result directly, so
            // this layout needs 1 to 3 covers.
            if (covers.size() < 1 || covers.size() > 3) {
                return null;
            }

            Bitmap coverBitmap = (Bitmap) covers.get(0);
            int offsetX = (int) (coverWidth * 0.05);
            float fitWidth = coverWidth - offsetX * 2;
            float fitHeight = coverHeight;
            float scale = fitScale(coverBitmap, fitWidth, fitHeight);

            // The bottom cover is the widest fit, with its right edge two steps in from
            // coverWidth.
            int dx = (coverWidth - offsetX * 2 - Math.round(coverBitmap.getWidth() * scale)) - left;
            int dy = top - Math.round(coverBitmap.getHeight() * scale);

            Matrix rv = new Matrix();
            Matrix translateMatrix = new Matrix();
            translateMatrix.setTranslate(dx, dy);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, 0, 0);
            rv.setConcat(translateMatrix, scaleMatrix);
            return rv;
        }
    }

    /**
     * Stacks covers without fitting to a slot. The bottom cover is placed at the offset, the
     * middle is turned -5 degrees about the bottom cover's lower-left corner, and the top is
     * turned 5 degrees about its lower-right corner. Each cover gets a 1-pixel black outline.
     */
    private class RotateLayout implements CoverLayout {

        private final Paint strokePaint;

        RotateLayout() {
            super();
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1f);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setAntiAlias(true);
        }

        /**
         * The half-pixel inset keeps the 1-pixel stroke on the bitmap's edge pixels. setMatrix
         * replaces the canvas matrix, so save/restore is needed to bring the old one back before
         * the next draw.
         */
        private void drawBorder(Canvas canvas, Bitmap bmp, Matrix matrix) {
            RectF boundary = new RectF(0.5f, 0.5f, bmp.getWidth() - 0.5f, bmp.getHeight() - 0.5f);

            // Save the canvas status, restore it after rotation
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.drawRect(boundary, strokePaint);
            canvas.restore();
        }

        @Override
        public Matrix topCoverMatrix(int left, int top) {
            Bitmap bottomBmp = (Bitmap) covers.get(0);
            Bitmap topBmp = (Bitmap) covers.get(2);
            // The top cover is scaled to the bottom cover's width, and its height follows by the
            // same factor.
            float scale = ((float) bottomBmp.getWidth() / topBmp.getWidth());

            Matrix rv = new Matrix();
            Matrix translateMatrix = new Matrix();
            // The scale pivots on the top bitmap's lower-right corner, and the shift moves that
            // corner onto the bottom cover's. For example, with a 200x300 bottom and a 100x150
            // top, scale 2 gives (-100,-150) to (100,150), and the shift (100,150) lands it on
            // (0,0) to (200,300).
            translateMatrix.setTranslate(left + bottomBmp.getWidth() - topBmp.getWidth(), top + bottomBmp.getHeight() - topBmp.getHeight());
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, topBmp.getWidth(), topBmp.getHeight());
            rv.setConcat(translateMatrix, scaleMatrix);
            rv.postRotate(5, left + bottomBmp.getWidth(), top + bottomBmp.getHeight());
            return rv;
        }

        @Override
        public void drawCovers(RectF coverBounds, Canvas canvas, Paint paint) {
            // A lone bottom cover starts at the origin, so it needs no offset. Turned covers push
            // the bounds into negative coordinates, and their absolute values shift the drawing
            // back inside the canvas.
            switch (covers.size()) {
                case 1:
                    Matrix bottomMatrix = layout.bottomCoverMatrix(0, 0);
                    canvas.drawBitmap((Bitmap) covers.get(0), bottomMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(0), bottomMatrix);
                    break;
                case 2:
                    int left = Math.abs(Math.round(coverBounds.left));
                    int top = Math.abs(Math.round(coverBounds.top));

                    Matrix middleMatrix = layout.middleCoverMatrix(left, top);
                    canvas.drawBitmap((Bitmap) covers.get(1), middleMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(1), middleMatrix);

                    bottomMatrix = layout.bottomCoverMatrix(left, top);
                    canvas.drawBitmap((Bitmap) covers.get(0), bottomMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(0), bottomMatrix);
                    break;
                case 3:
                    left = Math.abs(Math.round(coverBounds.left));
                    top = Math.abs(Math.round(coverBounds.top));

                    Matrix topMatrix = layout.topCoverMatrix(left, top);
                    canvas.drawBitmap((Bitmap) covers.get(2), topMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(2), topMatrix);

                    middleMatrix = layout.middleCoverMatrix(left, top);
                    canvas.drawBitmap((Bitmap) covers.get(1), middleMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(1), middleMatrix);

                    bottomMatrix = layout.bottomCoverMatrix(left, top);
                    canvas.drawBitmap((Bitmap) covers.get(0), bottomMatrix, paint);
                    drawBorder(canvas, (Bitmap) covers.get(0), bottomMatrix);
                    break;
            }
        }

        @Override
        public Matrix middleCoverMatrix(int left, int top) {
            Bitmap bottomBmp = (Bitmap) covers.get(0);
            Bitmap middleBmp = (Bitmap) covers.get(1);

            // Same fit as the top cover, but pivoted on the middle bitmap's lower-right corner and
            // turned the opposite way.
            float scale = ((float) bottomBmp.getWidth() / middleBmp.getWidth());

            Matrix rv = new Matrix();
            Matrix translateMatrix = new Matrix();
            translateMatrix.setTranslate(left + bottomBmp.getWidth() - middleBmp.getWidth(), top + bottomBmp.getHeight() - middleBmp.getHeight());

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, middleBmp.getWidth(), middleBmp.getHeight());
            rv.setConcat(translateMatrix, scaleMatrix);
            rv.postRotate(-5, left, top + bottomBmp.getHeight());
            return rv;
        }

        @Override
        public Matrix bottomCoverMatrix(int left, int top) {
            // Translation only: the bottom cover keeps its own size and is not turned.
            Matrix rv = new Matrix();
            rv.preTranslate(left, top);
            return rv;
        }
    }

    /**
     * Receives the finished stack on the main thread, and only when generation produced a bitmap.
     */
    public interface CoverListener {
        void onCoverGenerated(Bitmap bmp);
    }

    public StackCoverGenerator(CoverStyle style) {
        covers = new ArrayList();
        this.style = style;
    }

    /**
     * Stores the task under its cache file name, replacing any task already there; it is not
     * started until executeTask.
     */
    public static GeneratorTask createTask(Context context, StackInfo stackInfo, CoverStyle style) {
        GeneratorTask task = new GeneratorTask(context, stackInfo, style);
        cacheMap.put(stackInfo.cacheFileName, task);
        return task;
    }

    public static void addListener(CustomTarget<Bitmap> listener) {
        listeners.add(listener);
    }

    public static boolean hasTask(String cacheFileName) {
        return cacheMap.containsKey(cacheFileName);
    }

    /**
     * Unknown names do nothing; only a task still in PENDING is started, because AsyncTask.execute
     * throws on a task already run.
     */
    public static void executeTask(String cacheFileName) {
        GeneratorTask t = (GeneratorTask) cacheMap.get(cacheFileName);
        if (t != null && t.getStatus() == AsyncTask.Status.PENDING) {
            // A task can be executed only once
            t.execute();
        }
    }

    public static GeneratorTask getTask(String cacheFileName) {
        GeneratorTask t = (GeneratorTask) cacheMap.get(cacheFileName);
        return t;
    }

    /**
     * Matches any name containing ".png", which includes the ".temp~" files written by saveCover.
     */
    private static boolean isPngFile(File dir, String name) {
        return name.contains(".png");
    }

    private static boolean hasPrefix(final String prefix, File dir, String name) {
        return name.startsWith(prefix);
    }

    /**
     * Deletes only files directly inside the app cache directory, not files in its subdirectories.
     */
    public static void clearPngCache(Context context) {
        deleteCacheFiles(context, (dir, name) -> StackCoverGenerator.isPngFile(dir, name));
    }

    /**
     * When no task is registered, for example after onPostExecute removed it, the callback is
     * dropped and never called.
     */
    public static void addCallback(String cacheFileName, CoverListener callback) {
        if (hasTask(cacheFileName)) {
            GeneratorTask t = (GeneratorTask) cacheMap.get(cacheFileName);
            t.addCallback(callback);
        }
    }

    public static void removeCallback(String cacheFileName, CoverListener callback) {
        GeneratorTask t = (GeneratorTask) cacheMap.get(cacheFileName);
        if (t != null) {
            t.removeCallback(callback);
        }
    }

    public static void removeTask(String cacheFileName) {
        cacheMap.remove(cacheFileName);
    }

    /**
     * Paired with StackInfo.idPrefix, this removes every cached cover of one stack id.
     */
    public static void clearCacheWithPrefix(Context context, String prefix) {
        deleteCacheFiles(context, (dir, name) -> StackCoverGenerator.hasPrefix(prefix, dir, name));
    }

    /**
     * General method to delete a set of files
     */
    private static void deleteCacheFiles(Context context, FilenameFilter filter) {
        try {
            File cacheDir = context.getCacheDir();
            // listFiles returns null if the directory cannot be listed; the loop then throws, and
            // the catch prints the trace.
            File[] files = cacheDir.listFiles(filter);
            for (File f : files) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeListener(CustomTarget<Bitmap> listener) {
        listeners.remove(listener);
    }

    // Writes to a temporary file first, then renames it to the target path
    public static void saveCover(String filepath, Bitmap bmp) {
        if (bmp != null) {
            try {
                String tmp = filepath + ".temp~";
                File tmpFile = new File(tmp);
                FileOutputStream out = new FileOutputStream(tmpFile);
                // PNG is lossless, so the quality value 92 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 92, out);
                out.flush();
                out.close();
                // Any exception is swallowed, leaving an existing file at filepath as it was.
                tmpFile.renameTo(new File(filepath));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps each cover's rectangle through its layout matrix at (0, 0) and returns the union, whose
     * coordinates can be negative. generate sizes the bitmap from it, and drawCovers takes its
     * offsets from it.
     */
    protected RectF computeBounds(ArrayList<Bitmap> covers) {
        if (covers == null) {
            return null;
        }
        ArrayList<RectF> bounds = new ArrayList<RectF>();

        for (Bitmap cover : covers) {
            RectF cBounds = new RectF(0, 0, cover.getWidth(), cover.getHeight());
            if (cBounds.width() == 0 || cBounds.height() == 0) {
                Log.d(TAG, "Wrong bitmap size");
            }
            bounds.add(cBounds);
        }

        for (RectF b : bounds) {
            if (b == null) {
                continue;
            }

            // Once either value is 0, both are filled and the check then fails, so the first
            // non-empty cover sets the size. For example, covers of 200x300 and 250x350 give
            // 200x300.
            if (coverHeight == 0 || coverWidth == 0) {
                coverWidth = Math.max(coverWidth, (int) b.width());
                coverHeight = Math.max(coverHeight, (int) b.height());
            }
        }

        ArrayList<RectF> rotatedBounds = new ArrayList<RectF>();
        // Runs after the size is set, because RectangleLayout's matrices read coverWidth and
        // coverHeight.
        if (bounds.size() > 0) {
            RectF br = new RectF();
            layout.bottomCoverMatrix(0, 0).mapRect(br, bounds.get(0));
            rotatedBounds.add(br);
        }

        if (bounds.size() > 1) {
            RectF mr = new RectF();
            layout.middleCoverMatrix(0, 0).mapRect(mr, bounds.get(1));
            rotatedBounds.add(mr);
        }

        if (bounds.size() > 2) {
            RectF tr = new RectF();
            layout.topCoverMatrix(0, 0).mapRect(tr, bounds.get(2));
            rotatedBounds.add(tr);
        }

        RectF finalBounds = null;
        // finalBounds is the first mapped rectangle itself and grows in place to the union.
        for (RectF b : rotatedBounds) {
            if (finalBounds == null) {
                finalBounds = b;
            } else {
                finalBounds.left = Math.min(finalBounds.left, b.left);
                finalBounds.top = Math.min(finalBounds.top, b.top);
                finalBounds.right = Math.max(finalBounds.right, b.right);
                finalBounds.bottom = Math.max(finalBounds.bottom, b.bottom);
            }
        }
        return finalBounds;
    }

    /**
     * Returns null when no covers were added. The framed covers are recycled after drawing, so
     * each instance can produce only one stack.
     */
    public Bitmap generate() {
        if (covers.size() == 0) {
            return null;
        }

        Resources r = NookApplication.getContext().getResources();
        // Converts 5 dp to pixels, for example 10 at density 2.0; the int cast truncates.
        gapDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp, r.getDisplayMetrics());

        if (style == CoverStyle.ROTATE) {
            layout = new RotateLayout();
        } else {
            layout = new RectangleLayout();
        }

        Log.d(TAG, "Generate stack cover, covers count:" + covers.size());

        RectF coverBounds = computeBounds(covers);

        // Rounds the bounds outward. For example, left -12.3 and right 200.4 give 201 - (-13) =
        // 214 pixels.
        Bitmap rv = Bitmap.createBitmap((int) (Math.ceil(coverBounds.right) - Math.floor(coverBounds.left)),
                (int) (Math.ceil(coverBounds.bottom) - Math.floor(coverBounds.top)),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rv);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        layout.drawCovers(coverBounds, canvas, paint);

        // Recycles the framed copies made by addCovers, not the caller's bitmaps.
        for (Bitmap cover : (ArrayList<Bitmap>) covers) {
            cover.recycle();
        }

        return rv;
    }

    /**
     * Returns a new bitmap with the cover drawn over a frame colour. Covers at least as wide as
     * the slot are scaled down to fit coverWidth x coverHeight; narrower ones keep their size. The
     * frame is 1.5 px and black when EpdUtils.isEnabled(), otherwise 1% of the width and light
     * gray.
     */
    public Bitmap addBorder(Bitmap cover) {
        float frameWidth = 1.5f;
        int inputWidth = cover.getWidth();
        int inputHeight = cover.getHeight();

        float scale = 1;
        int outputWidth = inputWidth;
        int outputHeight = inputHeight;
        // For a 200x300 slot, a 400x500 cover scales by 0.5 to 200x250, which fits. A 400x800
        // cover would be 400 high, so it scales by 300/800 = 0.375 to 150x300.
        if (coverWidth != 0 && coverHeight != 0 && inputWidth >= coverWidth) {
            scale = (float) coverWidth / cover.getWidth();
            outputWidth = coverWidth;
            outputHeight = (int) (cover.getHeight() * scale);
            if (outputHeight > coverHeight) {
                scale = (float) coverHeight / cover.getHeight();
                outputWidth = (int) (cover.getWidth() * scale);
                outputHeight = coverHeight;
            }
            if (!EpdUtils.isEnabled()) {
                frameWidth = outputWidth / 100f;
            }
        } else {
            if (!EpdUtils.isEnabled()) {
                frameWidth = inputWidth / 100f;
            }
        }

        // The frame is added on both sides; a 200x250 cover with a 2 px frame gives 204x254.
        int bitmapWidth = (int) (outputWidth + frameWidth * 2f);
        int bitmapHeight = (int) (outputHeight + frameWidth * 2f);

        Bitmap rv = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(frameWidth, frameWidth);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale, 0, 0);
        // Scales first and then shifts by the frame width, so the cover sits inside the frame.
        matrix.setConcat(translateMatrix, scaleMatrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Canvas canvas = new Canvas(rv);
        if (EpdUtils.isEnabled()) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawColor(Color.LTGRAY);
        }
        // A recycled cover leaves only the frame colour in the result.
        if (!cover.isRecycled()) {
            canvas.drawBitmap(cover, matrix, paint);
        }
        return rv;
    }

    /**
     * Keeps list order, so index 0 becomes the bottom cover; call setCoverSize first, because
     * addBorder reads the slot size.
     */
    public void addCovers(List<Bitmap> coverList) {
        for (Bitmap b : coverList) {
            Bitmap bmp = addBorder(b);
            this.covers.add(bmp);
        }
    }

    /**
     * Both values must be non-zero for addBorder to scale and for computeBounds to keep them.
     */
    public void setCoverSize(int w, int h) {
        this.coverWidth = w;
        this.coverHeight = h;
    }
}
