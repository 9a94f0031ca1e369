/*
 * Stand-in for the readium EPUB 3 engine's JNI library (the natives of org.readium.sdk.android.EPub3),
 * which can't be had here: Robolectric, the app's host, reaches these bodies for EPub3's natives
 * (robolectric.properties lists this class under shadows=). openBook opens an EPUB whose
 * META-INF/container.xml names a package (OPF), unpacks the book's files into a folder on disk (the
 * package's base path) and reads its spine and its navigation document's links; an encrypted book
 * (META-INF/encryption.xml or rights.xml) is refused, as no key decrypts here: the error handler is
 * told, and openBook gives null.
 */
package readium;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Implements(EPub3.class)
public class ShadowEPub3 {

    /** An opened package: its folder on disk, its spine and its table of contents. */
    static class Book {
        File folder;
        String basePath;
        final List<Object> spine = new ArrayList<>();
        NavigationTable toc = new NavigationTable("toc", null) {};
    }

    static final Map<Long, Book> books = new HashMap<>();
    private static long lastPointer;
    private static EPub3.SdkErrorHandler errorHandler;

    @Implementation
    protected static void setSdkErrorHandler(EPub3.SdkErrorHandler handler) {
        errorHandler = handler;
    }

    @Implementation
    protected static Container openBook(String epubPath) {
        return openBook(epubPath, "");
    }

    @Implementation
    protected static Container openBook(String epubPath, String password) {
        try (ZipFile zip = new ZipFile(epubPath)) {
            if (zip.getEntry("META-INF/encryption.xml") != null || zip.getEntry("META-INF/rights.xml") != null) {
                return refuse("The book is encrypted: " + epubPath);
            }
            Book book = new Book();
            book.folder = Files.createTempDirectory("epub3").toFile();
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(book.folder, entry.getName());
                if (!entry.isDirectory() && file.getCanonicalPath().startsWith(book.folder.getCanonicalPath())) {
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            String opf = ((Element) parse(new File(book.folder, "META-INF/container.xml"))
                    .getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
            File opfFile = new File(book.folder, opf);
            book.basePath = opfFile.getParent() + "/";
            Document pkg = parse(opfFile);
            Map<String, Element> manifest = new HashMap<>();
            NodeList items = pkg.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                manifest.put(item.getAttribute("id"), item);
                if (item.getAttribute("properties").contains("nav")) {
                    book.toc = navigation(new File(book.basePath, item.getAttribute("href")), item.getAttribute("href"));
                }
            }
            NodeList spine = pkg.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String idref = ((Element) spine.item(i)).getAttribute("idref");
                book.spine.add(new SpineItem(idref, manifest.get(idref).getAttribute("href")));
            }
            // In this stub the handle is only a counter that keys the books map, whereas the real
            // library hands Package the address of a native package object. Each entry, with its
            // unpacked temporary folder, stays until releaseNativePointer is called with that
            // handle.
            long pointer = ++lastPointer;
            books.put(pointer, book);
            Package bookPackage = new Package();
            Field field = Package.class.getDeclaredField("nativePointer");
            field.setAccessible(true);
            field.setLong(bookPackage, pointer);
            return new Container() {
                @Override
                public Package getDefaultPackage() {
                    return bookPackage;
                }
            };
        } catch (Exception e) {
            return refuse("The book can't be opened: " + e);
        }
    }

    private static Container refuse(String message) {
        if (errorHandler != null) {
            errorHandler.handleSdkError(1, message, true);
        }
        return null;
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    /** The links of the navigation document, in its order. */
    private static NavigationTable navigation(File file, String href) throws Exception {
        NavigationTable table = new NavigationTable("toc", href) {};
        NodeList links = parse(file).getElementsByTagNameNS("*", "a");
        for (int i = 0; i < links.getLength(); i++) {
            Element link = (Element) links.item(i);
            table.appendChild(new NavigationPoint(link.getTextContent().trim(), link.getAttribute("href")));
        }
        return table;
    }

    @Implementation
    protected static void closeBook(Container container) {
        if (container != null) {
            container.getDefaultPackage().close();
        }
    }

    /** Releases the package and deletes its folder. */
    @Implementation
    protected static void releaseNativePointer(long pointer) {
        Book book = books.remove(pointer);
        if (book != null) {
            delete(book.folder);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
