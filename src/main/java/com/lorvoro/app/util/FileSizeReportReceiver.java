/*
 * Builds a plain-text listing of the regular files under the app's internal data folder, and under
 * its external storage folder when there is one, then writes it to a text file when a broadcast
 * arrives. onReceive calls buildReport, which picks the one or two root folders and calls
 * buildSizeReportLines for each. That method walks the tree through collectFiles and lays out
 * canonical path, byte size and last-modified time in padded columns using padLeft and padRight.
 * No state is kept between calls, and each broadcast rebuilds the report and overwrites the
 * previous file.
 */
package com.lorvoro.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileSizeReportReceiver extends BroadcastReceiver {
   /**
    * Returns a header line with the root's absolute path, one line per file and a closing total
    * line, forwarding skipHidden, maxDepth, filter and tag to collectFiles. Column widths come
    * from the data: names are padded to the longest path or total label plus 2, and sizes to the
    * digit count of the total plus 2. For example, files of 5 and 120 bytes give a total of 125
    * and a size width of 3+2=5, so they print as "    5" and "  120".
    */
   private static List<String> buildSizeReportLines(File f, boolean skipHidden, int maxDepth, FileFilter filter, String tag) {
      List<File> files = collectFiles(f, false, true, skipHidden, maxDepth, filter, tag);
      List<String> nameList = new ArrayList<>();
      List<Long> sizeList = new ArrayList<>();
      List<Long> lastModifiedList = new ArrayList<>();
      int maxNameLen = 0;
      long totalSize = 0;
      for (File file : files) {
         // A file whose canonical path cannot be resolved adds nothing to any list, so the three
         // lists stay index-aligned and the total counts only listed files.
         try {
            String filePath = file.getCanonicalPath();
            nameList.add(filePath);
            int len = filePath.length();
            if (maxNameLen < len) {
               maxNameLen = len;
            }
            long size = file.length();
            sizeList.add(Long.valueOf(size));
            lastModifiedList.add(Long.valueOf(file.lastModified()));
            totalSize += size;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      // The count in this label is the number of files that made it into nameList, not the number
      // collectFiles returned.
      String summaryName = String.format("Total (%s files)", nameList.size());
      int summaryNameLen = summaryName.length();
      if (maxNameLen < summaryNameLen) {
         maxNameLen = summaryNameLen;
      }
      List<String> reportLines = new ArrayList<>();
      reportLines.add(f.getAbsolutePath() + ":");
      // File sizes are never negative, so the total has at least as many digits as any single size
      // and every size fits this width.
      final int SIZE_FIELD_WIDTH = String.valueOf(totalSize).length();
      for (int i = 0, count = nameList.size(); i < count; ++i) {
         String name = nameList.get(i);
         long size = sizeList.get(i);
         long lastModified = lastModifiedList.get(i);
         // The last-modified value is printed as raw milliseconds since the epoch, right-aligned
         // in 16 characters.
         String formattedReportLine = String.format("%s%s %s",
               padRight(name, maxNameLen + 2), padLeft(String.valueOf(size), SIZE_FIELD_WIDTH + 2),
               padLeft(String.valueOf(lastModified), 16));
         reportLines.add(formattedReportLine);
      }
      // The total line has no timestamp column, only the label and the summed size.
      reportLines.add(
            padRight(summaryName, maxNameLen + 2) + padLeft(String.valueOf(totalSize), SIZE_FIELD_WIDTH + 2));
      return reportLines;
   }

   /**
    * The internal root is the parent of getFilesDir, and the external root is the parent of
    * getExternalFilesDir(null), which is dropped when that call yields null. Each root's block is
    * followed by an empty line. The walk goes 12 levels deep with no filter, and hidden entries
    * are included.
    */
   public static List<String> buildReport(Context context) {
      File reportDir = context.getFilesDir();
      File appFolder = reportDir.getParentFile();
      File externalFilesDir = context.getExternalFilesDir(null);
      File externalFolder = externalFilesDir != null ? externalFilesDir.getParentFile() : null;
      File[] reportDirs = externalFolder != null ? new File[]{appFolder, externalFolder} : new File[]{appFolder};

      List<String> reportLines = new ArrayList<>();
      for (File file : reportDirs) {
         List<String> sizeReportLines = buildSizeReportLines(file, false, 12, null,
               "Nook");
         reportLines.addAll(sizeReportLines);
         reportLines.add("");
      }
      return reportLines;
   }

   /**
    * Returns files and sub-directories under {@code root}, searched recursively.
    *
    * @param root         Root to start the recursive file listing from
    * @param withFolders  Includes directories (the root too)
    * @param withFiles    Includes files
    * @param skipHidden   Skips hidden directories and everything below them
    * @param maxDepth     Depth of search (how many sub-dir levels to search)
    * @param filter       Filter by condition (null accepts all)
    * @param logTag       Tag used for logging. Set null to disable
    * @return             List of all files found
    */
   public static List<File> collectFiles(File root, boolean withFolders, boolean withFiles, boolean skipHidden, int maxDepth, FileFilter filter, String logTag) {
      List<File> list = new ArrayList<>();

      // A root that is not a directory is only logged and processing continues. listFiles then
      // returns null, so the result is empty unless withFolders adds the root itself.
      if (!root.isDirectory() && logTag != null) {
         Log.d(logTag, String.format("%s is not a directory", root.getAbsolutePath()));
      }

      // With skipHidden set, a hidden root returns an empty list, which prunes its whole subtree
      // when reached by recursion. Hidden plain files in the loop below are not checked and are
      // still added.
      if (!root.isHidden() || !skipHidden) {
         if (withFolders && (filter == null || filter.accept(root))) {
            list.add(root);
         }

         // maxDepth counts directory levels below root. With maxDepth 1, only entries directly in
         // root are listed, and each subdirectory recurses with 0, so it contributes at most
         // itself.
         if (maxDepth > 0) {
            File[] files = root.listFiles();
            if (files == null) {
               if (logTag != null) {
                  Log.d(logTag,String.format("Failed to list %s", root.getAbsolutePath()));
               }
            } else {
               for (File file : files) {
                  // Directories always recurse, whatever the filter says. The filter only decides
                  // whether a directory is added, and it is applied when that directory becomes
                  // the root of its own call.
                  if (file.isDirectory()) {
                     List<File> deeperList = collectFiles(file, withFolders, withFiles, skipHidden, maxDepth - 1, filter,
                           logTag);
                     list.addAll(deeperList);
                  } else if (withFiles && (filter == null || filter.accept(file))) {
                     list.add(file);
                  }
               }
            }
         }
      }
      return list;
   }

   /**
    * Right-aligns by using length as the format width. For example, "abc" with 5 gives "  abc",
    * and longer text is returned untruncated.
    */
   public static String padLeft(String text, int length) {
      return String.format("%1$" + length + "s", text);
   }

   /**
    * Left-aligns the same way, padding on the right. For example, "abc" with 5 gives "abc  ".
    */
   public static String padRight(String text, int length) {
      return String.format("%1$-" + length + "s", text);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // The whole directory walk runs synchronously inside onReceive, before the file is opened.
      List<String> reportLines = buildReport(context);
      // FileWriter truncates an existing file of this name, so each run replaces the previous
      // report.
      File reportFile = new File(context.getExternalCacheDir(), "fileSizeReport.txt");
      try {
         BufferedWriter writer = new BufferedWriter(new FileWriter(reportFile));
         try {
            for (String reportLine : reportLines) {
               writer.append(reportLine);
               writer.newLine();
            }
            writer.flush();
         } finally {
            writer.close();
         }
         Log.d("Nook", String.format("Wrote file to %s. Delete this report file after pulling it.", reportFile.getAbsoluteFile()));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
