/*
 * Holds int constants in rising numeric order on an abstract class with no methods. Only
 * webview_dictionary_pagination is assigned in the static block, so it is read at run time rather
 * than inlined.
 */
package app.resources2;

public abstract class RawResourceIds {
    public static final int caffeinesnake = 2131755010;
    public static final int firebase_common_keep = 2131755037;
    public static final int keypressreturn = 2131755042;
    public static final int pageturn = 2131755044;
    public static final int pixiedust = 2131755045;
    public static final int turn_page = 2131755048;
    public static final int webview_dictionary_pagination;
    public static final int webview_terms_pagination = 2131755051;
    public static final int webview_text_content_pagination = 2131755052;

    static {
        webview_dictionary_pagination = 2131755050;
    }
}
