/*
 * Reads a rights document: openRights opens a ZIP archive, parses its rights.xml entry with
 * XmlHelper and wraps the resulting DOM. The constructor keeps the first licenseToken element.
 * getOperatorUrl searches only inside that token, while getResource and getUser search the whole
 * document. Each returns the first match's text or null.
 */
package reader.content;

import com.bn.nook.cloud.iface.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import prefs.XmlHelper;

public class RightsInfo {
	private static String TAG = "RightsInformation";
	private Element licenseToken;
	private Document document;

	public RightsInfo(Document doc) {
		this.document = doc;
		// All lookups use the same namespace URI.
		NodeList nodes = doc.getElementsByTagNameNS("http://ns.adobe.com/adept", "licenseToken");

		Log.d(TAG, "licenseToken.getLength() = " + nodes.getLength());
		// With no licenseToken the field stays null, and getOperatorUrl needs it set.
		if (nodes.getLength() > 0)
			this.licenseToken = ((Element) nodes.item(0));
	}

	public static RightsInfo openRights(String pathName) {
		RightsInfo info = null;
		InputStream is = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(pathName);
			// Looks up rights.xml by name at the archive root.
			ZipEntry rightsZipEntry = new ZipEntry("rights.xml");
			is = zipFile.getInputStream(rightsZipEntry);
			Document document = XmlHelper.parseDocument(is);
			info = new RightsInfo(document);
		} catch (Exception ke) {
			// Any failure, from a missing file to bad XML, is logged and leads to a null return,
			// so callers must check the result.
			Log.e(TAG, "getRightInformation: " + ke.toString());
		} finally {
			// The stream is closed before the archive; if closing the stream throws, the archive
			// is not closed.
			try {
				if (null != is)
					is.close();
				if (null != zipFile)
					zipFile.close();
			} catch (IOException ie) {
				Log.w(TAG, "getRightInformation: Exception when closing a stream/file. " + ie.toString());
			}
		}

		return info;
	}

	public String getOperatorUrl() {
		NodeList nodes = this.licenseToken.getElementsByTagNameNS(
				"http://ns.adobe.com/adept", "operatorURL");
		if (0 < nodes.getLength()) {
			Element node = (Element) nodes.item(0);
			// Expects the element's first child to be its text node.
			return node.getFirstChild().getNodeValue();
		}
		return null;
	}

	public String getResource() {
		NodeList nodes = this.document.getElementsByTagNameNS(
				"http://ns.adobe.com/adept", "resource");
		if (0 < nodes.getLength()) {
			Element node = (Element) nodes.item(0);
			return node.getFirstChild().getNodeValue();
		}
		return null;
	}

	public String getUser() {
		NodeList nodes = this.document.getElementsByTagNameNS(
				"http://ns.adobe.com/adept", "user");
		if (0 < nodes.getLength()) {
			Element node = (Element) nodes.item(0);
			return node.getFirstChild().getNodeValue();
		}
		return null;
	}

}
