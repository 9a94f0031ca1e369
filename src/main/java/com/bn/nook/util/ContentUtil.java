/*
 * Helpers for inspecting book content: reading a file extension, guessing a content type from the
 * path, the extension and the zip entries, and looking up the dictionary's download time in the
 * installed-items provider. detectContentType relies on getFileExtension and isDrpFile, and
 * isDrpFile closes its archive through closeQuietly. Every method is static and no state is kept
 * between calls.
 */
package com.bn.nook.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import debug.DebugConfig;
import entitlement.ProductUris;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ContentUtil
{

  /**
   * A null zip is ignored; an IOException from close is rethrown wrapped in an Error.
   */
  public static void closeQuietly(ZipFile zipFile)
  {
    if (zipFile != null)
      try
      {
        zipFile.close();
        return;
      }
      catch (IOException e)
      {
        throw new Error(e);
      }
  }

  /**
   * Returns fileDownloadTime from the first installed row whose dc_item_type is DICT, or 0 when
   * the resolver is null, the query throws, or no row matches.
   */
  public static long getDictionaryInstalledTime(Context context)
  {
    long dictInstalledTime = 0L;

    if (DebugConfig.DEBUG)
      Log.d("ContentUtil", "isDictionaryInstalled called");

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
    {
      Log.e("ContentUtil", "isDictionaryInstalled : CR is null, returning false");
      return 0;
    }

    Cursor c = null;
    try
    {
      c = cr.query(ProductUris.installedVersionUri, new String[] { "installedVersionCode", "fileDownloadTime" }, "dc_item_type = ?", new String[] { "DICT" }, null);
    }
    catch (Exception e)
    {
      Log.e("ContentUtil", "isDictionaryInstalled query failed !!!!!!!!!!!!!!!", e);
    }

    // A query that threw leaves c null, so that case also returns 0 here.
    if ((c == null) || (c.getCount() == 0))
    {
      if (DebugConfig.DEBUG)
        Log.d("ContentUtil", "isDictionaryInstalled: no items in cursor.");

      if (c != null)
        c.close();
      return 0;
    }

    int index = c.getColumnIndex("fileDownloadTime");
    if (c.moveToFirst())
    {
      dictInstalledTime = c.getLong(index);
      if (DebugConfig.DEBUG)
        Log.d("ContentUtil", "dictionaryInstalledTime:" + dictInstalledTime);
    }

    c.close();
    return dictInstalledTime;
  }

  /**
   * Returns the text after the last dot, e.g. "a.b.epub" gives "epub"; "name." and ".hidden" both
   * give "" because the dot may be neither the first nor the last character.
   */
  public static String getFileExtension(String fileName)
  {
    String extension = "";
    if (TextUtils.isEmpty(fileName))
      return "";
    int dot = fileName.lastIndexOf(".");
    if ((dot > 0) && (dot + 1 < fileName.length()))
      extension = fileName.substring(dot + 1);


    return extension;
  }

  /**
   * Checks run in this order and the first match wins: a .cbz extension, a replica map inside the
   * zip, or a DRP MIME type each give DRP before the path markers and the epub and acsm extensions
   * are tried; anything else stays UNKNOWN.
   */
  public static ContentType detectContentType(String contentPath)
  {
    ContentType contentType = ContentType.UNKNOWN;
    String extName = getFileExtension(contentPath);
    if (extName.equalsIgnoreCase("cbz"))
      contentType = ContentType.DRP;    
    else if (isDrpFile(contentPath))
      contentType = ContentType.DRP;  
    else if ("application/drp".equals(ReaderUtils.getMimeType(contentPath)))
      contentType = ContentType.DRP;    
    else if (contentPath.contains("_enhsNP"))
      contentType = ContentType.NEWSPAPER;    
    else if (contentPath.contains("_epib"))
      contentType = ContentType.EPIB;    
    else if (extName.equalsIgnoreCase("epub"))
      contentType = ContentType.EPUB;
    else if (extName.equalsIgnoreCase("acsm"))
      contentType = ContentType.ACSM;
    
    return contentType;
  }

  /**
   * True only when the archive has an entry named exactly "OPS/replicaMap.xml"; a missing file or
   * a non-zip path throws inside the try and yields false.
   */
  public static boolean isDrpFile(String contentPath)
  {
    boolean isDrpFile = false;
    
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(contentPath);
      Enumeration entries = zipFile.entries();
      while(entries.hasMoreElements()){
          ZipEntry  entry = (ZipEntry)entries.nextElement();
          String entryName = entry.getName();
          if(entryName.compareTo("OPS/replicaMap.xml")==0){
              isDrpFile = true;
              break;
          }
      }
  } catch (Exception e) {
      Log.d("ContentUtil", "Not Drp Content: " + contentPath + ", " + e.getMessage());
  }finally{    
      // Runs on both paths; zipFile is still null if the ZipFile constructor threw.
      closeQuietly(zipFile);
  }
  return isDrpFile;
  }

  public static enum ContentType
  {
    EPUB,
    DRP,
    CBZ,
    COMIC,
    NEWSPAPER,
    EPIB,
    ACSM,
    UNKNOWN;
  }
}
