package com.telsator.bitmap;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Pair;

import com.telsator.executor.SerialExecutor;
import com.telsator.reader.FlipViewer;
import com.telsator.util.WeakValueMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExternalResourceManager {

    /**
     * The asset manager used for (app) asset management.
     */
    private AssetManager assetManager;

    /**
     * The current cache of decoded bitmaps.
     */
    private WeakValueMap<String, Object> bitmapCache;

    /**
     * The serial executor for processing bitmap decodes and scales in the background,
     * delivering the results through the given handler.
     */
    private SerialExecutor executor;

    /**
     * Leaves the cache, asset manager and executor null, so cache lookups, asset access and
     * tryLoadBitmap throw NullPointerException; only the other constructor prepares them.
     */
    public ExternalResourceManager() {
    }

    /**
     * Creates a manager instance, using the app's asset manager, and for notification callbacks the given handler.
     */
    public ExternalResourceManager(AssetManager myAssetManager, Handler handler) {
        bitmapCache = new WeakValueMap<String, Object>();
        assetManager = myAssetManager;
        executor = new SerialExecutor(handler);
    }

    /**
     * Stores an unscaled bitmap under "bmp" plus the path, the key getCachedOriginalBitmap reads.
     */
    private void cacheBitmap( Bitmap newBmp, String path ) {
        final String cacheId = "bmp" + path;
        // Locks on the map itself, like every other cache access, since queued loads and callers
        // both use it.
        synchronized( bitmapCache ) {
            bitmapCache.put( cacheId, newBmp );
        }
    }

	public final AssetFileDescriptor openAssetFd( String path ) throws IOException {
		// Only asset paths are accepted; the prefix is removed because the asset manager takes
		// names relative to the assets folder.
		if (path.startsWith("file:///android_asset/")) {
			path = stripAssetPrefix(path);
		} else {
			throw new IllegalArgumentException("Not an asset file.");
		}
		return assetManager.openFd(path);
    }

    /**
     * Opens an asset by its relative name or a file by its full path; the caller owns the returned
     * stream and must close it.
     */
    public final InputStream openInputStream( String path ) throws IOException {
        InputStream is;
        if( path.startsWith( "file:///android_asset/" ) ) {
            is = assetManager.open( stripAssetPrefix( path ) );
        } else {
            is = new FileInputStream( path ); 
        }
        return is;
    }
    
    /**
     * The prefix test here mirrors openAssetFd's, so its IllegalArgumentException cannot arise
     * from this call.
     */
    public final FileDescriptor getFileDescriptor2( String path ) throws IOException {
    	if( path.startsWith("file:///android_asset/")) {
    		return openAssetFd(path).getFileDescriptor();
    	} else {
    		FileInputStream is = new FileInputStream(path);
    		return is.getFD();
    	}
    }

    /**
     * Loads a resource bitmap scaled by the specified horizontal and vertical factors.
     * Stores the result in the cache for further reuse (with the same factors).
     */
    public final void loadScaledBitmap( String localPath, float scaleX, float scaleY, ResourceCallback<Bitmap> callback ) {
        // For factors of exactly 1 this lookup never hits, because unit-scale results are cached
        // only under the original key checked next.
        Bitmap bitmap = getCachedScaledBitmap( localPath, scaleX, scaleY );
        if( bitmap == null ) {

            if( scaleX == 1.0f && scaleY == 1.0f ) {

                bitmap = getCachedOriginalBitmap( localPath );
                if( bitmap == null ) {
                    // The argument 3 allows up to three decode attempts after out-of-memory
                    // errors.
                    bitmap = decodeBitmap( localPath, 3 );
                    if( bitmap != null ) {
                        cacheBitmap( bitmap, localPath );
                    }
                }

            } else {

                bitmap = decodeBitmap( localPath, 3 );
                if( bitmap != null ) {

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Compound assignment truncates to int: a 300 by 201 bitmap at 0.5 by 0.5
                    // becomes 150 by 100.
                    width *= scaleX;
                    height *= scaleY;

                    Bitmap newBitmap = scaleBitmap( bitmap, width, height, 3 );
                    // The unscaled decode is recycled, never cached; if scaling failed, bitmap
                    // becomes null and the failure branch below runs.
                    bitmap.recycle();
                    bitmap = newBitmap;

	                if( newBitmap != null ) {
	                    // Same format getCachedScaledBitmap builds, for example "scldbmp-0.5x0.5]"
	                    // followed by the path.
	                    final String cacheId = "scldbmp-" + scaleX + "x" + scaleY + "]" + localPath;
	                    synchronized( bitmapCache ) {
	                        bitmapCache.put( cacheId, newBitmap );
	                    }
	                }
                }
            }
        }
        if( bitmap != null ) {
            callback.onLoaded( localPath, bitmap );
        } else {
            reportLoadFailure( localPath, callback );
        }
    }

    /**
     * Returns true when the callback already ran with a cached bitmap; false means a load was
     * queued and BitmapLoadCallback reports later.
     */
    public final boolean tryLoadBitmap( String bitmapLocalPath, ResourceCallback<Bitmap> callback ) {
        // These bounds must equal the ones BitmapLoadCall passes, or the queued result would be
        // cached under a key this lookup never reads.
        final int MAX_WIDTH = 54;
        final int MAX_HEIGHT = 54;

        boolean success;
        Bitmap cachedBitmap = getCachedSizedBitmap( bitmapLocalPath, MAX_WIDTH, MAX_HEIGHT );
        if( cachedBitmap != null ) {
            callback.onLoaded( bitmapLocalPath, cachedBitmap );
            success = true;
        } else {
            executor.executeCallable( new BitmapLoadCall( this, bitmapLocalPath ),
                    new BitmapLoadCallback( this, callback, bitmapLocalPath ) );
            success = false;
        }
        return success;
    }

    /**
     * Key for bounded variants, for example "maxbmp-54x54]" followed by the path, as
     * loadSizedBitmap writes it.
     */
    private Bitmap getCachedSizedBitmap( String localPath, int maxWidth, int maxHeight ) {
        final String cacheId = "maxbmp-" + maxWidth + "x" + maxHeight + "]" + localPath;
        Bitmap bitmap;
        synchronized( bitmapCache ) {
            bitmap = (Bitmap)bitmapCache.get( cacheId );
        }
        return bitmap;
    }

    private Bitmap getCachedScaledBitmap( String localPath, float scaleX, float scaleY ) {
        final String cacheId = "scldbmp-" + scaleX + "x" + scaleY + "]" + localPath;
        Bitmap bitmap;
        synchronized( bitmapCache ) {
            bitmap = (Bitmap)bitmapCache.get( cacheId );
        }
        return bitmap;
    }

    private Bitmap getCachedOriginalBitmap( String localPath ) {
        final String cacheId = "bmp" + localPath;
        Bitmap bitmap;
        synchronized( bitmapCache ) {
            bitmap = (Bitmap)bitmapCache.get( cacheId );
        }
        return bitmap;
    }

    /**
     * Static and package-visible so BitmapLoadCallback can use it too; it logs the path, then
     * calls onFailure.
     */
    static void reportLoadFailure( String localFilePath, ResourceCallback<Bitmap> callback ) {
        FlipViewer.logDebug( "ExternalResourceManager", "\t-> loadBitmapResource failure for localpath [" + localFilePath + "]" );
        callback.onFailure();
    }

    /**
     * Loads a resource bitmap and sizes it to a maximum bounding box of the specified width and height,
     * while preserving the aspect ratio of the bitmap (no cropping). Stores the result in the cache for
     * further reuse (with the same max bb size).
     */
    final Bitmap loadSizedBitmap( String path, int maxWidth, int maxHeight ) {
        Bitmap bitmap = getCachedSizedBitmap( path, maxWidth, maxHeight );
        if( bitmap == null ) {
            bitmap = decodeBitmap( path, 3 );
            if( bitmap != null ) {

                int targetWidth = bitmap.getWidth();
                int targetHeight = bitmap.getHeight();
                // Fits the height first, then the width. For 200 by 100 in 54 by 54: height 100
                // exceeds 54, giving width 200 times 0.54 = 108 and height 54; width 108 then
                // exceeds 54, giving height (int)(100 times 54/200) = 27 and width 54, so the
                // result is 54 by 27.
                if( targetHeight > maxHeight ) {
                    targetWidth *= (float)maxHeight/targetHeight;
                    targetHeight = maxHeight;
                }
                if( targetWidth > maxWidth ) {
                    // derive the height from the original dimensions to keep the aspect ratio
                    targetHeight = (int)( bitmap.getHeight() * ( maxWidth / (float)bitmap.getWidth() ) );
                    targetWidth = maxWidth;
                }
                // Resizes only when a dimension changed; the original is then recycled, and a
                // failed scale leaves bitmap null, which is returned without caching.
                if( targetWidth != bitmap.getWidth() || targetHeight != bitmap.getHeight() ) {

                    Bitmap newBitmap = scaleBitmap( bitmap, targetWidth, targetHeight, 3 );
                    bitmap.recycle();
                    bitmap = newBitmap;

                } else {
                    // An unchanged bitmap is also cached as the original, so one object sits under
                    // both the "bmp" and "maxbmp" keys.
                    cacheBitmap( bitmap, path );
                }

                if( bitmap != null ) {
                    final String cacheId = "maxbmp-" + maxWidth + "x" + maxHeight + "]" + path;
                    synchronized( bitmapCache ) {
                        bitmapCache.put( cacheId, bitmap );
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Loops until it returns. With retryCount 3, out-of-memory errors take the count to 2, then 1,
     * and the third such error returns null; an IOException or a missing file returns null at
     * once.
     */
    private Bitmap decodeBitmap( String path, int retryCount ) {
        while( true ) {
            if( !fileExists( path ) ) {
                return null;
            }
            Bitmap bitmap = null;
            InputStream is = null;
            try {
                is = openInputStream( path );
                if( is != null ) {
                    // decodeStream gives null for data it cannot decode, and that null is returned
                    // without a retry.
                    bitmap = BitmapFactory.decodeStream( is );
                    is.close();
                }
                return bitmap;
            } catch( IOException ioE ) {
                if( is != null ) {
                    try { is.close(); } catch( IOException e ) {}
                }
                ioE.printStackTrace();
                return null;
            } catch( OutOfMemoryError oomErr ) {
                if( is != null ) {
                    try { is.close(); } catch( IOException e ) {}
                }
                oomErr.printStackTrace();
                System.gc();
                if( retryCount > 1 ) {
                    FlipViewer.logDebug( "ExternalResourceManager", "Oops, we ran out of memory -> retry." );
                    retryCount--;
                } else {
                    FlipViewer.logDebug( "ExternalResourceManager", "Oops, again we ran out of memory -> failure." );
                    return null;
                }
            }
        }
    }

    /**
     * Applies the same retry rule as decodeBitmap by recursion: a count of 3 allows three
     * createScaledBitmap attempts before returning null. The source bitmap is left for the caller
     * to recycle.
     */
    private Bitmap scaleBitmap( Bitmap bitmap, int width, int height, int retryCount ) {
        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createScaledBitmap( bitmap, width, height, true );
        } catch( OutOfMemoryError oomErr ) {
            oomErr.printStackTrace();
            System.gc();
            if( retryCount > 1 ) {
                FlipViewer.logDebug( "ExternalResourceManager", "Oops, we ran out of memory -> retry scale." );
                scaledBitmap = scaleBitmap( bitmap, width, height, retryCount - 1 );
            } else {
                FlipViewer.logDebug( "ExternalResourceManager", "Oops, again we ran out of memory -> scale failed." );
                scaledBitmap = null;
            }
        }
        return scaledBitmap;
    }

    /**
     * For assets, existence means the asset manager can open the name, and the probe stream is
     * closed straight away; other paths use File.exists.
     */
    private boolean fileExists( String path ) {
        boolean exists;
        if( path.startsWith( "file:///android_asset/" ) ) {
            try {
                InputStream is = assetManager.open( stripAssetPrefix( path ) );
                exists = true;
                try { is.close(); } catch( IOException e ) {}
            } catch( IOException e ) {
                exists = false;
            }
        } else {
            exists = new File( path ).exists();
        }
        return exists;
    }

    private static String stripAssetPrefix( String path ) {
        if( path.startsWith( "file:///android_asset/" ) ) {
            path = path.substring( "file:///android_asset/".length() );
        }
        return path;
    }

    /**
     * Reads only the image header, so width and height are known without allocating pixels;
     * returns null if opening or reading throws an IOException.
     */
    public final Pair<Integer, Integer> getImageSize( String path ) {
        Pair<Integer, Integer> pair = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = openInputStream( path );
            if( is != null ) {
                BitmapFactory.decodeStream( is, null, options );
                is.close();
            }
            pair = new Pair<Integer, Integer>( options.outWidth, options.outHeight );
        } catch( IOException ioE ) {
            ioE.printStackTrace();
            if( is != null ) {
                try { is.close(); } catch( IOException e ) {}
            }
        }
        return pair;
    }

}
