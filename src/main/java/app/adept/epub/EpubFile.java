/*
 * Opens the book as a zip once and answers every question from its entries. Encryption is known
 * from an entry's presence alone. The rights entry is read whole, decoded as UTF-8 and given to
 * AdeptLicense. The reading direction takes two XML parses: container.xml finds the package's
 * path, then the package finds its spine. The zip stays open until close() is called, and every
 * other method needs it open.
 */
package app.adept.epub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An EPUB container on disk: its entries, whether they are encrypted (META-INF/encryption.xml),
 * its rights (the licence in META-INF/rights.xml) and the page progression of its package.
 */
public final class EpubFile {

    private static final String ENCRYPTION = "META-INF/encryption.xml";
    private static final String RIGHTS = "META-INF/rights.xml";
    private static final String CONTAINER = "META-INF/container.xml";

    private final ZipFile zip;

    public EpubFile(String fileName) throws IOException {
        this.zip = new ZipFile(fileName);
    }

    public boolean hasEncryption() {
        return zip.getEntry(ENCRYPTION) != null;
    }

    /** The licence the book carries, or null when it has none (or it can't be read). */
    public AdeptLicense getRights() {
        final ZipEntry entry = zip.getEntry(RIGHTS);
        if (entry == null) {
            return null;
        }
        // Any read failure gives null, the same answer as a book without rights.
        try (InputStream in = zip.getInputStream(entry)) {
            return AdeptLicense.fromString(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** The spine's page-progression-direction ("ltr", "rtl"), or "" when the package gives none. */
    public String getPageProgressionDirection() throws IOException {
        // Both lookups match by local name in any namespace, so prefixed and unprefixed elements
        // both count. A missing rootfile or spine gives "", and getAttribute also gives "" when
        // the attribute is absent.
        final Element rootfile = first(parse(CONTAINER), "rootfile");
        if (rootfile == null) {
            return "";
        }
        final Element spine = first(parse(rootfile.getAttribute("full-path")), "spine");
        return spine == null ? "" : spine.getAttribute("page-progression-direction");
    }

    /** The entry's bytes as stored (still encrypted in an encrypted book). */
    public InputStream openRawStream(String path) throws IOException {
        // Zip entry names have no leading slash, so "/OEBPS/a.html" is looked up as
        // "OEBPS/a.html". An absent entry throws FileNotFoundException naming the path as asked.
        final ZipEntry entry = zip.getEntry(path.startsWith("/") ? path.substring(1) : path);
        if (entry == null) {
            throw new FileNotFoundException(path);
        }
        return zip.getInputStream(entry);
    }

    public void close() throws IOException {
        zip.close();
    }

    private Document parse(String path) throws IOException {
        try (InputStream in = openRawStream(path)) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for the getElementsByTagNameNS lookup in first();
            // entity references are left unexpanded.
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(in);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            // Parser set-up and XML errors both come out as IOException, so callers handle one
            // exception type.
            throw new IOException("Bad XML in " + path, e);
        }
    }

    private static Element first(Document doc, String localName) {
        final NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        // Only the first match in document order counts.
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
