/*
 * Parses XML from a byte stream or a string into a DOM Document. Both public methods wrap their
 * input in an InputSource and pass it to one private parse, which builds a new namespace-aware
 * factory on every call, so calls share no parser state.
 */
package prefs;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Parses XML into a namespace-aware DOM document. */
public final class XmlHelper {
    private XmlHelper() {
    }

    public static Document parseDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // With a byte stream and no encoding set, the parser works out the encoding from the
        // document itself.
        return parse(new InputSource(in));
    }

    public static Document parse(String xml) throws ParserConfigurationException, SAXException, IOException {
        return parse(new InputSource(new StringReader(xml)));
    }

    private static Document parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This keeps each node's namespace URI and local name.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(source);
    }
}
