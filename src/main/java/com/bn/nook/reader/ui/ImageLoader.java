/*
 * Decodes book page images into RGB_565 bitmaps and can join two pages side by side into one
 * spread. loadImagePair decodes at full size, while loadScaled first reads both images' bounds to
 * pick a sample size. Both then go through loadAndCombine, which calls loadBitmap for each page.
 * loadBitmap checks the shared ReadingProgress state: for DRP content it uses decodeSampled, which
 * reads from ContentReader streams and retries after OutOfMemoryError; otherwise it decodes
 * straight from the file path. Every failure path ends in a null bitmap instead of an exception.
 */
package com.bn.nook.reader.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Debug;

import com.bn.nook.cloud.iface.Log;

import drp.content.ContentReader;
import reader.theme.DebugFlags;

import java.io.IOException;
import java.io.InputStream;

import app.reader.ReadingProgress;

public abstract class ImageLoader {

    static final String TAG = "ImageUtils";

    /**
     * Returns null if the stream cannot be opened, if decoding yields nothing, or if all three
     * attempts run out of memory.
     */
    public static final Bitmap decodeSampled(String xmlItemPath, int sampleSize)
    {
        Bitmap bitmap = null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, which is half the memory of ARGB_8888.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // The decoder keeps every n-th pixel in each dimension, so a sample size of 2 gives a
        // quarter of the pixels; values of 1 or less mean full size.
        bitmapOptions.inSampleSize = sampleSize;

        // Retry decoding up to 3 times on OutOfMemoryError.
        final int MAX_RETRIES = 3;
        int retries = 0;

        // If openStream throws, is stays null and the method skips decoding and returns null.
        InputStream is = null;
        try {
            is = ContentReader.getInstance().openStream(xmlItemPath);
        } catch(IOException e) {
            Log.e(TAG, " [DRP]       " + e.getMessage());
        }
        if(null != is) 
        {
            try
            {
                while (retries < MAX_RETRIES)
                {
                    try 
                    {
                        bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
                        // A null result without an exception also ends the loop, so only
                        // OutOfMemoryError triggers a retry.
                        break;
                    }
                    catch (OutOfMemoryError oom) 
                    {
                        Log.v(TAG, " [DRP]       OutOfMemoryError() " + xmlItemPath + "\n" +
                                "Native size: " + Debug.getNativeHeapAllocatedSize() + "\n" +
                                "Native free: " + Debug.getNativeHeapFreeSize());
                        // Garbage collection is requested before the next attempt to give the
                        // retry more free heap.
                        runGarbageCollection();
                        retries++;
                        // After the third failure retries reaches 3, so no stream is reopened and
                        // the loop ends with bitmap still null.
                        if (retries < MAX_RETRIES)
                        {
                            try
                            {
                                // The failed decode has already consumed part of the stream, so a
                                // retry needs a fresh stream that starts from the first byte.
                                is.close();
                                InputStream reopened = ContentReader.getInstance().openStream(xmlItemPath);
                                if (reopened == null)
                                    break;
                                is = reopened;
                            }
                            catch (IOException e)
                            {
                                Log.e(TAG, " [DRP]       " + e.getMessage());
                                break;
                            }
                        }
                    }
                }
            }
            finally
            {
                try
                {
                    // Whichever stream is current at exit is closed, whether decoding succeeded,
                    // failed or broke out of the loop.
                    is.close();
                }
                catch(IOException e)
                {
                    // Do nothing
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads only the image header, so outWidth, outHeight and the MIME type are filled in without
     * allocating pixels. A null filename, or an IOException before the options are created, gives
     * null. The while loop always runs exactly once because it ends in break.
     */
    public static BitmapFactory.Options getBitmapOptions(String filename)
    {
        BitmapFactory.Options options = null;

        InputStream is = null;
        try {
            if(filename != null) {
                while(true)
                {
                    is = ContentReader.getInstance().openStream(filename);

                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // With inJustDecodeBounds the returned bitmap is null, so the results are read
                    // from options.
                    BitmapFactory.decodeStream(is, null, options);

                    break;
                }
            }
        }
        catch(IOException e)
        {
            Log.e(TAG, " [DRP]       ImageUtils.getBitmapOptions IOException");
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    Log.d(TAG, " [DRP]       Input stream close error");
                }
            }
        }

        return options;
    }

    /**
     * Returns 2 when either valid dimension is not positive, when no stream opens, or on
     * IOException. Otherwise it sums both pages' widths and heights, divides both sums by
     * validWidth, takes the smaller ratio and rounds it up. For example, two 1200x1600 pages with
     * validWidth 1200 give sums of 2400 and 3200, ratios of 2.0 and 2.67, and a sample size of 2.
     * validHeight only takes part in the positivity check.
     */
    private static final int computeSampleSize(String filename1, String filename2, int validWidth,
            int validHeight)
    {
        int sampleSize = 2;

        if ((validWidth > 0) && (validHeight > 0))
        {
            BitmapFactory.Options options = null;
            InputStream filename1Is = null;
            InputStream filename2Is = null;
            try
            {
                while (true)
                {
                    if (filename1 != null)
                        filename1Is = ContentReader.getInstance().openStream(filename1);

                    if (filename2 != null)
                        filename2Is = ContentReader.getInstance().openStream(filename2);

                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    int imageCount = 0;
                    int computedHeight = 0;
                    int computedWidth = 0;

                    if (filename1Is != null)
                    {
                        BitmapFactory.decodeStream(filename1Is, null, options);

                        computedWidth += options.outWidth;
                        computedHeight += options.outHeight;
                        imageCount += 1;
                    }

                    if (filename2Is != null)
                    {
                        // The same options object is reused, so this decode overwrites the first
                        // page's outWidth and outHeight after they have already been added to the
                        // sums.
                        BitmapFactory.decodeStream(filename2Is, null, options);

                        computedWidth += options.outWidth;
                        computedHeight += options.outHeight;
                        imageCount += 1;
                    }

                    if (imageCount > 0)
                    {
                        // Both dimensions are divided by the valid width
                        float scale = validWidth;
                        float minRatio = Math.min(computedWidth / scale, computedHeight / scale);

                        // Rounding up means a ratio of 1.2 becomes a sample size of 2; a single
                        // 600x800 page with validWidth 1200 gives 0.5, which rounds up to 1.
                        sampleSize = (new Double(Math.ceil(minRatio))).intValue();
                    }

                    break;
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, " [DRP]       Bitmap sample size calculation error");
            }
            finally
            {
                try
                {
                    if (filename1Is != null)
                        filename1Is.close();

                    if (filename2Is != null)
                        filename2Is.close();
                }
                catch (IOException e)
                {
                    Log.d(TAG, " [DRP]       Input stream close error");
                }
            }
        }

        return sampleSize;
    }

    /**
     * A sample size of 1 decodes both pages at full resolution.
     */
    public static final Bitmap loadImagePair(String leftPath, String rightPath, boolean isRTL)
    {
        final int DEFAULT_SAMPLE_SIZE = 1;

        return loadAndCombine(leftPath, rightPath, isRTL, DEFAULT_SAMPLE_SIZE);            
    }

    /**
     * height is passed on, but in computeSampleSize it is used only to check that it is positive.
     */
    public static final Bitmap loadScaled(String leftPath, String rightPath, boolean isRTL, int width, int height)
    {
        return loadAndCombine(leftPath, rightPath, isRTL, computeSampleSize(leftPath, rightPath,
                width, height));
    }

    /**
     * A null rightPath returns the left page on its own. An empty rightPath gives a double-width
     * spread whose second half stays black. The spread takes its height from the left page only.
     * If the left page fails to load, null is returned.
     */
    private static final Bitmap loadAndCombine(String leftPath, String rightPath, boolean isRTL, int sampleSize)
    {
        if (DebugFlags.enabled)
            Log.d(TAG, " Loading image " + leftPath + " / " + rightPath + " with sample size " + sampleSize);

        Bitmap leftBitmap = loadBitmap(leftPath, sampleSize);
                
        // When there is no right path or the left page failed, leftBitmap itself is returned,
        // possibly null, and it is not recycled.
        if (rightPath != null && leftBitmap != null)
        {
            Bitmap rightBitmap = null;            
                    
            if (!rightPath.equals(""))
                rightBitmap = loadBitmap(rightPath, sampleSize);
           
            // Without a right page the left page's width is reserved for it and left black
            Bitmap doublePageBitmap = Bitmap.createBitmap(
                    leftBitmap.getWidth() + ((rightBitmap != null) ? rightBitmap.getWidth() : leftBitmap.getWidth()),
                    leftBitmap.getHeight(),
                    Bitmap.Config.RGB_565);

            // The spread copies the left page's density so it is scaled the same way as that page
            // when drawn.
            doublePageBitmap.setDensity(leftBitmap.getDensity());

            Canvas canvas = new Canvas(doublePageBitmap);                     
            // The black fill shows wherever no page pixels land, such as the reserved half or the
            // area below a shorter right page.
            canvas.drawColor(Color.BLACK);              

            // In RTL order the left page is drawn at x = its own width, so a 600-pixel-wide left
            // page starts at x=600 and the right page at x=0.
            canvas.drawBitmap(leftBitmap, isRTL ? leftBitmap.getWidth() : 0, 0, null);
            if (rightBitmap != null)
            {
                canvas.drawBitmap(rightBitmap, isRTL ? 0 : leftBitmap.getWidth(), 0, null);                
            }
            // The page bitmaps have been copied into the spread, so their pixel memory is released
            // right away and only the spread is kept.
            leftBitmap.recycle();
            if (rightBitmap != null) rightBitmap.recycle();

            return doublePageBitmap;
        }
        return leftBitmap;
    }

    public static void runGarbageCollection()
    {
        // System.gc only requests a collection; the runtime may delay it or ignore it.
        System.gc();
    }

    /**
     * DRP content is read through ContentReader, other content straight from the file; both are
     * decoded as RGB_565 at the given sample size.
     */
    public static final Bitmap loadBitmap(String url, int sampleSize)
    {
        Bitmap retVal = null;

        // The global ReadingProgress flag decides the source: a ContentReader path for DRP, a
        // file-system path otherwise.
        if(ReadingProgress.getInstance().isDrp()) {
            retVal = decodeSampled(url, sampleSize);
        }
        else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = sampleSize;

            // decodeFile returns null when the file is missing or cannot be decoded.
            retVal = BitmapFactory.decodeFile(url, options);
        }

        return retVal;
    }

 
}
