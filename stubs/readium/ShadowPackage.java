/*
 * Stand-in for the readium EPUB 3 engine's JNI library: the natives of org.readium.sdk.android.Package
 * that the app calls, answered from the package that ShadowEPub3.openBook unpacked (robolectric.properties
 * lists this class under shadows=).
 */
package readium;

import java.util.List;

import org.readium.sdk.android.Package;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Package.class)
public class ShadowPackage {

    /** The folder on disk that holds the package document and the files it names. */
    @Implementation
    protected String nativeGetBasePath(long nativePointer) {
        return ShadowEPub3.books.get(nativePointer).basePath;
    }

    /** The spine's SpineItems in reading order. */
    @Implementation
    protected List<Object> nativeGetSpineItems(long nativePointer) {
        return ShadowEPub3.books.get(nativePointer).spine;
    }

    /** The links of the package's navigation document. */
    @Implementation
    protected NavigationTable nativeGetTableOfContents(long nativePointer) {
        return ShadowEPub3.books.get(nativePointer).toc;
    }
}
