/*
 * Declares native entry points that open and close an EPUB path, report image dimensions, fill
 * caller-supplied pixel arrays and return byte arrays, most taking an InnerKey byte array. The
 * backing library is loaded once when the class initializes.
 */
package com.bn.nook.afdrm;

import com.bn.nook.util.NookSystemUtils;

public class EPUBContentLoader {

	static {
		// Because this runs in the static block, the library is linked before any native method on
		// the class is first called.
		loadNativeLibrary();
	}

	public static void loadNativeLibrary() {
		NookSystemUtils.loadNativeLibrary("afdrm1");
	}

	public static native int open(String epubFilePath);

	public static native int close();

	public static native int[] getImageDimensionsFromFile(String filePath,
			byte[] InnerKey, boolean InnerKeyNeeded);

	public static native int[] fillImageBufferFromFile(String filePath,
			byte[] InnerKey, byte[] pixels, boolean wField);

	public static native int[] getImageDimensions(String catBuf, byte[] InnerKey,
			boolean InnerKeyNeeded);

	public static native int[] fillImageBuffer(String filePath, byte[] InnerKey, byte[] pixels,
			boolean wField);

	public static native byte[] get(String catBuf, byte[] InnerKey);

	public static native String getAfdrmVersion();

	public static native void nookQACrashTest();
}
