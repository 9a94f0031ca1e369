/*
 * Wraps a native package object held as a pointer and exposes its table of contents, spine items
 * and base path through native calls that each take that pointer. The pointer is released once
 * through EPub3.releaseNativePointer, either by close or by the finalizer when close was never
 * called.
 */
package org.readium.sdk.android;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationTable;

public class Package {
    /**
     * Guards against releasing the native pointer twice; once true, close only logs an error.
     */
    private boolean closed;

    /**
     * Handle passed to every native call and printed in hex by the close logs.
     */
    private long nativePointer;

    private native String nativeGetTitle(long nativePointer);
    private native String nativeGetFullTitle(long nativePointer);
    private native String nativeGetExpandedTitle(long nativePointer);
    private native String nativeGetShortTitle(long nativePointer);
    private native String nativeGetEditionTitle(long nativePointer);
    private native List<String> nativeGetAuthorList(long nativePointer);
    private native String nativeGetAuthors(long nativePointer);
    private native String nativeGetSubtitle(long nativePointer);
    private native List<String> nativeGetSubjects(long nativePointer);
    private native String nativeGetUniqueID(long nativePointer);
    private native String nativeGetModificationDate(long nativePointer);
    private native String nativeGetCollectionTitle(long nativePointer);
    private native String nativeGetPackageID(long nativePointer);
    private native String nativeGetPageProgressionDirection(long nativePointer);
    private native String nativeGetLanguage(long nativePointer);
    private native String nativeGetISBN(long nativePointer);
    private native String nativeGetVersion(long nativePointer);
    private native String nativeGetType(long nativePointer);
    private native String nativeGetSmilDataAsJson(long nativePointer);
    private native String nativeGetCopyrightOwner(long nativePointer);
    private native String nativeGetBasePath(long nativePointer);
    private native NavigationTable nativeGetTableOfContents(long nativePointer);
    private native NavigationTable nativeGetListOfIllustrations(long nativePointer);
    private native NavigationTable nativeGetListOfTables(long nativePointer);
    private native NavigationTable nativeGetListOfFigures(long nativePointer);
    private native NavigationTable nativeGetPageList(long nativePointer);
    private native List<Object> nativeGetManifestTable(long nativePointer);
    private native List<Object> nativeGetSpineItems(long nativePointer);
    private native String nativeGetProperty(long nativePointer, String property, String refinement);
    private native String nativeGetURLSafeUniqueID(long nativePointer);
    private native String nativeGetSource(long nativePointer);
    private native int nativeGetArchiveInfoSize(long nativePointer, long cObjZip, String href);
    private native InputStream nativeInputStreamForRelativePath(long nativePointer, long cObjZip, String href);

    public NavigationTable getTableOfContents() {
        return nativeGetTableOfContents(nativePointer);
    }

    /** The spine in reading order; the engine hands its items as SpineItems. */
    public List<SpineItem> getSpineItems() {
        // The native list holds plain Objects; each is cast into a new typed list, so an element
        // that is not a SpineItem throws ClassCastException here.
        List<SpineItem> items = new java.util.ArrayList<>();
        for (Object item : nativeGetSpineItems(nativePointer)) {
            items.add((SpineItem) item);
        }
        return items;
    }

    public String getBasePath() {
        return nativeGetBasePath(nativePointer);
    }

    // Call this when done with this package
    public void close()
    {
        if(!closed)
        {
            // The pointer is printed as upper-case hex, so a pointer of 255 shows as "FF".
            Log.i("Package", "Closing package [ptr:" + String.format("%X", nativePointer) +"]");
            EPub3.releaseNativePointer(nativePointer);
            // Marked closed only after the release call, so a release that throws leaves the
            // package open.
            closed = true;
        }
        else
            Log.e("Package", "Closing already closed package [ptr:" + String.format("%X", nativePointer) +"]");

    }

    /**
     * Runs when the garbage collector finds the object unreachable; the closed check keeps an
     * already closed package from logging a second close.
     */
    @Override
    protected void finalize()
    {
        if(!closed)
        {
            close();
        }
    }
}
