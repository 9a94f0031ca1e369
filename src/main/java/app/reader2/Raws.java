/*
 * Holds named int identifier constants with no logic or state. The shader- and pagination-named
 * entries are plain ints, not file contents or paths, so code that needs the data behind a name
 * must look it up by identifier rather than read the constant. The values ascend with gaps, and
 * javac inlines them into every class that reads them.
 */
package app.reader2;

public abstract class Raws {
    public static final int bitmap_fold_back_fragment_shader = 2131755008;
    public static final int bitmap_fragment_shader = 2131755009;
    public static final int caffeinesnake = 2131755010;
    public static final int firebase_common_keep = 2131755037;
    public static final int fold_back_fragment_shader = 2131755038;
    public static final int fold_back_vertex_shader = 2131755039;
    public static final int fragment_shader = 2131755040;
    public static final int keypressreturn = 2131755042;
    public static final int pageturn = 2131755044;
    public static final int pixiedust = 2131755045;
    public static final int shadow_fragment_shader = 2131755046;
    public static final int shadow_vertex_shader = 2131755047;
    public static final int turn_page = 2131755048;
    public static final int vertex_shader = 2131755049;
    public static final int webview_dictionary_pagination = 2131755050;
    public static final int webview_terms_pagination = 2131755051;
    public static final int webview_text_content_pagination = 2131755052;
}
