package org.readium.sdk.android;

public class EPub3 {
    public static native void setCachePath(String path);
    public static native boolean isEpub3Book(String bookPath);
    public static native Container openBook(String epubPath);
    public static native Container openBook(String epubPath, String password);
    public static native void closeBook(Container container);
    /** The diagnostics screen's crash test of the native library, as EPUBContentLoader's. */
    public static native void nookQACrashTest();
    /** Errors the engine reports while a book is open go to the handler; null removes it. */
    public static native void setSdkErrorHandler(SdkErrorHandler handler);

    /** Told of each error the engine meets; the answer says whether the engine goes on. */
    public interface SdkErrorHandler {
        boolean handleSdkError(int code, String message, boolean isSevere);
    }
    /**
     * Package.close calls this at most once per package, guarded by its closed flag.
     */
    public static native void releaseNativePointer(long pointer);
}
