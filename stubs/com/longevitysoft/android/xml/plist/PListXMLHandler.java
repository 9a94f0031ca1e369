/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.String;
import com.longevitysoft.android.xml.plist.domain.True;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Builds the PList of a parsed document: dict, array, string, integer, true and false. */
public class PListXMLHandler {

    private PList plist;

    public PList getPlist() {
        return plist;
    }

    /**
     * Builds the whole tree from a DOM document in one pass, whereas the library's handler is a
     * SAX handler that its parser feeds element by element.
     */
    void read(InputStream in) throws IOException {
        final Document doc;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IllegalStateException(e);
        }
        final Element root = doc.getDocumentElement();
        if (!"plist".equals(root.getTagName())) {
            throw new IllegalStateException("not a plist: " + root.getTagName());
        }
        final List<Element> children = elements(root);
        plist = new PList(children.isEmpty() ? null : toObject(children.get(0)));
    }

    private static List<Element> elements(Node parent) {
        final List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static PListObject toObject(Element e) {
        final java.lang.String tag = e.getTagName();
        switch (tag) {
            case "dict": {
                final Dict dict = new Dict();
                final List<Element> children = elements(e);
                for (int i = 0; i + 1 < children.size(); i += 2) {
                    dict.put(children.get(i).getTextContent(), toObject(children.get(i + 1)));
                }
                return dict;
            }
            case "array": {
                final Array array = new Array();
                for (Element child : elements(e)) {
                    array.add(toObject(child));
                }
                return array;
            }
            case "string":
                return new String(e.getTextContent());
            case "integer":
                return new Integer(java.lang.Integer.valueOf(e.getTextContent().trim()));
            case "true":
                return new True();
            case "false":
                return new False();
            // Real, date and data elements, which the library parses, end the read with an
            // exception here.
            default:
                throw new IllegalStateException("unsupported plist element: " + tag);
        }
    }
}
