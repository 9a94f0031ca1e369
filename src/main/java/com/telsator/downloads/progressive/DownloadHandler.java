package com.telsator.downloads.progressive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the ids of all "item" elements and opens clicked youtube links in an external viewer.
 */
public final class DownloadHandler
{
	private XmlPullParser parser;
	/**
	 * Created only by the Reader constructor.
	 */
	private List<Integer> ids;
	private String currentTag = "";

	public DownloadHandler()
	{
	}

	public DownloadHandler(Reader in)
		throws XmlPullParserException
	{
		XmlPullParserFactory fact = XmlPullParserFactory.newInstance();
		parser = fact.newPullParser();
		parser.setInput(in);
        ids = new ArrayList<>();

	}

	/**
	 * Returns the id attribute of every item element in document order. A non-numeric id throws
	 * NumberFormatException. Items without an id keep their children, so nested items are still
	 * read.
	 */
	public final List<Integer> parseIds()
		throws IOException, XmlPullParserException
	{
		while (true)
		{
			advance();
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				return ids;
			if ("item".equals(currentTag))
			{
				String attrValue = parser.getAttributeValue(null, "id");
				if (attrValue != null)
				{
					Integer storyId = new Integer(Integer.parseInt(attrValue));
					ids.add(storyId);
					// The parser advances until it reaches an end tag at this item's level, which
					// is the item's end tag, or the end of a file that breaks off inside the item.
					int currentDepth = parser.getDepth();
					advance();
					// Skip the contents of this item.
					while ((parser.getDepth() > currentDepth || parser.getEventType() != XmlPullParser.END_TAG)
							&& parser.getEventType() != XmlPullParser.END_DOCUMENT)
						parser.next();
				}
			}
		}
	}

	private void advance()
		throws IOException, XmlPullParserException
	{
		parser.next();
		currentTag = parser.getName();
	}

	/**
	 * Matches mobile YouTube links that carry a docid, opens them as a watch URL through a VIEW
	 * intent and reloads the page. Returns false for every other URL.
	 */
	public static boolean handleYoutubeUrl(Context context, WebView view, String url)
	{
		if ((url.contains("s.youtube.")) && (url.contains("app=youtube_mobile")) && (url.contains("docid=")))
		{
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("docid");
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + id)));
			// Reload the original view.
			view.reload();
			return true;
		}
		return false;
	}
}
