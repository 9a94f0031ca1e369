package com.telsator.downloads.progressive;

import com.telsator.publisher.settings.DigiMagSettings;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a plist of downloadable files, grouped by story id.
 */
public final class DownloadPlistParser
{
	private XmlPullParser parser;
	private DownloadItem currentItem;
	private String currentTag = "";
	/**
	 * Items are keyed by story id. Items without a story key are grouped under -1.
	 */
	private Map<Integer, Collection<DownloadItem>> items = new HashMap<>();

	/*
	 * The filename and directory can contain unicode. These have to be encoded into valid filenames that also (correctly) work on the device.
	 */
	private static String encodePath(String path)
	{
		try
		{
			// Percent-encodes non-ASCII and illegal path characters, e.g. "é" becomes "%C3%A9". If
			// encoding fails, the raw path is kept.
			return new URI(null, null, path, null).toASCIIString();
		}
		catch (URISyntaxException e)
		{
			if (DigiMagSettings.DEBUG)
				e.printStackTrace();
		}
		return path;
	}

	/**
	 * parse() requires the parser set up by this constructor. The no-arg constructor leaves it
	 * unset.
	 */
	public DownloadPlistParser(Reader in)
		throws XmlPullParserException
	{
		XmlPullParserFactory fact = XmlPullParserFactory.newInstance();
		parser = fact.newPullParser();
		parser.setInput(in);
	}

	public DownloadPlistParser()
	{
	}

	// Advance to an array item.
	public final Map<Integer, Collection<DownloadItem>> parse()
		throws IOException, XmlPullParserException
	{
		// Expects a plist whose first array holds one dict per file. Everything before that array
		// is skipped.
		advance();
		if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
			throw new IOException("Invalid xml file.");
		while (!"array".equals(currentTag))
		{
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new IOException("Invalid xml file.");
			advance();
		}
		// Advance to the first array item.
		int originalDepth = parser.getDepth();
		advance();
		while (originalDepth < parser.getDepth())
		{
			// A new dict will start. Parse this dict.
			if ("dict".equals(currentTag))
			{
				currentItem = new DownloadItem();
				int insideDepth = parser.getDepth();
				advance();
				while (insideDepth < parser.getDepth())
				{
					if ("key".equals(currentTag))
					{
						// A new key is found. Get this key and it's value.
						String key = parser.nextText();
						// nextText() stops on the key's end tag. advance() then moves to the
						// value's start tag, whose text is read next.
						advance();
						String value = parser.nextText();
						// Fill the fields
						if ("directory".equals(key))
							currentItem.setDirectory(encodePath(value));
						else if ("filename".equals(key))
							currentItem.setFilename(encodePath(value));
						else if ("filesize".equals(key))
							currentItem.setFileSize(Long.parseLong(value));
						else if ("mtime".equals(key))
							Integer.parseInt(value);
						else if ("story".equals(key))
							currentItem.setStoryId(Integer.parseInt(value));
					}
					advance();
				}
				// Creates the list on the first item seen for a story id.
				if (!items.containsKey((currentItem.getStoryId())))
					items.put(currentItem.getStoryId(), new ArrayList<>());
				items.get(currentItem.getStoryId()).add(currentItem);
			}
		}
		return items;
	}

	/**
	 * Stops only on a start tag or the document end. A start tag always has a name, so a null name
	 * signals broken input.
	 */
	private void advance()
		throws IOException, XmlPullParserException
	{
		do
		{
			parser.next();
			currentTag = parser.getName();
		}
	    while (parser.getEventType() != XmlPullParser.END_DOCUMENT &&
	    	   parser.getEventType() != XmlPullParser.START_TAG);
		if (currentTag == null && parser.getEventType() != XmlPullParser.END_DOCUMENT)
			throw new IOException("Invalid xml file.");
	}
}
