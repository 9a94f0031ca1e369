/*
 * Turns a stored file path into its path relative to a known content folder, keeping any leading
 * E_ or W_ token. A null path, or one without a folder marker, gives an empty string.
 */
package com.bn.nook.util;

public abstract class ContentPathUtils {
    public static String extractContentPath(String fullPath) {
        String contentPath = "";
        if (fullPath != null) {
            // Markers are searched in the path without its E_/W_ prefix, but removed from the full path
            String path = fullPath;
            if (fullPath.startsWith("E_") || fullPath.startsWith("W_")) {
                // Skips the first space-separated token and the space after it; for example, "E_x
                // /sdcard/Books/a.epub" leaves "/sdcard/Books/a.epub".
                path = fullPath.substring((fullPath.split(" ")[0] + " ").length());
            }
            if (path.contains("Products/")) {
                contentPath = path.split("Products/")[0] + "Products/";
                contentPath = fullPath.replace(contentPath, "");
                contentPath = contentPath.replaceAll("/ ", "/");
            }
            if (path.contains("Download/")) {
                contentPath = path.split("Download/")[0] + "Download/";
                contentPath = fullPath.replace(contentPath, "");
                contentPath = contentPath.replaceAll("/ ", "/");
            }
            if (path.contains("Books/")) {
                contentPath = path.split("Books/")[0] + "Books/";
                contentPath = fullPath.replace(contentPath, "");
                contentPath = contentPath.replaceAll("/ ", "/");
            }
            // Markers are checked in this fixed order and each match overwrites the earlier
            // result, so the last marker found wins. In the example above, "/sdcard/Books/" is
            // removed from the full path, giving "E_x a.epub".
            if (path.contains("Newspapers/")) {
                contentPath = path.split("Newspapers/")[0] + "Newspapers/";
                contentPath = fullPath.replace(contentPath, "");
                contentPath = contentPath.replaceAll("/ ", "/");
            }
        }
        return contentPath.replaceAll("  ", " ");
    }
}
