/*
 * Text helpers: numeric comparison of dotted version strings, digit extraction, span and link
 * setup on TextViews, line-end and HTML cleanup, and comma joining of strings with optional SQL
 * escaping. All joining methods funnel into joinValues, which skips empty entries and leaves a
 * crash-tracker breadcrumb when it does.
 */
package com.bn.nook.util;

import android.database.DatabaseUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class FormatUtils {
    /**
     * Compares part by part as integers, with a missing part counting as 0. "1.2" against "1.10"
     * compares 2 with 10 and returns a negative value, while "1.0" against "1" returns 0. A part
     * that is not an integer throws NumberFormatException.
     */
    public static int compareVersions(String previousVersion, String downloadedVersion) {
        Log.d("FormatUtils", "compareVersions version1: " + previousVersion + " version2: " + downloadedVersion);
        String[] versionInfoSplit1 = previousVersion.split("\\.");
        String[] versionInfoSplit2 = downloadedVersion.split("\\.");
        int maxLen = Math.max(versionInfoSplit1.length, versionInfoSplit2.length);
        for (int i = 0; i < maxLen; i++) {
            int num1 = 0;
            int num2 = 0;
            if (i < versionInfoSplit1.length) {
                num1 = Integer.parseInt(versionInfoSplit1[i]);
            }
            if (i < versionInfoSplit2.length) {
                num2 = Integer.parseInt(versionInfoSplit2[i]);
            }
            int comparedResult = Integer.valueOf(num1).compareTo(Integer.valueOf(num2));
            if (comparedResult != 0) {
                return comparedResult;
            }
        }
        return 0;
    }

    public static SpannableString applySpan(CharSequence charSequence, Object which) {
        SpannableString spannableString = new SpannableString(charSequence);
        // Text inserted at either edge is not covered by the span.
        spannableString.setSpan(which, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Keeps the text before the first '.' and drops every non-digit, so "v12.5" gives 12 and "-3"
     * gives 3. Text with no digits, or a value beyond int range, fails parsing, is logged and
     * yields 0.
     */
    public static int parseLeadingInt(String text) {
        int resultInt = 0;
        if (text.contains(".")) {
            text = text.substring(0, text.indexOf("."));
        }
        try {
            resultInt = Integer.parseInt(text.replaceAll("[\\D]", ""));
        } catch (NumberFormatException e) {
            Log.d("FormatUtils", e.getMessage());
        }
        return resultInt;
    }

    public static void setClickableText(TextView tv, int colorId, int textSize, int pattern, int linkText, ClickableSpan clickSpan) {
        ForegroundColorSpan fcsRunning = new ForegroundColorSpan(tv.getContext().getResources().getColor(colorId));
        AbsoluteSizeSpan assRunning = new AbsoluteSizeSpan(textSize);
        // The link string gets the click, colour and size spans, each over its whole length, and
        // then replaces the ^1 placeholder of the pattern string.
        CharSequence text = TextUtils.expandTemplate(tv.getContext().getString(pattern), new SpannableString[]{applySpan(applySpan(applySpan(tv.getContext().getString(linkText), clickSpan), fcsRunning), assRunning)});
        tv.setLinksClickable(true);
        tv.setText(new SpannableString(text));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(text);
    }

    /**
     * Line ends as a review's text may carry them (CR LF, a lone CR, U+2028) become '\n', so that
     * each break counts once when the caller turns them into line breaks.
     */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').replace('\u2028', '\n');
    }

    public static String fromHtmlToText(String html) {
        if (html == null) {
            return null;
        }
        Spanned input = HtmlCompat.fromHtml(html.trim(), 0);
        return input.toString().replace("\u2028", System.lineSeparator());
    }

    public static void setLinkText(TextView tv, CharSequence text) {
        tv.setLinksClickable(true);
        tv.setText(new SpannableString(text));
        // Highlight colour 0 is fully transparent, so a tapped link shows no highlight background.
        tv.setHighlightColor(0);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setTemplateText(TextView tv, CharSequence template, SpannableString... values) {
        setLinkText(tv, TextUtils.expandTemplate(template, values));
    }

    public static String joinCommaSeparated(Collection<String> values) {
        return joinValues(values, false);
    }

    /**
     * Each entry is appended with a trailing comma, and the last comma is removed at the end.
     * Empty or null entries are skipped, so ["a", "", "b"] gives "a,b" and logs a breadcrumb. With
     * sqlEscape, each entry is quoted as an SQL literal, so O'Neil becomes 'O''Neil'.
     */
    private static String joinValues(Collection<String> values, boolean sqlEscape) {
        if (values == null || values.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        boolean emptyEncountered = false;
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                emptyEncountered = true;
            } else {
                if (sqlEscape) {
                    result.append(DatabaseUtils.sqlEscapeString(value));
                } else {
                    result.append(value);
                }
                result.append(',');
            }
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        if (emptyEncountered) {
            CrashTracker.leaveBreadcrumb("toCommaSeparatedString: " + result);
        }
        return result.toString();
    }

    public static String joinStrings(String... values) {
        return joinCommaSeparated(Arrays.asList(values));
    }

    public static String joinSqlEscaped(Collection<String> values) {
        return joinValues(values, true);
    }

    /**
     * Each value is quoted, so 5 and 7 give '5','7'.
     */
    public static String joinLongsSqlEscaped(Collection<Long> longs) {
        Collection<String> values = new ArrayList<>();
        for (Long s : longs) {
            values.add(String.valueOf(s));
        }
        return joinValues(values, true);
    }

    /**
     * Drops the first and last characters, then unescapes \\ and \", so "a\"b" with its
     * surrounding quotes gives a"b. Input shorter than two characters throws.
     */
    public static String unquote(String quoted) {
        return quoted.substring(1, quoted.length() - 1).replace("\\\\", "\\").replace("\\\"", "\"");
    }
}
