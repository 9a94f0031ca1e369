package com.telsator.reader.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.telsator.reader.issue.IssuePresenter;
import com.telsator.repositories.RepositoryScope;

/**
 * Parser for a magazine XML file.
 */
public final class IssueLoader {

	static String baseUrl;

	/**
	 * Accepts integer or decimal text and truncates toward zero, so "500.7" gives 500 and "-1.5"
	 * gives -1. Non-numeric text throws NumberFormatException and null throws
	 * NullPointerException.
	 */
	static int parseCoordinate(String value) {
		float f = Float.parseFloat(value); // value is expected to be an integer or '500.0'
		return Float.valueOf(f).intValue();
	}

	/**
	 * Parses the issue XML from the stream.
	 *
	 * @param baseuri base url handed to parsed web links while parsing
	 * @return the parsed issue, or null when parsing failed
	 */
	public static IssuePresenter parse(InputStream in, RepositoryScope repository, String name, String baseuri) {
		// Set for the length of one parse because LinkParser reads this static field while objects
		// are built.
		baseUrl = baseuri;
		IssuePresenter issuePresenter = null;
		try {
			final XmlDispatcher parser = new XmlDispatcher();
			final IssueParser root = new IssueParser(repository, name);
			parser.parse(in, root);
			issuePresenter = root.issue;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Also reached after a caught checked exception. Unchecked exceptions such as
		// NumberFormatException pass out before this reset.
		baseUrl = null;
		return issuePresenter;
	}

	private IssueLoader() {

	}

	static String resolveUrl(final String baseUrl, String value) {
		final String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

		if (!value.startsWith("http://") && !value.startsWith("https://") && 
			!value.startsWith("file://") && !value.startsWith("mailto:") ) {
			if (value.startsWith("bundle://")) { // bundle:// paths are resolved against the local base
				value = value.replace("bundle://", "");
				value = !base.startsWith("file://") ? "file://" + base + value : base + value;
			} else {
				if (value.startsWith("/")) { // remove preceding slash
					value = value.substring(1);
				}
				value = base + value;
			}
		}
		return value;
	}

}
