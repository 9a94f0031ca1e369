package org.readium.sdk.android;

public class EPub3 {
    public static native void setCachePath(String path);
    public static native boolean isEpub3Book(String bookPath);
    public static native Container openBook(String epubPath);
    /**
     * Package.close calls this at most once per package, guarded by its closed flag.
     */
    public static native void releaseNativePointer(long pointer);
}
