/*
 * Holds resource identifiers as int constants with the 0x7f10 upper half, ascending in declaration
 * order. Five are blank finals assigned in the static block, so reading one of them initializes
 * the class.
 */
package app.resources3;

public abstract class RawResources {
    public static final int caffeinesnake;
    public static final int firebase_common_keep = 0x7f10001d;
    public static final int keypressreturn;
    public static final int pageturn;
    public static final int pixiedust;
    public static final int turn_page;
    public static final int webview_dictionary_pagination = 0x7f10002a;
    public static final int webview_terms_pagination = 0x7f10002b;
    public static final int webview_text_content_pagination = 0x7f10002c;

    static {
        caffeinesnake = 0x7f100002;
        keypressreturn = 0x7f100022;
        pageturn = 0x7f100024;
        pixiedust = 0x7f100025;
        turn_page = 0x7f100028;
    }
}
