/*
 * Inserts a given text immediately after the first opening head tag of an HTML string. It returns
 * the input unchanged when either argument is null or empty, or when no head tag is found.
 */
package org.readium.nook.sdk.android.launcher.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtil
{
    public static String htmlByInjectingIntoHead(String html, String textToInserInHead)
    {
        if(html == null || html.length() == 0 || textToInserInHead == null || textToInserInHead.length() == 0)
        {
            return html;
        }
        Pattern pattern = Pattern.compile("<head[^>]*>");
        Matcher matcher = pattern.matcher(html);
        boolean match = matcher.find();
        if (match)
        {
            // end() is the index just past the matched tag's closing bracket, so for "<html><head
            // lang=en><title>" it is 20, and the text lands before "<title>".
            int index = matcher.end();
            StringBuilder sb = new StringBuilder(html);
            sb.insert(index, textToInserInHead);
            html = sb.toString();
        }
        return html;
    }
}
