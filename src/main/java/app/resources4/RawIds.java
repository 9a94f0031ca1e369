/*
 * Holds integer resource ids for raw assets as compile-time constants, including items named as
 * shaders, sounds, a video, pagination resources and a numbered centerflip series. The values rise
 * with the names in string order, not in numeric order. Callers pass these ids wherever a raw
 * resource id is expected.
 */
package app.resources4;

public abstract class RawIds {
    /**
     * Values follow the string order of the names, so a new entry placed in this order fits
     * between its neighbours.
     */
    public static final int bitmap_fold_back_fragment_shader = 2131755008;

    public static final int bitmap_fragment_shader = 2131755009;

    public static final int caffeinesnake = 2131755010;

    /**
     * The frames follow string order, so centerflip10 (2131755013) comes right after centerflip1,
     * and centerflip2 is 2131755023; frame n cannot be reached by adding n to centerflip0's id.
     */
    public static final int centerflip0 = 2131755011;

    public static final int centerflip1 = 2131755012;

    public static final int centerflip10 = 2131755013;

    public static final int centerflip11 = 2131755014;

    public static final int centerflip12 = 2131755015;

    public static final int centerflip13 = 2131755016;

    public static final int centerflip14 = 2131755017;

    public static final int centerflip15 = 2131755018;

    public static final int centerflip16 = 2131755019;

    public static final int centerflip17 = 2131755020;

    public static final int centerflip18 = 2131755021;

    public static final int centerflip19 = 2131755022;

    public static final int centerflip2 = 2131755023;

    public static final int centerflip20 = 2131755024;

    public static final int centerflip21 = 2131755025;

    public static final int centerflip22 = 2131755026;

    public static final int centerflip23 = 2131755027;

    public static final int centerflip24 = 2131755028;

    public static final int centerflip3 = 2131755029;

    public static final int centerflip4 = 2131755030;

    public static final int centerflip5 = 2131755031;

    public static final int centerflip6 = 2131755032;

    public static final int centerflip7 = 2131755033;

    public static final int centerflip8 = 2131755034;

    public static final int centerflip9 = 2131755035;

    /**
     * Ids are ordered by name here too, so this entry comes right after the centerflip series in
     * alphabetical order.
     */
    public static final int firebase_common_keep = 2131755037;

    public static final int fold_back_fragment_shader = 2131755038;

    public static final int fold_back_vertex_shader = 2131755039;

    public static final int fragment_shader = 2131755040;

    public static final int intro_video = 2131755041;

    public static final int keypressreturn = 2131755042;

    public static final int page_turn = 2131755043;

    public static final int pageturn = 2131755044;

    public static final int pixiedust = 2131755045;

    public static final int shadow_fragment_shader = 2131755046;

    public static final int shadow_vertex_shader = 2131755047;

    public static final int turn_page = 2131755048;

    public static final int vertex_shader = 2131755049;

    public static final int webview_dictionary_pagination = 2131755050;

    public static final int webview_terms_pagination = 2131755051;

    public static final int webview_text_content_pagination = 2131755052;

    public static final int zxing_beep = 2131755053;

}
