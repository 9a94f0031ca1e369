/*
 * Two-level bitmap cache keyed by string: an in-memory LruCache measured in bitmap bytes and a 10
 * MB DiskLruCache in an "image_cache" directory. getInstance keeps one instance per activity
 * inside a retained fragment with no view, and that fragment's onDestroy closes the disk level.
 * The memory and disk levels are filled and read by separate methods, and nothing here copies a
 * bitmap from one level to the other. If the disk cache fails to open, the disk methods do nothing
 * or return null, while the memory level still works.
 */
package com.lorvoro.lib.newspaper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.bn.nook.cloud.iface.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import imaging.BitmapDefaults;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class ImageCache
{
  /**
   * Its limit and entry sizes are in bytes, because the anonymous subclass's sizeOf returns
   * getByteCount.
   */
  private LruCache memoryCache; //LruCache<String,Bitmap>
  private DiskLruCache diskCache;

  /**
   * Only the disk level is closed; the memory cache keeps its bitmaps until this object is
   * dropped.
   */
  static void release(ImageCache cache)
  {
    cache.closeDiskCache();
  }

  // The cache is kept in a retained fragment so it survives configuration changes
  static ImageCache getInstance(Activity activity)
  {
    FragmentManager manager = activity.getFragmentManager();
    ImageCacheFragment cacheFragment = (ImageCacheFragment)manager.findFragmentByTag("ImageCache");
    if (cacheFragment == null)
    {
      cacheFragment = new ImageCacheFragment();
      cacheFragment.setRetainInstance(true);
      manager.beginTransaction().add(cacheFragment, "ImageCache").commit();
    }
    // A newly added fragment has no cache yet, while a retained one keeps its field, so the same
    // ImageCache comes back after a rotation.
    if (cacheFragment.cache == null)
    {
      cacheFragment.cache = new ImageCache(activity);
    }
    return cacheFragment.cache;
  }

  private ImageCache(Context context)
  {
    ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    // getMemoryClass reports megabytes, so this value is in bytes: a 64 MB class gives 67108864,
    // and size becomes a sixteenth of that, 4194304 bytes.
    int maxKB = mgr.getMemoryClass() * 1048576;
    int size = maxKB / 16;
    try
    {
      // App version 0, one value per entry, at most 10485760 bytes on disk; if this throws,
      // diskCache stays null.
      this.diskCache = DiskLruCache.open(diskCacheDir(context), 0, 1, 10485760L);
    }
    catch (IOException e)
    {
      Log.e("ImageCache", " [READER][NEWS]      IOException creating disk cache: ", e);
    }
    this.memoryCache = new LruCache<String, Bitmap>(size)
    {
      protected int sizeOf(String key, Bitmap bitmap)
      {
        return bitmap.getByteCount();
      }
    };
  }

  private File diskCacheDir(Context context)
  {
    String cachePath;

    // The external cache is used when it is mounted or is built-in storage; otherwise the internal
    // cache directory is used.
    if ((Environment.getExternalStorageState().equals("mounted")) || (!Environment.isExternalStorageRemovable()))
    {
      cachePath = context.getExternalCacheDir().getPath();
    }
    else
    {
      cachePath = context.getCacheDir().getPath();
    }
    return new File(cachePath + File.separator + "image_cache");
  }

  private void closeDiskCache()
  {
    if (this.diskCache == null)
    {
      return;
    }
    try
    {
      this.diskCache.close();
    }
    catch (IOException e)
    {
      Log.e("ImageCache", "releaseDiskCache", e);
    }
    // After this, put and get on the disk level are no-ops, and a second close returns early.
    this.diskCache = null;
  }

  void putToDiskCache(String cacheKey, Bitmap bitmap)
  {
    if ((cacheKey == null) || (bitmap == null) || (this.diskCache == null))
    {
      return;
    }
    try
    {
      // An existing entry is never overwritten; the bitmap is compressed at quality 70 only when
      // the key is missing.
      if (this.diskCache.get(cacheKey) == null)
      {
        DiskLruCache.Editor editor = this.diskCache.edit(cacheKey);
        OutputStream stream = null;
        try
        {
          stream = editor.newOutputStream(0);
          bitmap.compress(BitmapDefaults.compressFormat, 70, stream);
          editor.commit();
        }
        catch (Exception e)
        {
          Log.v("ImageCache", " [READER][NEWS]      ABORT: writing to disk: ", e);
          // Aborting drops the half-written entry, so a failed write leaves no readable value
          // under the key.
          editor.abort();
        }
        finally
        {
          if (stream != null)
          {
            stream.close();
          }
        }
      }
    }
    catch (IOException | RuntimeException e)
    {
      Log.e("ImageCache", " [READER][NEWS]      IOException saving bitmap to disk cache: ", e);
    }
  }

  void putInMemory(String path, Bitmap bitmap)
  {
    // The first bitmap stored under a path wins, and later puts for the same key are ignored.
    if ((path == null) || (bitmap == null) || (this.memoryCache.get(path) != null))
    {
      return;
    }
    this.memoryCache.put(path, bitmap);
  }

  Bitmap getFromDiskCache(String path)
  {
    Bitmap bitmap = null;
    if (this.diskCache != null)
    {
      try
      {
        // Returns null on a miss, when the disk cache is closed, or after a read error; the
        // snapshot is closed once value 0 has been decoded.
        DiskLruCache.Snapshot snapshot = this.diskCache.get(path);
        if (snapshot != null)
        {
          bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
          snapshot.close();
        }
      }
      catch (IOException | RuntimeException e)
      {
        Log.e("ImageCache", "getBitmapFromDiskCache", e);
      }
    }
    return bitmap;
  }

  Bitmap getFromMemory(String path)
  {
    return (Bitmap)this.memoryCache.get(path);
  }

  public static class ImageCacheFragment extends Fragment
  {
    ImageCache cache;

    /**
     * A retained fragment is not destroyed on a configuration change, so this runs only when its
     * host goes away for good.
     */
    public void onDestroy()
    {
      super.onDestroy();
      if (this.cache != null)
      {
        ImageCache.release(this.cache);
      }
    }
  }
}
