/*
 * Appends an .epub extension to a base name, or cuts a file name at its first dot.
 */
package app.drm;

import app.folders.AppFolder;

public abstract class BookFileNames {

	public static final String defaultDir = AppFolder.FOLDER_PATH;

	public static String withEpubExtension(final String baseName) {
		return( baseName + ".epub" );
	}

	public static String stripExtension(final String fileName) {
		if ((fileName != null) && fileName.contains(".")) {
			return (fileName.substring(0, fileName.indexOf(".")));
		}
		// Null input and names without a dot both give null.
		return (null);
	}

}
