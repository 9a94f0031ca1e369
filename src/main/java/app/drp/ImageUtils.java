/*
 * Opens images by path through the ContentReader instance and decodes them with BitmapFactory in
 * RGB_565. Bounds-only decoding measures images without loading pixels; computeSampleSize uses
 * those sizes to pick a downsampling factor for the scaled loaders. loadCombinedImage can join two
 * pages side by side, with order set by a right-to-left flag, into one bitmap. Decoding is retried
 * after OutOfMemoryError by collecting garbage and reopening the stream. getImageWidth and
 * getImageHeight share two static fields that each bounds read overwrites.
 */
package app.drp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Debug;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.util.BookDirectories;

import reader2.ContentReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for loading and measuring images.
 */
public abstract class ImageUtils {

    /**
     * Last size read by readImageBounds; -1 until a read succeeds, and a failed read leaves the
     * previous values in place.
     */
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;


    /**
     * Both targets zero or negative, no stream opened, or an IOException all give 2. Widths of
     * both images are summed and the taller height is kept, so two 800x1200 pages are measured as 1600x1200.
     */
    private static final int computeSampleSize(String path1, String path2, int targetWidth, int targetHeight) {

        // Uses &&, so a single positive target is enough to go on and measure the images.
        if (targetWidth <= 0 && targetHeight <= 0)
            return 2;
        {
            int imageWidth = 0;
            int imageHeight = 0;
            int imageCount = 0;
            InputStream stream1 = null;
            InputStream stream2 = null;

            try {
                if (path1 != null) {
                    // Both streams are opened before any decoding, and the finally block closes
                    // whichever ones opened.
                    stream1 = ContentReader.getInstance().openInputStream(path1);
                }

                if (path2 != null) {
                    stream2 = ContentReader.getInstance().openInputStream(path2);
                }

                // Decode image size
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                if (stream1 != null) {
                    BitmapFactory.decodeStream(stream1, null, options);
                    imageWidth += options.outWidth;
                    imageHeight += options.outHeight;
                    ++imageCount;
                }

                if (stream2 != null) {
                    BitmapFactory.decodeStream(stream2, null, options);
                    imageWidth += options.outWidth;
                    // The height of the first image starts from 0, so only the second image needs
                    // Math.max; its width is always added.
                    imageHeight = Math.max(imageHeight, options.outHeight);
                    ++imageCount;
                }

                if (imageCount > 0) {
                    // Reached only when at least one stream opened; otherwise the method falls
                    // through to the default of 2.
                    return BookDirectories.calculateSampleSize(imageWidth, imageHeight, targetWidth, targetHeight);
                }

            } catch (IOException e) {
                Log.e("ImageUtils", " [DRP]       Bitmap sample size calculation error");
            } finally {
                try {
                    if (stream1 != null) {
                        stream1.close();
                    }
                    if (stream2 != null) {
                        stream2.close();
                    }
                } catch (IOException ex) {
                    Log.d("ImageUtils", " [DRP]       Input stream close error");
                }
            }
        }

        return 2;
    }


    /*
     * Decode bitmap options only
     */
    public static BitmapFactory.Options decodeBoundsOptions(String imageFile) {
        InputStream stream = null;

        try {
            stream = ContentReader.getInstance().openInputStream(imageFile);

            // Decode image size
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if (stream != null) {
                BitmapFactory.decodeStream(stream, null, options);
                // Returning from inside try still runs the finally block, so the stream is closed
                // before the caller reads outWidth and outHeight.
                return options;
            }

        } catch (IOException e) {
            Log.e("ImageUtils", " [DRP]       Bitmap sample size calculation error", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                Log.e("ImageUtils", " [DRP]       Input stream close error", ex);
            }
        }

        // Returned when the stream was null or opening or decoding threw IOException.
        return null;
    }

    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = null;
        // A null path returns null without opening anything.
        if (path != null) {
            InputStream in = null;
            try {
                in = ContentReader.getInstance().openInputStream(path);
                // get current image option
                options = new BitmapFactory.Options();
                // don't set bitmap into memeory
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                Log.e("ImageUtils", " [DRP]       ImageUtils.getBitmapOptions IOException");
                // Any IOException discards the partly filled options so callers see null rather
                // than zero sizes.
                options = null;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    Log.d("ImageUtils", " [DRP]       Input stream close error");
                }
            }
        }
        return options;
    }

    public static final Bitmap loadImage(String image1, String image2,
                                          boolean rightToLeft) {
        // Sample size 1 decodes both images at full resolution.
        return loadCombinedImage(image1, image2, rightToLeft, 1);
    }

    private static final Bitmap loadCombinedImage(String image1, String image2, boolean rightToLeft, int sampleSize) {

        if (DrpConstants.debugEnabled)
            Log.d("ImageUtils", " [DRP]       Loading image " + image1 + " / " + image2 + " with sample size " + sampleSize);

        Bitmap defaultBitmap = loadBitmap(image1, sampleSize);

        // Joining happens only when a second path is given and the first image loaded; otherwise
        // the first bitmap, possibly null, is returned alone.
        if (image2 != null && defaultBitmap != null) {
            Bitmap secondBitmap = null;
            // An empty second path, or one that fails to load, leaves secondBitmap null and the
            // empty half is filled with black.
            if (!image2.equals("")) {
                secondBitmap = loadBitmap(image2, sampleSize);
            }

            // The output height comes from the first image only. With a first page of 800x1200 and
            // no second bitmap, the canvas is 1600x1200; left-to-right draws the page at x=0,
            // right-to-left at x=800.
            Bitmap bitmap = Bitmap.createBitmap(defaultBitmap.getWidth() + (secondBitmap != null ? secondBitmap.getWidth() : defaultBitmap.getWidth()), defaultBitmap.getHeight(), Bitmap.Config.RGB_565);
            // Copies the density so the joined bitmap is scaled like its source when drawn.
            bitmap.setDensity(defaultBitmap.getDensity());

            Canvas canvas = new Canvas(bitmap);

            // Paints the whole canvas opaque black so any area the pages do not cover is black.
            canvas.drawColor(0xff000000);

            canvas.drawBitmap(defaultBitmap, rightToLeft ? (secondBitmap != null ? secondBitmap.getWidth() : defaultBitmap.getWidth()) : 0, 0, null);
            if (secondBitmap != null) {
                canvas.drawBitmap(secondBitmap, rightToLeft ? 0 : defaultBitmap.getWidth(), 0, null);
            }

            // The source bitmaps are no longer needed after drawing, so their pixel memory is
            // freed at once.
            defaultBitmap.recycle();
            if (secondBitmap != null) {
                secondBitmap.recycle();
            }
            return bitmap;
        }

        return defaultBitmap;
    }

    public static final Bitmap loadBitmap(String path, int sampleSize) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options(); // NOPMD(use of non-final variables)
        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inSampleSize = sampleSize;
        InputStream stream = null;

        try {
            try {
                stream = ContentReader.getInstance().openInputStream(path);
            } catch (IOException e) {
                Log.e("ImageUtils", " [DRP]       " + e.getMessage());
                stream = null;
            }
            if (stream != null) {
                // retry decoding up to three times when running out of memory
                for (int i = 0; i < 3; ++i) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
                        return bitmap;
                    } catch (OutOfMemoryError e) {
                        Log.v("ImageUtils", " [DRP]       OutOfMemoryError() " + path + "\n" + "Native size: " + Debug.getNativeHeapAllocatedSize() + "\nNative free: " + Debug.getNativeHeapFreeSize());
                        runGc();
                        try {
                            stream.close();
                            stream = ContentReader.getInstance().openInputStream(path);
                        } catch (IOException ex) {
                            Log.e("ImageUtils", " [DRP]       " + ex.getMessage());
                            // A failed reopen ends the retries at once and returns null.
                            return null;
                        }
                        if (stream == null) {
                            return null;
                        }
                    }
                }
            }

            // Reached when the stream never opened or all three attempts ran out of memory.
            return null;

        } finally {
            try {
                if (stream != null) {
                    // Closes whichever stream is current, including one reopened during a retry.
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static final Bitmap loadScaledBitmap(String path, int targetWidth, int targetHeight) {
        // The sample size is computed from this image alone, passing null as the second path.
        return loadBitmap(path, computeSampleSize(path, null, targetWidth, targetHeight));
    }

    public static final Bitmap loadCombinedScaledImage(String image1, String image2, boolean rightToLeft, int targetWidth, int targetHeight) {
        // Both pages are measured together and decoded with the same sample size, so they keep
        // matching scale when joined.
        return loadCombinedImage(image1, image2, rightToLeft, computeSampleSize(image1, image2, targetWidth, targetHeight));
    }

    public static void runGc() { // asks the VM to run garbage collection
        System.gc();
    }

    /**
     * Each call reopens and decodes the file; if the read fails it returns the height from an
     * earlier call, or -1 if none succeeded.
     */
    public static int getImageHeight(String imageName) {
        readImageBounds(imageName);
        return cachedHeight;
    }

    /**
     * Same as getImageHeight, returning the cached width after a fresh bounds read.
     */
    public static int getImageWidth(String imageName) {
        readImageBounds(imageName);
        return cachedWidth;
    }

    private static void readImageBounds(String imageFile) {
        InputStream stream = null;

        try {
            stream = ContentReader.getInstance().openInputStream(imageFile);
            // Decode image size
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if (stream != null) {
                BitmapFactory.decodeStream(stream, null, options);
                // Both fields are written together from the same decode, so a following getter
                // call sees a matching pair.
                cachedWidth = options.outWidth;
                cachedHeight = options.outHeight;
            }
        } catch (IOException e) {
            Log.e("ImageUtils", " [DRP]       Bitmap sample size calculation error");
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                Log.d("ImageUtils", " [DRP]       Input stream close error");
            }
        }
    }

}
