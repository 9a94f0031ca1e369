package com.bn.nook.dictionary;

import nook.data.AppContext;
import nook.data.Book;
import nook.data.LookupEntry;

import app.entitlements.ProfileManager;
import app.resources2.DimenResourceIds;
import app.resources2.StringIds;

import android.content.Context;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

public abstract class LookupHtmlFactory {

    /**
     * These are not real URLs: the view's WebViewClient matches these exact strings, so changing
     * one here stops the matching link from working.
     */
    static final String DOWNLOAD_DICT = "dictaction://download";
    static final String GOOGLE_LINK = "dictaction://google";
    static final String WIKIPEDIA_LINK = "dictaction://wikipedia";

    // Base stylesheet; the %s placeholder takes the font size in points
    private static final String BASE_CSS = "<style type=\"text/css\">"
            + "@font-face { font-family:'Jost';    src:url('file:///android_asset/fonts/Jost-Regular.ttf'); }"
            + "@font-face { font-family:'CharisSIL';    src: local('CharisSIL'), local('serif'); }"
            + "body { font-family:'Jost'; font-size:%spt; color:#58595B; }"
            + "a:link { color:#0374A4; text-decoration:underline; }"
            + "a:visited { color:#0374A4; text-decoration:underline; }"
            + "a:hover { color:#0374A4; text-decoration:underline; }"
            + "a:active { color:#0374A4; text-decoration:underline; }"
            + "</style>";

    private static String downloadLink(Context context) {
        String downloadVerb = context.getString(StringIds.dictionary_download_verb);
        return "<a href=\"" + DOWNLOAD_DICT + "\">" + downloadVerb + "</a>";
    }

    private static String googleLink(Context context) {
        return "<a href=\"" + GOOGLE_LINK + "\">Google</a>";
    }

    private static String wikipediaLink(Context context) {
        return "<a href=\"" + WIKIPEDIA_LINK + "\">Wikipedia</a>";
    }

    private static String passThrough(String text) {
        return text;
    }

    /**
     * Escapes HTML special characters; null stays null, and String.format then prints it as
     * "null".
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Returns null when there is no dictionary book or the lookup manager lacks its EAN, so
     * callers must handle null. The body tag is left unclosed here.
     */
    public static String buildOtherWaysHtml(Context context, AppContext coreContext, Book dictionary) {
        // The integer resource is inserted as a string, so a value of 12 yields font-size:12pt.
        String fontSizeHack = "" + context.getResources().getInteger(DimenResourceIds.mini_lookup_webview_text_size);
        String css = String.format(BASE_CSS, fontSizeHack);

        boolean autoDismissDictionary = false;
        Log.d("LookupHtmlFactory", "performLookup: p = " + dictionary + ", coreContext" + ".getDictionaryLookupStorage().dictionaryExists(p.getEan()) = " +
                (dictionary == null ? null : coreContext.getLookupManager().hasWord(dictionary.getEan())));

        if (dictionary == null || !coreContext.getLookupManager().hasWord(dictionary.getEan())) autoDismissDictionary = true;
        if (autoDismissDictionary) {
            return null;
        }
        String body = "<body>" + context.getString(StringIds.dictionary_look_up_words_by_other_ways,
                googleLink(context), wikipediaLink(context)) + "<br>";

        return passThrough(css + body);
    }


    public static String buildLookupHtml(Context context, AppContext coreContext, Book dictionary, LookupEntry entry) {
        ProfileManager.ProfileInfo currentProfile = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());

        String fontSizeHack = "" + context.getResources().getInteger(DimenResourceIds.mini_lookup_webview_text_size);
        String css = String.format(BASE_CSS, fontSizeHack);

        boolean autoDismissDictionary = false;
        Log.d("LookupHtmlFactory", "performLookup: p = " + dictionary + ", !coreContext.getDictionaryLookupStorage().dictionaryExists(p.getEan()) = " +
                (dictionary == null ? null : !coreContext.getLookupManager().hasWord(dictionary.getEan())));

        // A missing dictionary, or one the lookup manager does not report, skips the definition
        // path and falls through to the messages below.
        if (dictionary == null || !coreContext.getLookupManager().hasWord(dictionary.getEan())) autoDismissDictionary = true;
        String body;
        if (!autoDismissDictionary) {
            try {
                String defn = coreContext.getLookupManager().formatEntry(entry);
                Log.d("LookupHtmlFactory", "performLookup: defn = " + defn);
                // An empty formatted entry means the word was not found. The term and the
                // dictionary title are HTML-escaped before being placed in the message.
                if (TextUtils.isEmpty(defn)) {
                    body = "<body>" + String.format(context.getString(StringIds.dictionary_word_not_found_v2),
                            htmlText(entry.getPronunciation()), htmlText(dictionary.getTitle())) + "<br><br>";
                    return css + body;
                }
                return buildDefinitionHtml(context, coreContext, entry.getPronunciation(), defn);
            } catch (Exception e) {
                return css + "<body>" + context.getString(StringIds.dictionary_exception_message) + "<br><br>";
            }
        }
        // Child profiles see only search links. Other profiles get a plain message on e-paper, or
        // download, Google and Wikipedia links otherwise.
        if (currentProfile.isChild()) {
            body = "<body>" + context.getString(
                    StringIds.dictionary_not_found_kids_entitled, googleLink(context), wikipediaLink(context)) + "<br><br>";
        } else {
            if (EpdUtils.isEnabled())
                body = "<body>" + context.getString(StringIds.dictionary_not_found_entitled_v2) + "<br><br>";
            else
                body = "<body>" + context.getString(
                    StringIds.dictionary_not_found_entitled, downloadLink(context), googleLink(context),
                    wikipediaLink(context)) + "<br><br>";
        }
        return css + body;
    }

    private static String buildDefinitionHtml(Context context, AppContext progCtx, String term, String definition) {
        // The definition's own body tags are removed and one pair is wrapped around the whole, so
        // nested or missing tags end up as a single body.
        String body = definition.replace("<body>", "");
        body = body.replace("</body>", "");
        body = "<body>" + body + "</body>";

        String fontSizeHack = String.format(BASE_CSS, "" +
                context.getResources().getInteger(DimenResourceIds.mini_lookup_webview_text_size));
        // The headword class gets the larger text size and a colour that follows night mode.
        String cssWrapperW2 = String.format("<style type=\"text/css\">" +
                ".searchterm-headword {color:" + (IntentUtils.isNightMode(context) ? "white" : "black") + "; font-size:%spt;}</style>", "" + context.getResources().getInteger(DimenResourceIds.mini_lookup_webview_large_text_size));
        // The lookup manager's getDefinition result for the term serves as the entry's stylesheet;
        // when it is empty, a built-in sheet is used.
        String cssFromDB = progCtx.getLookupManager().getDefinition(term);

        if (TextUtils.isEmpty(cssFromDB)) {
            cssFromDB = String.format("<style type=\"text/css\">" +
                    ".term { font-size:18px; font-weight:bold; padding-right: 10px } " +
                    ".phonetics { font-family: \"CharisSIL\"; } " +
                    ".label { font-weight:bold; } " +
                    ".grammar { font-style:italic; pading-right:10px } " +
                    ".example { margin-left:50px; font-style:italic; margin-bottom:10px } " +
                    ".wordform { font-style:italic; } " +
                    ".wordformDeprecated { font-style:italic; padding-right: 5px } " +
                    ".definitionCore { ; } " +
                    ".definitionSubsense { margin-left:50px;  } " +
                    ".se2 { border-bottom:1px solid #a1a1a1; margin-bottom: 20px; margin-left:40px; }" +
                    "@font-face { font-family:'Jost';    src:url('file:///android_asset/fonts/Jost-Regular.ttf'); }" +
                    "@font-face { font-family:'CharisSIL';    src: local('CharisSIL'), local('serif'); }" +
                    "body { font-family:'Jost'; font-size:%spt; } " + "</style>",
                    "" + context.getResources().getInteger(DimenResourceIds.mini_lookup_webview_text_size));
        }

        Log.d("LookupHtmlFactory", "showDefinitionAsHtml: cssStringFromDB = " + cssFromDB);
        // Style order matters: later rules win on equal selectors, so the headword rules override
        // both the database sheet and the base sheet.
        String html = "<html><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + fontSizeHack + cssFromDB + cssWrapperW2 + " </meta></head>";
        html = html + body + "</html>";

        // Strip internal dictionary cross-reference links, keeping their text
        String aPrefix = "<a href=\"dictionary://";
        // Each pass removes the first cross-reference opening tag and the "</a>" that follows it;
        // links that are kept keep their closing tags. If no ">" follows the
        // prefix, substring throws StringIndexOutOfBoundsException.
        while (html.contains(aPrefix)) {
            int startIndex = html.indexOf(aPrefix);
            int endIndex = html.indexOf(">", startIndex) + 1;
            html = html.substring(0, startIndex) + html.substring(startIndex).substring(endIndex - startIndex);
            int closeIndex = html.indexOf("</a>", startIndex);
            if (closeIndex >= 0) {
                html = html.substring(0, closeIndex) + html.substring(closeIndex + 4);
            }
        }

        // Put each lettered sense ("<b>a</b> :" .. "<b>z</b> :") on its own indented line
        for (char letter = 97; letter <= 122; letter++) {
            // For example, "<b>b</b> :" becomes "<br/>&nbsp;&nbsp;<b>b</b> :". Senses written
            // without the space before the colon are left unchanged.
            html = html.replace("<b>" + Character.toString(letter) + "</b> :", "<br/>&nbsp;&nbsp;<b>" + Character.toString(letter) + "</b> :");
        }

        Log.d("LookupHtmlFactory", "showDefinitionAsHtml: " + html);
        return passThrough(html);
    }

}
